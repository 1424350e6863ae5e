package beldetia.formats.documents.jchemexcel;

import java.util.LinkedHashMap;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 * Parse the structure sheet from JChemExcel 4.x output file.
 */
class StructureSheetParser {

    /**
     * Every structure-part cell starts with this prefix; structureFromData strips exactly its
     * length before the parts are joined.
     */
    private static final String _structurePrefix = "JChemExcel";

    /**
     * Parse a JChemExcel 4.x structure sheet. It reads sequentially through
     * the sheet row by row, skipping the first row. In every row the first cell
     * is the id of the structure, the third cell is the structure format, and
     * the following cells hold the prefixed parts of the structure itself.
     *
     * @param structureSheet The structure sheet to parse.
     * @return The structures stored in StructureSheetData instances, keyed by
     * the id of the structures, in the order of the sheet.
     * @throws NullPointerException If the sheet does not exist or malformed.
     */
    public static LinkedHashMap<String, StructureSheetData> parseStructureSheet(XSSFSheet structureSheet) throws NullPointerException {
        // Keyed by the id of the entry, in sheet order.
        LinkedHashMap<String, StructureSheetData> moleculeDataHash = new LinkedHashMap<String, StructureSheetData>();
        if (structureSheet == null)
            throw new NullPointerException("Structure sheet does not exist.");

        int lastRowNum = structureSheet.getLastRowNum();
        // A sheet holding only the header row also reports 0, so this falls back to the physical
        // row count less the header; with only the header the loop then reads no row.
        if (lastRowNum == 0)
            lastRowNum = structureSheet.getPhysicalNumberOfRows() - 1;

        // Row after the first one is the first data row; the first row is treated as a header and
        // skipped.
        int curRow = structureSheet.getFirstRowNum() + 1;
        while (curRow <= lastRowNum) {
            XSSFCell cell;
            // A missing row inside the range is not checked here and fails with a
            // NullPointerException on the next line.
            XSSFRow row = structureSheet.getRow(curRow);
            // Get the ID of the structure and the structure format.
            cell = row.getCell(0);
            if (cell == null)
                throw new NullPointerException("Malformed structure sheet: 0. cell is empty.");
            String hash = cell.getStringCellValue();

            cell = row.getCell(2);
            if (cell == null)
                throw new NullPointerException("Malformed structure sheet: 2. cell is empty.");
            String format = cell.getStringCellValue();

            // The structure record is split over the remaining cells of the row.
            StringBuilder sb = new StringBuilder();
            // Cells from index 3 up to the last cell number are parts of one record, joined in
            // column order; a row with no cells past index 2 gives an empty record.
            for (int i = 3; i < row.getLastCellNum(); i++) {
                cell = row.getCell(i);
                if (cell == null)
                    throw new NullPointerException("Malformed structure sheet: structure record error.");
                sb.append(structureFromData(cell.getStringCellValue()));
            }
            String structureData = sb.toString();
            // A duplicate id overwrites the earlier entry's value, but the key keeps its first
            // position in the map.
            moleculeDataHash.put(hash, new StructureSheetData(structureData, format));

            // Get ready for the next structure.
            curRow++;
        }
        return moleculeDataHash;
    }

    /**
     * Precondition: data begins with the prefix; a shorter string makes substring throw
     * StringIndexOutOfBoundsException.
     */
    private static String structureFromData(String data) {
        return data.substring(_structurePrefix.length());
    }
}
