package beldetia.formats.documents.jchemexcel;

import beldetia.common.util.ResourceCleaner;
import beldetia.formats.MolExporter;
import beldetia.license.LicenseException;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.ref.Cleaner;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * This class is responsible for managing the structure support, a simple(r) wrapper of
 * JChemExcel API. Also, it provides simpler way to export molecules into Excel.
 *
 * <p>This class accept Molecule, String and byte array objects. The structures are
 * stored in binary format, however string representation is also accepted.
 *
 * <p>The layout of the structures can be adjusted by setting the structure cell width,
 * height and column index. It is possible to use a different cell style for one or
 * more columns.
 *
 * <p>It is possible to set the name of the sheet, which contains the structures. Also,
 * it is possible to add explanatory column headers.
 *
 * <p>Call the finish() method to save the structures, sheets to the Excel workbook.
 * This StructureToJC4XL object cannot be reused.
 *
 * <p>Note: It is essential to handle the Exceptions during the export process.
 *
 */
@PublicApi
public class StructureToJC4XL {

    /**
     * Holds the workbook and all export settings; it is also what the cleaner closes, so it must
     * not reference this wrapper.
     */
    private final StructureToJC4XLState state;

    /**
     * Runs state.close() once, either from finish() or when this object becomes unreachable; later
     * clean() calls do nothing.
     */
    private final Cleaner.Cleanable cleanable;

    /**
     * Constructor for Excel file export.
     * <p>Note: call finish() to avoid a resource leak.</p>
     *
     * @param wb       The Workbook to be exported.
     * @param os       The OutputStream object to receive the workbook.
     * 
     * @throws beldetia.license.LicenseException If no license was found.
     * @throws java.io.IOException if the Excel file is not accessible or read-only
     * 
     * @see #finish() 
     */
    public StructureToJC4XL(Workbook wb, OutputStream os) throws LicenseException, IOException {
        this.state = new StructureToJC4XLState(wb, os);
        // Registration comes after the state is built, so a constructor that throws leaves nothing
        // registered.
        this.cleanable = ResourceCleaner.register(this, state);
    }

    /**
     * Constructor for Excel file export. 
     * <p>Note: call finish() to avoid a resource leak.</p>
     * 
     * @param os       The OutputStream object to receive the workbook.
     * @throws beldetia.license.LicenseException If no license was found.
     * @throws java.io.FileNotFoundException if the Excel file is not accessible or read-only
     * 
     * @see #finish() 
     */
    public StructureToJC4XL(OutputStream os) throws FileNotFoundException, LicenseException {
        // This state streams through a workbook that keeps all rows in memory until written, so
        // finish() is needed to write the output.
        this.state = new StructureToJC4XLState(os);
        this.cleanable = ResourceCleaner.register(this, state);
    }

    /**
     * The stream is closed once the workbook has been read, even when parsing fails.
     */
    public static Workbook readWorkbook(InputStream is) throws IOException {
        try (is) {
            return new XSSFWorkbook(is);
        }
    }

    /**
     * The CellStyle set by this method is applied to every cell if other style is not
     * specified.
     *
     * @param cs Define the CellStyle.
     */
    public void setDefaultStyle(CellStyle cs) {
        state.setDefaultStyle(cs);
    }

    /**
     * Get reference to the default CellStyle object assigned to every cell.
     *
     * @return The default CellStyle object.
     */
    public CellStyle getDefaultStyle() {
        return state.getDefaultStyle();
    }

    /**
     * Set the width of the structure cells. The default value is 3840.
     *
     * @param width Specify the width as documented in JChemExcelAPI.
     */
    public void setStructureCellWidth(int width) {
        state.setStructureCellWidth(width);
    }

    /**
     * Get the width of the structure cells.
     *
     * @return The width of the structure cells.
     */
    public int getStructureCellWidth() {
        return state.getStructureCellWidth();
    }

    /**
     * Set the height of the structure cells. The default value is 75.
     *
     * @param height Specify the height in points.
     */
    public void setStructureCellHeight(int height) {
        state.setStructureCellHeight(height);
    }

    /**
     * Get the height of the structure cells.
     *
     * @return The height of the structure cells.
     */
    public int getStructureCellHeight() {
        return state.getStructureCellHeight();
    }

    /**
     * Set the column index of the Structures, relative to the start column.
     *
     * @param idx The column index of the structures. Default is 0.
     */
    public void setStructureColumnIndex(int idx) {
        state.setStructureColumnIndex(idx);
    }

    /**
     * Get the column index of the Structures, relative to the start column.
     *
     * @return The column index of the structure cell.
     */
    public int getStructureColumnIndex() {
        return state.getStructureColumnIndex();
    }

