package beldetia.formats.documents.jchemexcel;

import beldetia.common.util.ArgumentException;
import beldetia.common.util.ResourceCleaner;
import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.license.LicenseException;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.Cleaner;
import java.nio.charset.StandardCharsets;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Adds structures to an Excel workbook as JChem for Excel function cells.
 * The structures themselves are stored compressed in a hidden structure sheet
 * and are referenced from the function cells by their hash.
 */
@PublicApi
public class JChemExcelAPI {

    /**
     * Shared with the cleaner so the workbook is finalized even when finish is never called.
     */
    private final JChemExcelAPIState state;
    /**
     * Cleaning runs once; a second finish or the later cleaner call does nothing more.
     */
    private final Cleaner.Cleanable cleanable;

    /**
     * Creates an API instance that adds JChem for Excel structures to the given workbook.
     * @param wb Workbook to add the structures to
     * @param output Output stream for the exported workbook. If null is given, then the workbook is not written out
     * on finish.
     * @throws FileNotFoundException declared for compatibility
     * @throws LicenseException if no valid license found or the license expired
     * @throws NullPointerException if no workbook is specified 
     */
    public JChemExcelAPI(Workbook wb, OutputStream output) throws FileNotFoundException, LicenseException {
        // The state checks the license and registers the formula functions before anything is
        // added.
        this.state = new JChemExcelAPIState(wb, output);
        // The registration must not hold this object, only the state, or the cleaner could never
        // run.
        this.cleanable = ResourceCleaner.register(this, this.state);
     }

    /**
     * Returns excel workbook of this usage.
     * @return excel workbook of this usage.
     */
    public Workbook getWorkbook(){
        return this.state.getWorkbook();
    }
    
    /** Gets existing workbook sheet by the provided workbook sheet name or creates a new one if such not exists
     * @param worksheetName name of Worksheet to get or create
     * @return workbook worksheet object
     */
    public Sheet getOrCreateWorksheet(String worksheetName){
        return this.state.getOrCreateWorksheet(worksheetName);
    }

    /**
     * Adds the molecule to the workbook, exported in the given binary format.
     * @param worksheetName Name of Worksheet to add structure. 
     * @param columnIndex Column index where the structure will be added.
     * @param rowIndex Row index where the structure will be added.
     * @param molecule Molecule that will be added to the specified workbook location.
     * @param targetFormat Target format of structure.
     * @return Cell with added formula to JChem Excel function
     * @throws MolFormatException When the molecule cannot be exported.
     * @throws ArgumentException When the specified format name parameter is not valid.
     * @throws IOException In case the export fails.
     */
    public Cell addStructure(String worksheetName, int columnIndex, int rowIndex, Molecule molecule, String targetFormat) throws IOException, MolFormatException, ArgumentException{
        // The molecule is exported first so the stored bytes and the hash match the requested
        // format.
        byte[] structure = MolExporter.exportToBinFormat(molecule, targetFormat);
        return addStructure(worksheetName, columnIndex, rowIndex, structure, targetFormat);
    }

    /**
     * Adds the molecule to the workbook, exported in the given binary format.
     * @param worksheetName Name of Worksheet to add structure. 
     * @param columnIndex Column index where the structure will be added.
     * @param rowIndex Row index where the structure will be added.
     * @param molecule Molecule that will be added to the specified workbook location.
     * @param targetFormat Target format of structure.
     * @param id molecule name as cell formula parameter
     * @param showId whether the id should be shown
     * @return Cell with added formula to JChem Excel function
     * @throws MolFormatException When the molecule cannot be exported.
     * @throws ArgumentException When the specified format name parameter is not valid.
     * @throws IOException In case the export fails.
     */
    public Cell addStructure(String worksheetName, int columnIndex, int rowIndex, Molecule molecule, String targetFormat, String id, boolean showId) throws IOException, MolFormatException, ArgumentException{
        // Same as the plain export overload, but the formula also carries the id and its
        // visibility flag.
        byte[] structure = MolExporter.exportToBinFormat(molecule, targetFormat);
        return addStructure(worksheetName, columnIndex, rowIndex, structure, targetFormat, id, showId);
    }
    
