package beldetia.formats.documents.jchemexcel;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 * Give functions for specific to JChemExcel applications.
 *
 */
class Utility {

    /**
     * Validate a column index in a row, it can be null.
     * @param row Check the first and last column of this row.
     * @param range The range whose index is to be checked.
     * @param isStartColumnIndex If true, start index will be checked.
     * @return The start column index of the range, or the first column of the row
     * if it is null, when isStartColumnIndex is true; the end column index of the
     * range, or the last column of the row if it is null, otherwise.
     */
    public static int validateColumnIndicesInRow(XSSFRow row, Range range, boolean isStartColumnIndex) {
        if (isStartColumnIndex) {
            if (range.getStartColumnIndex() == null) {
                // A row with no cells reports -1 for its first and last cell numbers, and that is
                // turned into 0.
                if (row.getFirstCellNum() < 0)
                    return 0;
                return row.getFirstCellNum();
            } else
                return range.getStartColumnIndex();
        } else {
            if (range.getEndColumnIndex() == null) {
                if (row.getLastCellNum() < 0)
                    return 0;
                // getLastCellNum is one past the last cell, so a null end index gives an exclusive
                // bound.
                return row.getLastCellNum();
            } else
                return range.getEndColumnIndex();
        }
    }

    /**
     * Validate a row index in a sheet, it can be null. If the index is
     * negative or greater than the last row number, the corresponding value of
     * first and last row index is returned.
     * @param sheet Check the first and last row of this sheet.
     * @param range The range whose index is to be checked. If start or end
     * index is null, it is substitute with sheet value. If it does not fits
     * into the range of the sheet, the corresponding end point (first or
     * last row number) is used.
     * @param isStartRowIndex If true start row index will be returned,
     * end row index (if false).
     * @return The validated start row index if isStartRowIndex is true,
     * the validated end row index if isStartRowIndex is false.
     */
    public static int validateRowIndicesInSheet(XSSFSheet sheet, Range range, boolean isStartRowIndex) {
        if (isStartRowIndex) {
            // A start index that is null, negative or past the last row falls back to the first
            // row number.
            if (range.getStartRowIndex() == null ||
                    !(0 <= range.getStartRowIndex() &&
                    range.getStartRowIndex() <= sheet.getLastRowNum()))
                return sheet.getFirstRowNum();
            else
                return range.getStartRowIndex();
        } else {
            // A null or out-of-range end index is clamped to the last row number.
            if (range.getEndRowIndex() == null ||
                    !(0 <= range.getEndRowIndex() &&
                    range.getEndRowIndex() <= sheet.getLastRowNum()))
                return sheet.getLastRowNum();
            else
                return range.getEndRowIndex();
        }
    }
}
