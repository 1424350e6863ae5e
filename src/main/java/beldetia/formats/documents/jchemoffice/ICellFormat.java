package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

import java.awt.Color;
import java.awt.Font;

/**
 * Abstract description of format properties of a table cell.
 */
@PublicApi
public interface ICellFormat {
    /**
     * Getter method for cell width.
     * @return Value of cell width.
     */
    int getWidth();

    /**
     * Setter method for cell width.
     * @param value Value of cell width.
     */
    void setWidth(int value);


    /**
     * Getter method for cell height.
     * @return Value of cell height.
     */
    int getHeight();

    /**
     * Setter method for cell height.
     * @param value Value of cell height.
     */
    void setHeight(int value);

    /**
     * Getter method for the background color of the cell.
     * @return Background color of the cell.
     */
    Color getBackColor();

    /**
     * Setter method for the background color of the cell.
     * @param value Background color of the cell.
     */
    void setBackColor(Color value);

    /**
     * Getter method for the foreground color of the cell.
     * @return Foreground color of the cell.
     */
    Color getForeColor();

    /**
     * Setter method for the foreground color of the cell.
     * @param value Foreground color of the cell.
     */
    void setForeColor(Color value);

    /**
     * Getter method for the color of the cell border.
     * @return Background color of the cell border.
     */
    Color getLineColor();

    /**
     * Setter method for the color of the cell border.
     * @param value Color of the cell border.
     */
    void setLineColor(Color value);

    /**
     * Getter method for the font of the content in the cell.
     * @return Font of the content.
     */
    Font getFont();

    /**
     * Setter method for the font of the content in the cell.
     * @param value Value to be set.
     */
    void setFont(Font value);

    /**
     * Getter method for the alignment of the content in the cell.
     * @return Value of the text alignment.
     */
    FontAlignment getAlignment();

    /**
     * Setter method for the alignment of the text.
     * @param value Text alignment to be set.
     */
    void setAlignment(FontAlignment value);

    /**
     * Getter method for the style of the text in the cell.
     * @return Style of the text.
     */
    FontStyle getStyle();

    /**
     * Setter method for the style of the text.
     * @param value Text style to be set.
     */
    void setStyle(FontStyle value);

    /**
     * Initializes the format based on the given format.
     * @param sourceFormat Cell format instance used in the assignment.
     */
    void Assign(ICellFormat sourceFormat);
}