    /**
     * Adds the structure string to the workbook. Detects molecule input format.
     * @param worksheetName Name of Worksheet to add structure. 
     * @param columnIndex Column index where the structure will be added.
     * @param rowIndex Row index where the structure will be added.
     * @param structure Molecule that will be added to the specified workbook location.
     * @return Cell with added formula to JChem Excel function
     * @throws MolFormatException When the structure cannot be imported.
     * @throws ArgumentException When the molecule input format cannot be determined.
     * @throws IOException In case the structure cannot be read.
     */
    public Cell addStructure(String worksheetName, int columnIndex, int rowIndex, String structure) throws MolFormatException, ArgumentException, UnsupportedEncodingException, IOException{
        // A null id selects the formula without an id.
        return addStructure(worksheetName, columnIndex, rowIndex, structure, null, false);
    }
    
    /**
     * Adds the structure string in the given format to the workbook.
     * @param worksheetName Name of Worksheet to add structure. 
     * @param columnIndex Column index where the structure will be added.
     * @param rowIndex Row index where the structure will be added.
     * @param structure Molecule that will be added to the specified workbook location.
     * @param format Format of structure.
     * @return Cell with added formula to JChem Excel function
     * @throws IOException In case the structure cannot be compressed.
     * @throws UnsupportedOperationException in case the hash cannot be computed
     */
    public Cell addStructure(String worksheetName, int columnIndex, int rowIndex, String structure, String format) throws UnsupportedEncodingException, MolFormatException, ArgumentException, IOException, UnsupportedOperationException{
        // No id is passed, so the short structure formula is written.
        return addStructure(worksheetName, columnIndex, rowIndex, structure, format, null, false);
    }
    
    /**
     * Adds the structure string to the workbook. Detects molecule input format.
     * @param worksheetName Name of Worksheet to add structure. 
     * @param columnIndex Column index where the structure will be added.
     * @param rowIndex Row index where the structure will be added.
     * @param structure Molecule that will be added to the specified workbook location.
     * @param id molecule name as cell formula parameter
     * @param showId whether the id should be shown
     * @return Cell with added formula to JChem Excel function
     * @throws MolFormatException When the structure cannot be imported.
     * @throws ArgumentException When the molecule input format cannot be determined.
     * @throws IOException In case the structure cannot be read.
     */
    public Cell addStructure(String worksheetName, int columnIndex, int rowIndex, String structure, String id, boolean showId) throws MolFormatException, ArgumentException, UnsupportedEncodingException, IOException{
        // The string is stored as its UTF-8 bytes; the same bytes are hashed, so identical strings
        // share one stored entry.
        byte[] structureData = structure.getBytes(StandardCharsets.UTF_8);
        return addStructure(worksheetName, columnIndex, rowIndex, structureData, id, showId);
    }
    
    /**
     * Adds the structure string in the given format to the workbook.
     * @param worksheetName Name of Worksheet to add structure. 
     * @param columnIndex Column index where the structure will be added.
     * @param rowIndex Row index where the structure will be added.
     * @param structure Molecule that will be added to the specified workbook location.
     * @param format Format of structure.
     * @param id molecule name as cell formula parameter
     * @param showId whether the id should be shown
     * @return Cell with added formula to JChem Excel function
     * @throws IOException In case the structure cannot be compressed.
     * @throws UnsupportedOperationException in case the hash cannot be computed
     */
    public Cell addStructure(String worksheetName, int columnIndex, int rowIndex, String structure, String format, String id, boolean showId) throws UnsupportedEncodingException, MolFormatException, ArgumentException, IOException, UnsupportedOperationException{
        // UTF-8 here must match the decoding in StringUtility, which reads the stored bytes back
        // as UTF-8.
        byte[] structureData = structure.getBytes(StandardCharsets.UTF_8);
        return addStructure(worksheetName, columnIndex, rowIndex, structureData, format, id, showId);
    }
    
