package beldetia.formats.documents.jchemexcel;

import beldetia.formats.documents.jchemoffice.MoleculeData;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Reads the structures JChemExcelAPI writes: formula cells on the data sheets naming a hash of the
 * hidden structure sheet.
 */
class WorkbookReader implements IWorkbookReader {

    /**
     * Name of the hidden sheet that holds the stored structures. It is compared exactly, is left
     * out of getSheetNames, and its presence alone makes isDocumentJCXL true.
     */
    private static final String _structureSheetName = "__JChemStructureSheet";
    /**
     * JCSYSStructure("hash") or JCIDSYSStructure("hash","id",hidden); groups: hash, id.
     */
    private static final Pattern _formulaPattern = Pattern.compile(
            "_xll\\.JChemExcel\\.Functions\\.JC(?:ID)?SYSStructure\\(\"([^\"]*)\"(?:,\"([^\"]*)\",\\w+)?\\)");

    private final XSSFWorkbook _workbook;
    /**
     * Filled on the first resolved structure cell and reused by every later read of this reader.
     */
    private LinkedHashMap<String, StructureSheetData> _structures;
    /**
     * Bounds of the range to read. Each may be null and is handed to Range unchanged.
     */
    private Integer _startRowIndex;
    private Integer _endRowIndex;
    private Integer _startColumnIndex;
    private Integer _endColumnIndex;
    private boolean _detectHeader;
    /**
     * Only takes effect when _detectHeader is false.
     */
    private Integer _headerRowIndex;
    private boolean _readStructuresOnly;

    WorkbookReader(String filePath) throws IOException {
        this(new FileInputStream(filePath));
    }

    /**
     * The stream is read to its end and closed.
     */
    WorkbookReader(InputStream is) throws IOException {
        // The cast requires an XSSF workbook. Any other result of StructureToJC4XL.readWorkbook
        // fails here with ClassCastException.
        _workbook = (XSSFWorkbook) StructureToJC4XL.readWorkbook(is);
    }

    @Override
    public Object getWorkBook() {
        return _workbook;
    }

    /**
     * The ordinal of the workbook's XSSFWorkbookType: 0 for xlsx, 1 for xlsm.
     */
    @Override
    public int getDocumentType() {
        return _workbook.getWorkbookType().ordinal();
    }