    /**
     * Get a reference to the current Workbook object.
     *
     * @return The current Workbook object.
     */
    public Workbook getWorkbook() {
        return state.getWorkbook();
    }

    /**
     * Get the name of the current sheet.
     * @return The name of the current sheet.
     */
    public String getSheetName() {
        return state.getSheetName();
    }

    /**
     * Set the name of the sheet to hold the exported structure(s).
     * The sheet is looked up or created when the next structure is added.
     * Null or empty names are ignored.
     *
     * @param sheetName The name of the sheet.
     */
    public void setSheetName(String sheetName) {
        state.setSheetName(sheetName);
    }
    
    /**
     * Set the row from which the structures are exported onward.
     * @param startRow starting row
     */
    public void setStartRow(int startRow) {
        state.setStartRow(startRow);
    }

    /**
     * Set the starting column index (which is the base of the column index of
     * the Structures) of the structure support.
     *
     * @param startColumn The column index of the first column in the export.
     */
    public void setStartColumn(int startColumn) {
        state.setStartColumn(startColumn);
    }

    /**
     * Get the starting column index (which is the base of the column index of
     * the Structures) of the structure support.
     * @return The column index of the first column in the export.
     */
    public int getStartColumn() {
        return state.getStartColumn();
    }
    
    /**
     * Specify whether header row should be exported or not.
     * @param show If true header row will be displayed, false otherwise
     */
    public void showHeader(boolean show) {
        state.showHeader(show);
    }

    /**
     * Set the name of the Structures column header.
     *
     * @param name Name of the column.
     */
    public void setStructureColumnName(String name) {
        state.setStructureColumnName(name);
    }

    /**
     * Get the name of the Structures column header.
     *
     * @return Name of the column.
     */
    public String getStructureColumnName() {
        return state.getStructureColumnName();
    }

    /**
     * Set the name of the property column headers. If no value provided via this
     * method, the property keys are passed through as they are.
     *
     * @param propertyName Name of the column to be exported.
     * @param displayName Name to use in the header.
     */
    public void addPropertyColumnName(String propertyName, String displayName) {
        state.addPropertyColumnName(propertyName, displayName);
    }

    /**
     * Clears custom property name settings defined so far that are set via
     * {@link #addPropertyColumnName(String, java.lang.String) }.
     */
    public void clearPropertyColumnNames() {
        state.clearPropertyColumnNames();
    }

    /**
     * Set the width of a property column.
     * Cannot be used to set the width of the Structures column!
     *
     * @param propertyName The name of the column.
     * @param width The width of the column to be set.
     */
    public void setColumnWidth(String propertyName, int width) {
        state.setColumnWidth(propertyName, width);
    }

    /**
     * Clears column widths set in setColumnWidth.
     */
    public void clearAllColumnWidth() {
        state.clearAllColumnWidth();
    }

    /**
     * Set the Excel CellStyle for a given property.
     * In case of creating new cellStyle, it is suggested to derive it from the
     * default one as follows:
     *
     * <pre>
     * {@code
     *  CellStyle cellStyle = toJC4XL.getWorkbook().createCellStyle();
     *  cellStyle.cloneStyleFrom(toJC4XL.getDefaultStyle());
     * }
     * </pre>
     *
     * It is suggested to derive this from the default style, to make sure every cell is
     * set up.
     *
     * @param propertyName The name of the columns to use custom cell style for.
     * @param cellStyle The CellStyle to set.
     *
     */
    public void setCellStyle(String propertyName, CellStyle cellStyle) {
        state.setCellStyle(propertyName, cellStyle);
    }

    /**
     * Set the style of the header row.
     * @param cellStyle heading style.
     *
     */
    public void setHeaderStyle(CellStyle cellStyle) {
        state.setHeaderStyle(cellStyle);
    }

    /**
     * Get the style of the header row.
     * @return CellStyle that used to decorate header row.
     *
     */
    public CellStyle getHeaderStyle() {
        return state.getHeaderStyle();
    }

    /**
     * Clear all CellStyle previously set.
     */
    public void clearAllCellStyle() {
        state.clearAllCellStyle();
    }
    
    /**
     * Adds a structure export in the structure column of a new structure record.
     * To complete the export process, call the finish() method after adding all the
     * structures.
     *
     * <p>If setSheetName or setStartRow has been called before, then it exports the
     * structure at the position given by arguments of those methods. Every structure
     * is exported to the same sheet until the next setSheetName is called.
     *
     * @param mol The Molecule to be exported.
     * @param format The format of the export.
     *
     * @return The Row object of first row of this structure record.
     * @throws java.io.IOException If the Workbook object cannot be saved.
     * @throws java.lang.UnsupportedOperationException If no export filter can be found
     * for the given format.
     */
    public Row addStructure(Molecule mol, String format) throws IOException, UnsupportedOperationException {
        // No id and no id shown.
        return this.addStructure(mol, format, null, false);
    }
    
