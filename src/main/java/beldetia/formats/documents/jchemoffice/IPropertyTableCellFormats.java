package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

/**
 * Cell types and formatting definition for the ICellBorders coloring.
 */
@PublicApi
public interface IPropertyTableCellFormats {
    /**
     * Getter method for the format instance fot the header cells.
     * @return Format which should be used to highlight the text in the table.
     */
    ICellFormat getHeader();

    /**
     * Getter method for the formatting instance for the first column in the table.
     * @return Format which should be used to the first column.
     */
    ICellFormat getRow1();

    /**
     * Getter method for the formatting instance for the second column in the table.
     * @return Format which should be used to the second column.
     */
    ICellFormat getRow2();
}
