/*
 * Keeps the layout settings and the running write position for the structure export, and writes
 * each structure record into a spreadsheet through a JChemExcelAPI. Each added structure first
 * settles which sheet is the target. It then takes the next free row, puts the structure cell at
 * the start column plus the structure column index, and fills the property cells around it in the
 * order kept by the header map. Header rows and data rows share that map: its first entry is
 * always the structure column, and a property key joins it the first time a structure carries that
 * key. A header is written only when the start row changes, when the sheet changes, or when
 * close() runs, and close() also hands the workbook to the API to be written.
 */
package beldetia.formats.documents.jchemexcel;

import beldetia.license.LicenseException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

class StructureToJC4XLState implements AutoCloseable {

    private static final String DEFFont = "Arial";
    private static final short DEFFontHeight = 10;
    private static final short DEFCellHeight = 75;
    /**
     * POI column widths count in 1/256 of a character, so 3840 gives a column 15 characters wide.
     */
    private static final short DEFCellWidth = 3840;
    /**
     * Widths at or below this value are ignored wherever a column width is set, so such columns
     * keep the sheet's default width.
     */
    private static final short CELL_MIN_WIDTH = 9;
    
    private final String _structureColumnName = "Structure";
    private String _sheetName = "Sheet1";
    private CellStyle _headerStyle;
    private CellStyle _defaultStyle = null;
    private Sheet _workSheet;

    private boolean _addHeader = true;
    private int _curRow = -1; // In the current position new structure can be written.
    private int _startRow = 0;
    private int _startColumn;
    private int _structureColIdx = 0;
    private int _structureCellWidth = DEFCellWidth;
    private short _structureCellHeight = DEFCellHeight;
    /**
     * Maps each property key to its header caption, in column order. The structure entry must stay
     * first, because addHeader skips index 0 and counts positions from it to line captions up with
     * data columns.
     */
    private final LinkedHashMap<String, String> _header;
    /**
     * Column widths keyed by property key; they are applied again on every row written.
     */
    private final HashMap<String, Integer> _colWidth = new HashMap<String, Integer>();
    private final HashMap<String, CellStyle> _cellStyle = new HashMap<String, CellStyle>();
    private JChemExcelAPI _api;

    StructureToJC4XLState(Workbook wb, OutputStream os) throws LicenseException, IOException {
        this._api = new JChemExcelAPI(wb, os);
        this._headerStyle = createHeaderStyle();

        this._header = new LinkedHashMap<String, String>();
        this._header.put(_structureColumnName, _structureColumnName);
    }

    StructureToJC4XLState(OutputStream os) throws FileNotFoundException, LicenseException {
        // A window of -1 keeps every row in memory without automatic flushing, so the header row
        // can still be reached after its data rows, since it is filled in only at the end of a
        // block.
        final SXSSFWorkbook wb = new SXSSFWorkbook(-1);
        wb.setCompressTempFiles(true);
        this._api = new JChemExcelAPI(wb, os);
        this._headerStyle = createHeaderStyle();

        this._header = new LinkedHashMap<String, String>();
        this._header.put(_structureColumnName, _structureColumnName);
    }
    
    void setDefaultStyle(CellStyle cs) {
        _defaultStyle = cs;
    }
    
    CellStyle getDefaultStyle() {
        return _defaultStyle;
    }
    
    void setStructureCellWidth(int width) {
        this._structureCellWidth = width;
    }
    
    int getStructureCellWidth() {
        return _structureCellWidth;
    }

    void setStructureCellHeight(int height) {
        // The cast wraps any value above 32767.
        this._structureCellHeight = (short) height;
    }

    int getStructureCellHeight() {
        return _structureCellHeight;
    }

    void setStructureColumnIndex(int idx) {
        this._structureColIdx = idx;
    }

    int getStructureColumnIndex() {
        return _structureColIdx;
    }

    Workbook getWorkbook() {
        return this._api.getWorkbook();
    }

    String getSheetName() {
        return this._sheetName;
    }

    void setSheetName(String sheetName) {
        // Only the stored name changes here; the sheet itself is switched by setSheet on the next
        // addStructure.
        if (sheetName != null && !"".equals(sheetName))
            this._sheetName = sheetName;
    }
    
    void setStartRow(int startRow) {
        // finish off previous sheet by adding a header.
        if (this._addHeader) {
            // The header of the block just finished is written at the old _startRow before that
            // value is replaced. If the header map holds only the structure entry (size 1),
            // headers stay enabled for later blocks.
            if (this._header != null && this._workSheet != null)
                this.addHeader(this._workSheet, this._header, this._startRow, _startColumn);
            // Disable the use of Header once a header was written for a block.
            if (this._header != null && this._workSheet != null && this._header.size() > 1)
                this._addHeader = false;
        }
        
        // _curRow is reset together with _startRow. While headers are on, addStructure then sees
        // the two equal and moves the first record of the block one row down.
        this._startRow = startRow;
        this._curRow = startRow;
    }
    
    void setStartColumn(int startColumn) {
        this._startColumn = startColumn;
    }

    int getStartColumn() {
        return _startColumn;
    }
    