    /**
     * The hidden structure sheet is not listed.
     */
    @Override
    public ArrayList<String> getSheetNames() {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < _workbook.getNumberOfSheets(); i++) {
            if (!_structureSheetName.equals(_workbook.getSheetName(i)))
                names.add(_workbook.getSheetName(i));
        }
        return names;
    }

    @Override
    public Integer getStartRowIndex() {
        return _startRowIndex;
    }

    @Override
    public void setStartRowIndex(Integer startRowIndex) {
        _startRowIndex = startRowIndex;
    }

    @Override
    public Integer getEndRowIndex() {
        return _endRowIndex;
    }

    @Override
    public void setEndRowIndex(Integer endRowIndex) {
        _endRowIndex = endRowIndex;
    }

    @Override
    public Integer getStartColumnIndex() {
        return _startColumnIndex;
    }

    @Override
    public void setStartColumnIndex(Integer startColumnIndex) {
        _startColumnIndex = startColumnIndex;
    }

    @Override
    public Integer getEndColumnIndex() {
        return _endColumnIndex;
    }

    @Override
    public void setEndColumnIndex(Integer endColumnIndex) {
        _endColumnIndex = endColumnIndex;
    }

    @Override
    public boolean getDetectHeader() {
        return _detectHeader;
    }

    @Override
    public void setDetectHeader(boolean detectHeader) {
        _detectHeader = detectHeader;
    }

    @Override
    public Integer getHeaderRowIndex() {
        // While detection is on, read ignores the stored row, so it is reported as null.
        return _detectHeader ? null : _headerRowIndex;
    }

    @Override
    public void setHeaderRowIndex(Integer headerRowIndex) {
        _headerRowIndex = headerRowIndex;
    }

    @Override
    public boolean getIsReadStructuresOnly() {
        return _readStructuresOnly;
    }

    @Override
    public void setIsReadStructuresOnly(boolean readStructuresOnly) {
        _readStructuresOnly = readStructuresOnly;
    }

    @Override
    public Iterable<IMoleculeMap> readActiveSheet() throws Exception {
        return read(_workbook.getSheetName(_workbook.getActiveSheetIndex()));
    }

    @Override
    public Iterable<IMoleculeMap> readAllSheets() throws Exception {
        ArrayList<IMoleculeMap> maps = new ArrayList<>();
        // Sheets are read in workbook order with the same range and header settings. A fixed
        // header row must therefore sit at the same index on every sheet.
        for (String sheetName : getSheetNames()) {
            read(sheetName).forEach(maps::add);
        }
        return maps;
    }

    /**
     * One map for each row holding a structure cell in the range: its first structure cell is the
     * structure and the location, the further ones become sub-structures keyed by column, the other
     * cells properties named by the header or, without one, by their column ("column B").
     */
    @Override
    public Iterable<IMoleculeMap> read(String sheetName) throws Exception {
        XSSFSheet sheet = _workbook.getSheet(sheetName);
        Range range = new Range(_startRowIndex, _endRowIndex, _startColumnIndex, _endColumnIndex);
        LinkedHashMap<Integer, String> header = new LinkedHashMap<>();
        // Detection takes precedence over a fixed header row. With neither, the header is empty
        // and every property is named by its column.
        if (_detectHeader)
            header = new HeaderParser().extractHeader(sheet, range);
        else if (_headerRowIndex != null)
            header = new HeaderParser().readHeaderFromRow(sheet.getRow(_headerRowIndex), range);

        ArrayList<IMoleculeMap> maps = new ArrayList<>();
        int endRowIndex = Utility.validateRowIndicesInSheet(sheet, range, false);
        for (int rowNum = Utility.validateRowIndicesInSheet(sheet, range, true); rowNum <= endRowIndex; rowNum++) {
            XSSFRow row = sheet.getRow(rowNum);
            // Rows never written have no XSSFRow and are skipped.
            if (row == null)
                continue;
            WorkbookMoleculeData data = null;
            // Column of the first structure cell of the row. It becomes the column of the map's
            // location.
            int structureColumn = 0;
            LinkedHashMap<String, String> properties = new LinkedHashMap<>();
            LinkedHashMap<Integer, MoleculeData> subStructures = new LinkedHashMap<>();
            // Column bounds are worked out per row, because rows end at different columns.
            int endColumnIndex = Utility.validateColumnIndicesInRow(row, range, false);
            for (int col = Utility.validateColumnIndicesInRow(row, range, true); col <= endColumnIndex; col++) {
                XSSFCell cell = row.getCell(col);
                if (cell == null)
                    continue;
                // Only formula cells can hold a structure, and the whole formula must match the
                // pattern, not just contain the call.
                Matcher formula = cell.getCellType() == CellType.FORMULA ? _formulaPattern.matcher(cell.getCellFormula()) : null;
                if (formula == null || !formula.matches()) {
                    // Two columns with the same header name share one key. The later column's
                    // value wins, at the earlier one's position.
                    if (!_readStructuresOnly)
                        properties.put(header.getOrDefault(col, StringUtility.getExcelColumnName(col)), XlsUtility.retrieveCellValueAsString(cell));
                    continue;
                }
                // A hash with no entry on the structure sheet drops the cell entirely, as neither
                // structure nor property.
                StructureSheetData stored = getStructures().get(formula.group(1));
                if (stored == null)
                    continue;
                String structure = StringUtility.decodeDecompressString(stored.getStructureData());
                // Group 2 is present only in the JCIDSYSStructure form. The plain form gets the id
                // "".
                String id = formula.group(2) != null ? formula.group(2) : "";
                if (data == null) {
                    // The properties map is passed by reference, so property cells to the right of
                    // the structure still reach it.
                    data = new WorkbookMoleculeData(structure, stored.getFormat(), _readStructuresOnly ? null : properties);
                    data.setId(id);
                    structureColumn = col;
                } else {
                    // Further structure cells of the row are keyed by their zero-based column
                    // index.
                    subStructures.put(col, new MoleculeData(structure, stored.getFormat(), id));
                }
            }
            // A row with no resolved structure yields no map, and its property cells are dropped
            // with it.
            if (data != null) {
                data.setSubStructures(subStructures);
                maps.add(new WorkbookMoleculeMap(data, new WorkbookLocation(sheetName, structureColumn, rowNum)));
            }
        }
        return maps;
    }

    /**
     * The structure sheet is parsed when the first structure cell is met.
     */
    private LinkedHashMap<String, StructureSheetData> getStructures() {
        if (_structures == null)
            _structures = StructureSheetParser.parseStructureSheet(_workbook.getSheet(_structureSheetName));
        return _structures;
    }

    @Override
    public boolean isDocumentJCXL() {
        // Only the sheet's presence is checked, not its content.
        return _workbook.getSheet(_structureSheetName) != null;
    }
}
