package beldetia.formats.documents.jchemexcel;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 * This class is responsible for the detection of headers. The header is the row right above the first row
 * containing a formula cell in the given cell range.
 */
class HeaderParser {
    /**
     * Parses the header in the corresponding range and column names belong to it.
     * If there are empty header cells, then they will have names such as "column A", "column B", ...
     * @return LinkedHashMap with column keys and header names. If any header cell is null or empty, then the name
     * will be a column name such as "column A", "column B" or "column AB", etc.
     * @param sheet sheet to search the header in
     * @param range range of the sheet to search the header in
     */
    public LinkedHashMap<Integer, String> extractHeader(XSSFSheet sheet, Range range) throws Exception {
        XSSFRow row;
        
        // Column bounds stay 0 until a non-null row is seen; they are reset per row from that
        // row's own cells.
        Integer startColumnIndex = 0;
        Integer endColumnIndex = 0;
        
        // Row bounds are clamped to the rows that exist in the sheet, so the loop never reads past
        // them.
        int startRowIndex = Utility.validateRowIndicesInSheet(sheet, range, true);
        int endRowIndex = Utility.validateRowIndicesInSheet(sheet, range, false);
        int firstStructureRow = startRowIndex;
        
        for (int rowNum = startRowIndex; rowNum <= endRowIndex; rowNum++) {
            row = sheet.getRow(rowNum);
            if (row != null) {
                startColumnIndex = Utility.validateColumnIndicesInRow(row, range, true);
                endColumnIndex = Utility.validateColumnIndicesInRow(row, range, false);
                // The first row holding any formula cell in the range marks where structures
                // begin; later rows are not scanned.
                if (structureFound(row, startColumnIndex, endColumnIndex)) {
                    firstStructureRow = rowNum;
                    break;
                }
            }
        }
        
        // No header exists when the structure row is the first row of the range or when no formula
        // row was found, since firstStructureRow then keeps the range start.
        if (firstStructureRow - 1 >= startRowIndex) {
            row = sheet.getRow(firstStructureRow - 1);
            return readHeaderFromRow(row, range);
        } else {
            return new LinkedHashMap<>();
        }
    }
    
    /**
     * Read a header from the given row.
     * @param row row containing the header
     * @param range range of the sheet to read
     * @return LinkedHashMap with column keys and header names, empty if the row is null
     */
    public LinkedHashMap<Integer, String> readHeaderFromRow(XSSFRow row, Range range){
        if (row == null) return new LinkedHashMap<>();
        
        Integer startColumnIndex = Utility.validateColumnIndicesInRow(row, range, true);
        Integer endColumnIndex = Utility.validateColumnIndicesInRow(row, range, false);
        
        // Both bounds at 0 is taken as an empty row, so a header confined to column A alone also
        // yields an empty map.
        if ((startColumnIndex == 0) && (endColumnIndex == 0)) return new LinkedHashMap<>();
        
        return getColumnNamesInHeader(row, startColumnIndex, endColumnIndex);
    }
    
    private LinkedHashMap<Integer, String> getColumnNamesInHeader(XSSFRow row, int startColumnIndex, int endColumnIndex){
        LinkedHashMap<Integer, String> header = new LinkedHashMap<>();
        
        XSSFCell cell;
        
        for (int cellNum = startColumnIndex; cellNum <= endColumnIndex; cellNum++) {
            cell = row.getCell(cellNum);
            // Missing and blank cells get a placeholder such as "column C" for index 2;
            // placeholders are not checked for duplicates.
            if (cell == null) {
                header.put(cellNum, StringUtility.getExcelColumnName(cellNum));
                continue;
            }
            
            String cellValue = XlsUtility.retrieveCellValueAsString(cell);
            if ((cellValue == null) || ("".equals(cellValue))) {
                header.put(cellNum, StringUtility.getExcelColumnName(cellNum));
            } else {
                // Renaming must happen before the put, because the search reads the names already
                // stored for earlier columns.
                cellValue = renameDuplicate(header, cellValue);
                header.put(cell.getColumnIndex(), cellValue);
            }            
        }
        return header;
    }
    
    /**
     * Appends a "(n)" counter to the value if the header already contains it.
     */
    private String renameDuplicate(LinkedHashMap<Integer, String> header, String cellValue){
        String returnValue = cellValue;
        // Digits in parentheses count as a counter, so "Name(12)" is seen as a copy of "Name".
        String pattern = "[(]\\d+[)]";
        String counterString;        
        
        ArrayList<String> matchingHeaderList = new ArrayList<>();        
        for (String elementValue : header.values()) {
            // A value counts when it equals the new name or is the name plus a counter, e.g. "pH"
            // and "pH(2)" for a new "pH".
            if (elementValue.contains(cellValue)) {
                if (elementValue.length() == cellValue.length()) {
                    matchingHeaderList.add(elementValue);
                } else {
                    counterString = elementValue.substring(cellValue.length());
                    if (counterString.matches(pattern)) {
                        matchingHeaderList.add(elementValue);
                    }
                }
            }
        }
        
        if (matchingHeaderList.size() > 0) {
            int counter = 0;
            int innerCounter;
            
            for (String headerElement : matchingHeaderList) {
                // The bare name adds no counter; the result is one past the largest counter seen,
                // e.g. "pH","pH(2)" gives "pH(3)".
                if (headerElement.length() == cellValue.length()) {
                    counter = 0;
                } else {
                    String endElement = headerElement.substring(cellValue.length());
                    // Safe to parse because only values matching the counter pattern were
                    // collected above.
                    innerCounter = Integer.parseInt(endElement.substring(1, endElement.length() - 1));
                    if (innerCounter > counter) counter = innerCounter;
                }
            }
            returnValue = cellValue + String.format("(%s)",counter+1);
        }
        return returnValue;
    }
    
    /**
     * True on the first FORMULA cell between the bounds inclusive; null cells are skipped.
     */
    private boolean structureFound(XSSFRow row, int startColumnIndex, int endColumnIndex){
        XSSFCell cell;
        for (int cellNum = startColumnIndex; cellNum <= endColumnIndex; cellNum++) {
            cell = row.getCell(cellNum);
            if ((cell != null) && (cell.getCellType() == CellType.FORMULA)) return true;
        }
        return false;
    }

}
