package beldetia.formats.documents.jchemexcel;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.xssf.usermodel.XSSFCell;

/**
 * Cell helpers for reading workbooks.
 */
class XlsUtility {

    /**
     * Gives the value of a cell as it is shown: numbers and dates in their cell format, booleans as
     * TRUE/FALSE, errors as their code, blanks as "", formulas by their cached result.
     * @param cell cell to read
     * @return text of the cell's value
     */
    static String retrieveCellValueAsString(XSSFCell cell) {
        // The no-argument DataFormatter uses the JVM's default locale, so number and date text
        // depends on it.
        DataFormatter formatter = new DataFormatter();
        // Formulas are not evaluated. The result saved in the file is shown, even if it is stale.
        formatter.setUseCachedValuesForFormulaCells(true);
        return formatter.formatCellValue(cell);
    }
}