    void showHeader(boolean show) {
        this._addHeader = show;
    }

    void setStructureColumnName(String name) {
        // Only the caption changes; the key keeps its first position in the map.
        this._header.put(_structureColumnName, name);
    }

    String getStructureColumnName() {
        return this._header.get(_structureColumnName);
    }

    void addPropertyColumnName(String propertyName, String displayName) {
        // Putting an existing key again changes its caption but keeps its column position, since a
        // LinkedHashMap keeps the first insertion order.
        this._header.put(propertyName, displayName);
    }

    void clearPropertyColumnNames() {
        // The structure column entry stays first, with its caption, since addHeader skips the
        // first entry as the structure column.
        final String structureCaption = this._header.get(_structureColumnName);
        this._header.clear();
        this._header.put(_structureColumnName, structureCaption);
    }

    void setColumnWidth(String propertyName, int width) {
        this._colWidth.put(propertyName, width);
    }

    void clearAllColumnWidth() {
        this._colWidth.clear();
    }

    void setCellStyle(String propertyName, CellStyle cellStyle) {
        this._cellStyle.put(propertyName, cellStyle);
    }

    void setHeaderStyle(CellStyle cellStyle) {
        this._headerStyle = cellStyle;
    }

    CellStyle getHeaderStyle() {
        return _headerStyle;
    }

    void clearAllCellStyle() {
        this._cellStyle.clear();
    }

    /**
     * The first call looks up or creates the sheet. Later calls act only when the name differs
     * ignoring case: they close the old sheet's header if a row was written since the start row,
     * then rewind the position to _startRow for the new sheet.
     */
    private void setSheet() {
        if (this._workSheet == null) {
            this._workSheet = this._api.getOrCreateWorksheet(this._sheetName);
        } else if (!this._workSheet.getSheetName().equalsIgnoreCase(this._sheetName)) {
            if (this._addHeader && _header != null && _startRow != _curRow)
                this.addHeader(this._workSheet, this._header, this._startRow, _startColumn);
            this._curRow = this._startRow;
            this._workSheet = this._api.getOrCreateWorksheet(this._sheetName);
        }
    }
    
    Row addStructure(Structure structure) throws IOException, UnsupportedOperationException {
        
        this.setSheet();
        
        // With no set position, writing continues after the sheet's last used row; an empty sheet
        // (last row number -1) starts at row 0.
        if (this._curRow < 0) {
            // With a start row of 0 and headers on, an empty sheet gives row 0, which equals
            // _startRow, so the record goes to row 1.
            this._curRow = this._workSheet.getLastRowNum() + 1;
        }
        // For example, with start row 3 and headers on, the first record lands on row 4 and row 3
        // is kept for the header.
        if (this._addHeader && this._curRow == _startRow)
            ++_curRow;
        
        final Row row = this.addStructure(structure.getStructureRecord(), _curRow++,
                structure.getFormat(), structure.getId(), structure.getShowId());
        
        LinkedHashMap<String, String> values = null;
        // Values are built for every header key, not only this structure's keys, so columns line
        // up across rows. For example, header [Structure, a, b] and properties {b=2} give {a="",
        // b=2}: a's cell stays empty and b fills the second property column.
        if (structure.getProperties() != null) {
            for (String key: structure.getProperties().keySet()) {
                if (!_header.containsKey(key))
                    _header.put(key, key);
            }
            values = new LinkedHashMap<String, String>(_header.size());
            for (String key : _header.keySet()) {
                if (key.equals(_structureColumnName))
                    continue;
                String val = structure.getProperties().get(key);
                if (val == null)
                    val = "";
                values.put(key, val);
            }
        }
        // The configured height is set after the private addStructure has set the default 75, so
        // this value is the one that stays.
        this.addRow(row, values, _startColumn);
        row.setHeightInPoints(_structureCellHeight);
        return row;
    }
    
    /**
     * Write the last Excel sheets to disk.
     * @throws IOException if the workbook could not be written.
     */
    @Override
    public void close() throws IOException {
        if (null == _api)
            return; // finish() have already been called.
        
        try {
            // Headers are disabled right after, so that setSheet below cannot write a second
            // header when the sheet name has changed.
            if (this._addHeader && this._header != null && this._workSheet != null)
                    this.addHeader(this._workSheet, this._header, this._startRow, _startColumn);
            this._addHeader = false;
            // This gives _workSheet a sheet even when no structure was added, and it follows any
            // sheet-name change still waiting, so the sheet made active and selected is the
            // current one.
            this.setSheet();
            this._api.getWorkbook().setActiveSheet(this._api.getWorkbook().getSheetIndex(
                    this._workSheet.getSheetName()));
            this._api.getWorkbook().setSelectedTab(this._api.getWorkbook().getSheetIndex(
                    this._workSheet.getSheetName()));

            this._api.finish();

        } catch (ClassCastException ex) {
        }
        // Clearing the API makes any later close() return at the guard above.
        _api = null;
    }