    /**
     * Adds the structure byte array to the workbook. Detects molecule input format.
     * @param worksheetName Name of Worksheet to add structure. 
     * @param columnIndex Column index where the structure will be added.
     * @param rowIndex Row index where the structure will be added.
     * @param structureData Molecule that will be added to the specified workbook location.
     * @return Cell with added formula to JChem Excel function
     * @throws MolFormatException When the structure cannot be imported.
     * @throws ArgumentException When the molecule input format cannot be determined.
     * @throws IOException In case the structure cannot be read.
     * @throws UnsupportedOperationException in case the hash cannot be computed
     */
    public Cell addStructure(String worksheetName, int columnIndex, int rowIndex, byte[] structureData) throws MolFormatException, ArgumentException, IOException, UnsupportedOperationException{
        // The bytes are imported only to learn their format; the original bytes, not a re-export,
        // are stored.
        Molecule m = MolImporter.importMol(structureData);
        // Without a recognised format the structure sheet would have no format to record, so the
        // call fails.
        if (m.getInputFormat() == null) throw new ArgumentException("Molecule input format cannot be determined");
        return addStructure(worksheetName, columnIndex, rowIndex, structureData, m.getInputFormat());
    }
    
    /**
     * Adds the structure byte array to the workbook. Detects molecule input format.
     * @param worksheetName Name of Worksheet to add structure. 
     * @param columnIndex Column index where the structure will be added.
     * @param rowIndex Row index where the structure will be added.
     * @param structureData Molecule that will be added to the specified workbook location.
     * @param id molecule name as cell formula parameter
     * @param showId whether the id should be shown
     * @return Cell with added formula to JChem Excel function
     * @throws MolFormatException When the structure cannot be imported.
     * @throws ArgumentException When the molecule input format cannot be determined.
     * @throws IOException In case the structure cannot be read.
     * @throws UnsupportedOperationException in case the hash cannot be computed
     */
    public Cell addStructure(String worksheetName, int columnIndex, int rowIndex, byte[] structureData, String id, boolean showId) throws MolFormatException, ArgumentException, IOException, UnsupportedOperationException{
        // Format detection as in the overload without an id.
        Molecule m = MolImporter.importMol(structureData);
        if (m.getInputFormat() == null) throw new ArgumentException("Molecule input format cannot be determined");
        return addStructure(worksheetName, columnIndex, rowIndex, structureData, m.getInputFormat(), id, showId);
    }
    
    /**
     * Adds the structure byte array in the given format to the workbook.
     * @param worksheetName Name of Worksheet to add structure. 
     * @param columnIndex Column index where the structure will be added.
     * @param rowIndex Row index where the structure will be added.
     * @param structureData Molecule that will be added to the specified workbook location.
     * @param format Format of structure.
     * @return Cell with added formula to JChem Excel function
     * @throws IOException In case the structure cannot be compressed.
     * @throws UnsupportedOperationException in case the hash cannot be computed
     */
    public Cell addStructure(String worksheetName, int columnIndex, int rowIndex, byte[] structureData, String format) throws UnsupportedOperationException, IOException{
        // Bytes are stored as given; no check is made that they really are in this format.
        return addStructure(worksheetName, columnIndex, rowIndex, structureData, format, null, false);
    }
    
    /**
     * Adds the structure byte array in the given format to the workbook.
     * @param worksheetName Name of Worksheet to add structure. 
     * @param columnIndex Column index where the structure will be added.
     * @param rowIndex Row index where the structure will be added.
     * @param structureData Molecule that will be added to the specified workbook location.
     * @param format Format of structure.
     * @param id molecule name as cell formula parameter
     * @param showId whether the id should be shown
     * @return Cell with added formula to JChem Excel function
     * @throws IOException In case the structure cannot be compressed.
     * @throws UnsupportedOperationException in case the hash cannot be computed
     */
    public Cell addStructure(String worksheetName, int columnIndex, int rowIndex, byte[] structureData, String format, String id, boolean showId) throws UnsupportedOperationException, IOException{
        // All overloads end here; the cell at the given place is overwritten with the formula.
        return this.state.addStructure(worksheetName, columnIndex, rowIndex, structureData, format, id, showId);
    }
    
    /**
     * Finalizes the structure sheet, writes the workbook to the output stream if one was given
     * and closes that stream.
     * @throws IOException If the workbook cannot be written.
     */
    public void finish() throws IOException{
        // Runs the state's close: builds the header row, hides the structure sheet, writes and
        // closes the stream. A failed write comes back unchecked from clean() and is rethrown as
        // the IOException it was.
        try {
            this.cleanable.clean();
        } catch (UncheckedIOException ex) {
            throw ex.getCause();
        }
    }

}