    /**
     * <p>Adds a structure export in the structure column of a new structure record.
     * To complete the export process, call the finish() method after adding all the
     * structures.</p>
     *
     * <p>If setSheetName or setStartRow has been called before, then it exports the
     * structure at the position given by arguments of those methods. Every structure
     * is exported to the same sheet until the next setSheetName is called.</p>
     *
     * @param mol The Molecule to be exported.
     * @param format The format of the export.
     * @param id A string specifying the id of the structure.
     * @param showId Set true to display the id.
     *
     * @return The Row object of first row of this structure record.
     * @throws java.io.IOException If the Workbook object cannot be saved.
     * @throws java.lang.UnsupportedOperationException If no export filter can be found
     * for the given format.
     */
    public Row addStructure(Molecule mol, String format, String id, boolean showId) throws IOException, UnsupportedOperationException {
        // The structure is exported to bytes first; the properties are copied next as strings.
        byte[] res = MolExporter.exportToBinFormat(mol, format);
        Map<String,String> properties = new LinkedHashMap<String, String>();
        // Each property value is stored through toString(), so a null property object throws a
        // NullPointerException here.
        for (String key : mol.properties().getKeys()) {
            properties.put(key, mol.properties().getObject(key).toString());
        }
        // Property order follows the molecule's key order, which fixes the order of the extra
        // columns on first use.
        return this.addStructure(res, format, properties, id, showId);
    }
    
    /**
     * Adds a structure export in the structure column of a new structure record.
     * To complete the export process, call the finish() method after adding all the
     * structures.
     *
     * <p>If setSheetName or setStartRow has been called before, then it exports the
     * structure at the position given by arguments of those methods. Every structure
     * is exported to the same sheet until the next setSheetName is called.
     *
     * @param mol A structure string to be exported.
     * @param encoding The encoding of the structure.
     * @param format The format of the export.
     *
     * @return The Row object of first row of this structure record.
     * @throws java.io.IOException If the Workbook object cannot be saved.
     * @throws java.lang.UnsupportedOperationException If no export filter can be found
     * for the given format.
     */
    public Row addStructure(String mol, String encoding, String format) throws IOException, UnsupportedOperationException {
        // Null properties: only the structure cell is written, with no property cells.
        return this.addStructure(mol, encoding, format, null);
    }

    /**
     * Adds a structure export in the structure column of a new structure record.
     * To complete the export process, call the finish() method after adding all the
     * structures.
     *
     * <p>If setSheetName or setStartRow has been called before, then it exports the
     * structure at the position given by arguments of those methods. Every structure
     * is exported to the same sheet until the next setSheetName is called.
     *
     * @param mol A structure string to be exported.
     * @param encoding The encoding of the structure.
     * @param format The format of the export.
     * @param id A String specifying the id of the structure.
     * @param showId Set true to display the id.
     *
     * @return The Row object of first row of this structure record.
     * @throws java.io.IOException If the Workbook object cannot be saved.
     * @throws java.lang.UnsupportedOperationException If no export filter can be found
     * for the given format.
     */
    public Row addStructure(String mol, String encoding, String format, String id, boolean showId) throws IOException, UnsupportedOperationException {
        // No property map is passed, so the row holds only the structure cell.
        return this.addStructure(mol, encoding, format, null, id, showId);
    }

    /**
     * Adds a structure export in the structure column of a new structure record.
     * To complete the export process, call the finish() method after adding all the
     * structures.
     *
     * <p>If setSheetName or setStartRow has been called before, then it exports the
     * structure at the position given by arguments of those methods. Every structure
     * is exported to the same sheet until the next setSheetName is called.
     *
     * @param mol A structure byte array to be exported.
     * @param format The format of the export.
     *
     * @return The Row object of first row of this structure record.
     * @throws java.io.IOException If the Workbook object cannot be saved.
     * @throws java.lang.UnsupportedOperationException If no export filter can be found
     * for the given format.
     */
    public Row addStructure(byte[] mol, String format) throws IOException, UnsupportedOperationException {
        // Null properties: only the structure cell is written.
        return this.addStructure(mol, format, null);
    }

