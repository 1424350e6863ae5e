package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

/**
 * Text styles.
 */
@PublicApi
public enum FontStyle {
    //! Draw the string in the default format of the WinForm renderer component.
    Default(0),
    //! Deawing the string in bold.
    Bold(1),
    //! Drawing the string in italic.
    Italic(2),
    //! Drawing the string with an underline.
    Underline(4),
    //! Drawing the string in bold italic.
    BoldItalic(3),
    //! Drawing the string in underlined bold.
    BoldUnderline(5),
    //! Drawing the string in italic and underline.
    ItalicUnderline(6),
    //! Drawing the string in bold italic underline.
    BoldItalicUnderline(7);

    /**
     * Integer representation of style values
     */
    private int code;

    /**
     * Default constructor to set the integer representation for each enumeration element.
     * @param style Integer representation of style value
     */
    FontStyle(int style){
    // Codes are bit flags: bold 1, italic 2, underline 4; combinations are their sums, for example
    // BoldItalicUnderline 1+2+4=7.
    this.code = style;
    }

    /**
     * Getter method for the integer representation.
     * @return Integer representation of current style value.
     */
    public int getCode() {
        return code;
    }

    /**
     * Checks whether bold bit is set or not.
     * @return Returns with True if bold bit is set, otherwise with False
     */
    public boolean IsBold()
    {
        // Tests the single bit; for BoldUnderline (5), 5&1=1, so it counts as bold.
        return (getCode() & Bold.getCode()) == Bold.getCode();
    }

    /**
     * Checks whether italic bit is set or not.
     * @return Returns with True if italic bit is set, otherwise with False
     */
    public boolean IsItalic()
    {
        return (getCode() & Italic.getCode()) == Italic.getCode();
    }

    /**
     * Checks whether underline bit is set or not.
     * @return Returns with True if underline bit is set, otherwise with False
     */
    public boolean IsUnderline()
    {
        return (getCode() & Underline.getCode()) == Underline.getCode();
    }
}