    /**
     * Lays out the captions so that each one sits above its data column. With header [Structure,
     * a, b] and structure index 1, the list becomes [a, Structure, b], which puts Structure at
     * startCell+1, the same column that addStructure uses.
     */
    private void addHeader(Sheet workSheet, Map<String, String> properties, int startRow, int startCell) {
        _api.getWorkbook().setActiveSheet(_api.getWorkbook().getSheetIndex(workSheet.getSheetName()));
        Row row = workSheet.getRow(startRow);
        if (row == null) {
            row = workSheet.createRow(startRow);
        }
        final ArrayList<String> values = new ArrayList<String>(properties.size());
        int i = 0;
        // With index 0 the structure caption comes first, which matches the data rows, where
        // addRow skips slot 0 for the structure.
        if (_structureColIdx == 0) {
            values.add(properties.get(_structureColumnName));
        }
        for (String value : properties.values()) {
            // Entry 0 is the structure column itself; its caption is placed only by the index
            // checks.
            if (i > 0) {
                values.add(value);
                if (i == _structureColIdx) {
                    values.add(properties.get(_structureColumnName));
                }
            }
            ++i;
        }
        this.addRow(row, values, startCell, _headerStyle);
    }

    private CellStyle createHeaderStyle() {
        CellStyle cs = this._api.getWorkbook().createCellStyle();

        cs.setWrapText(false);
        final Font font = this._api.getWorkbook().createFont();
        font.setFontName(DEFFont);
        font.setFontHeightInPoints(DEFFontHeight);
        font.setBold(true);
        cs.setFont(font);

        return cs;
    }

    /**
     * Null or empty values leave their column blank but still move to the next column. An explicit
     * style takes precedence over the default style.
     */
    private void addRow(Row row, Iterable<String> values, int startCell, CellStyle cellStyle) {

        if (values == null)
            return;
        int curCell = startCell;
        for (String value : values) {
            if (value != null && !value.equalsIgnoreCase("")) {                
                Cell cell = row.createCell(curCell);
                cell.setCellValue(value);
                if (cellStyle != null) {
                    cell.setCellStyle(cellStyle);
                } else if (this._defaultStyle != null) {
                    cell.setCellStyle(_defaultStyle);
                }
            }
            ++curCell;
        }
    }

    /**
     * The entries leave out the structure column, so the slot at _structureColIdx is skipped. With
     * index 1 and entries a, b, c from column 0: a goes to 0, b to 2 and c to 3, leaving column 1
     * for the structure.
     */
    private void addRow(Row row, Map<String, String> entries, int startCell) {
        if (entries == null)
            return;

        int curCell = startCell;
        int i = 0;
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            // Leave the structure column free.
            if (i == this._structureColIdx)
                ++curCell;
            if (entry.getValue() != null && !entry.getValue().equalsIgnoreCase("")) {
                Cell cell = row.createCell(curCell);
                cell.setCellValue(entry.getValue());
                CellStyle style = _cellStyle.get(entry.getKey());
                if (style != null) {
                    cell.setCellStyle(style);
                } else if (_defaultStyle != null) {
                    cell.setCellStyle(_defaultStyle);
                }
            }
            Integer width = _colWidth.get(entry.getKey());
            if (width != null && CELL_MIN_WIDTH < width) {
                row.getSheet().setColumnWidth(curCell, width);
            }
            ++curCell;
            ++i;
        }
    }
    
    private Row addStructure(byte[] structureData, int rowIndex, String format, String id, boolean showId)
        throws IOException, UnsupportedOperationException {
        
        // The structure always goes to column _startColumn + _structureColIdx on the given row;
        // the returned cell gives the row back to the caller.
        final Cell cell = this._api.addStructure(_sheetName,
                _startColumn + _structureColIdx, rowIndex, structureData,
                format, id, showId);
        final Row row = cell.getRow();
        if (CELL_MIN_WIDTH < _structureCellWidth)
            row.getSheet().setColumnWidth(_startColumn + _structureColIdx, _structureCellWidth);
        row.setHeightInPoints(DEFCellHeight);

        return row;
    }

    /**
     * Holds one record for writing. The byte array and the property map are kept as given, not
     * copied.
     */
    static class Structure {

        private final String _format;
        private final String _id;
        private final boolean _showId;
        private final byte[] _structureRecord;
        private final Map<String,String> _properties;

        String getFormat() {
            return _format;
        }

        String getId() {
            return _id;
        }
        
        boolean getShowId() {
            return _showId;
        }

        byte[] getStructureRecord() {
            return _structureRecord;
        }

        Map<String,String> getProperties() {
            return _properties;
        }

        Structure(byte[] structureRecord, Map<String,String> properties, String format,
                String id, boolean showId) {
            
            this._structureRecord = structureRecord;
            this._properties = properties;
            this._format = format;
            this._id = id;
            this._showId = showId;
            
        }

        Structure(String structureRecord, String encoding, Map<String,String> properties,
                String format, String id, boolean showId) throws UnsupportedEncodingException {
            // A null or empty encoding falls back to UTF-8. An unknown encoding name makes
            // getBytes throw UnsupportedEncodingException.
            this(structureRecord.getBytes(encoding != null && !"".equals(encoding)
                    ? encoding : "utf8"), properties, format, id, showId);
        }

    }
}