    /**
     * Adds a structure export in the structure column of a new structure record.
     * To complete the export process, call the finish() method after adding all the
     * structures.
     *
     * <p>If setSheetName or setStartRow has been called before, then it exports the
     * structure at the position given by arguments of those methods. Every structure
     * is exported to the same sheet until the next setSheetName is called.
     *
     * @param mol A structure byte array to be exported.
     * @param format The format of the export.
     * @param id A String specifying the id of the structure.
     * @param showId Set true to display the id.
     *
     * @return The Row object of first row of this structure record.
     * @throws java.io.IOException If the Workbook object cannot be saved.
     * @throws java.lang.UnsupportedOperationException If no export filter can be found
     * for the given format.
     */
    public Row addStructure(byte[] mol, String format, String id, boolean showId) throws IOException, UnsupportedOperationException {
        // No property map is passed, so the row holds only the structure cell and the id settings.
        return this.addStructure(mol, format, null, id, showId);
    }

    /**
     * Adds a structure export in the structure column of a new structure record.
     *
     * @param mol The structure to export.
     * @param encoding The mol's encoding.
     * @param format The expected format of the export.
     * @param props The properties associated with the structure.
     *
     * @return The Row object of first row of this structure record.
     * @throws java.io.IOException If the Workbook object cannot be saved.
     * @throws java.lang.UnsupportedOperationException If no export filter can be found
     * for the given format.
     */
    public Row addStructure(String mol, String encoding, String format, Map<String,String> props) throws IOException, UnsupportedOperationException {
        // A null or empty encoding falls back to "utf8"; an unknown name raises
        // UnsupportedEncodingException, which is an IOException.
        StructureToJC4XLState.Structure st = new StructureToJC4XLState.Structure(mol, encoding, props, format, null, false);
        return this.state.addStructure(st);
    }

    /**
     * Adds a structure export in the structure column of a new structure record.
     *
     * @param mol The structure to export.
     * @param encoding The mol's encoding.
     * @param format The expected format of the export.
     * @param props The properties associated with the structure.
     * @param id The id associated with the structure
     * @param showId If true, then show the id
     *
     * @return The Row object of first row of this structure record.
     * @throws java.io.IOException If the Workbook object cannot be saved.
     * @throws java.lang.UnsupportedOperationException If no export filter can be found
     * for the given format.
     */
    public Row addStructure(String mol, String encoding, String format, Map<String,String> props, String id, boolean showId) throws IOException, UnsupportedOperationException {
        StructureToJC4XLState.Structure st = new StructureToJC4XLState.Structure(mol, encoding, props, format, id, showId);
        return this.state.addStructure(st);
    }

    /**
     * Adds a structure export in the structure column of a new structure record.
     *
     * @param mol The structure to export.
     * @param format The expected format of the export.
     * @param props The properties associated with the structure.
     *
     * @return The Row object of first row of this structure record.
     * @throws java.io.IOException If the Workbook object cannot be saved.
     * @throws java.lang.UnsupportedOperationException If no export filter can be found
     * for the given format.
     */
    public Row addStructure(byte[] mol, String format, Map<String,String> props) throws IOException, UnsupportedOperationException {
        // The bytes are stored as given, and later changes to the array affect what is written.
        StructureToJC4XLState.Structure st = new StructureToJC4XLState.Structure(mol, props, format, null, false);
        return this.state.addStructure(st);
    }

    /**
     * Adds a structure export in the structure column of a new structure record.
     *
     * @param mol The structure to export.
     * @param format The expected format of the export.
     * @param props The properties associated with the structure.
     * @param id The id associated with the structure
     * @param showId If true, then show the id
     *
     * @return The Row object of first row of this structure record.
     * @throws java.io.IOException If the Workbook object cannot be saved.
     * @throws java.lang.UnsupportedOperationException If no export filter can be found
     * for the given format.
     */
    public Row addStructure(byte[] mol, String format, Map<String,String> props, String id, boolean showId) throws IOException, UnsupportedOperationException {
        StructureToJC4XLState.Structure st = new StructureToJC4XLState.Structure(mol, props, format, id, showId);
        return this.state.addStructure(st);
    }
    
    /**
     * Write the last Excel sheets to disk.
     *
     * <p>Forget the StructureToJC4XL class after calling finish(). Thus, call it in the
     * position where the class instance is not needed.
     *
     * @throws java.io.IOException If the Workbook object cannot be saved.
     */
    public void finish() throws IOException {
        // Writes the workbook and releases it; calling finish() again does nothing, since the
        // cleanable runs once. A failed write comes back unchecked from clean() and is rethrown
        // as the IOException it was.
        try {
            this.cleanable.clean();
        } catch (UncheckedIOException ex) {
            throw ex.getCause();
        }
    }
}
