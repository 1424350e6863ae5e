package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

import java.awt.Color;
import java.awt.Font;

/**
 * Format properties of a table cell. A width or height of 0 leaves the size to the settings.
 */
@PublicApi
public class CellFormat implements ICellFormat {

    public static final Color DEFAULT_LINE_COLOR = Color.BLACK;

    private int _width;
    private int _height;
    /**
     * Defaults: black text on white with black lines, and width and height 0.
     */
    private Color _backColor = Color.WHITE;
    private Color _foreColor = Color.BLACK;
    private Color _lineColor = DEFAULT_LINE_COLOR;
    /**
     * AWT substitutes another family when Calibri is not installed, so measured text sizes can
     * differ between machines.
     */
    private Font _font = new Font("Calibri", Font.PLAIN, 11);
    private FontAlignment _alignment = FontAlignment.Default;
    private FontStyle _style = FontStyle.Default;

    @Override
    public int getWidth() {
        return _width;
    }

    @Override
    public void setWidth(int value) {
        _width = value;
    }

    @Override
    public int getHeight() {
        return _height;
    }

    @Override
    public void setHeight(int value) {
        _height = value;
    }

    @Override
    public Color getBackColor() {
        return _backColor;
    }

    @Override
    public void setBackColor(Color value) {
        _backColor = value;
    }

    @Override
    public Color getForeColor() {
        return _foreColor;
    }

    @Override
    public void setForeColor(Color value) {
        _foreColor = value;
    }

    @Override
    public Color getLineColor() {
        return _lineColor;
    }

    @Override
    public void setLineColor(Color value) {
        _lineColor = value;
    }

    @Override
    public Font getFont() {
        return _font;
    }

    @Override
    public void setFont(Font value) {
        _font = value;
    }

    @Override
    public FontAlignment getAlignment() {
        return _alignment;
    }

    @Override
    public void setAlignment(FontAlignment value) {
        _alignment = value;
    }

    @Override
    public FontStyle getStyle() {
        return _style;
    }

    @Override
    public void setStyle(FontStyle value) {
        _style = value;
    }

    /**
     * Copies every field from the source. The Color and Font objects are shared, which is harmless
     * because neither AWT type can be modified.
     */
    @Override
    public void Assign(ICellFormat sourceFormat) {
        setWidth(sourceFormat.getWidth());
        setHeight(sourceFormat.getHeight());
        setBackColor(sourceFormat.getBackColor());
        setForeColor(sourceFormat.getForeColor());
        setLineColor(sourceFormat.getLineColor());
        setFont(sourceFormat.getFont());
        setAlignment(sourceFormat.getAlignment());
        setStyle(sourceFormat.getStyle());
    }
}
