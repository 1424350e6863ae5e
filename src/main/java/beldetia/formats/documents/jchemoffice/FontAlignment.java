package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

/**
 * Text alignment.
 */
@PublicApi
public enum FontAlignment{
    //! The default alignment of the WinForm renderer component will be used.
    Default(0),
    //! Text is drawn toward the top-left of the bounding rectangle.
    TopLeft(9),
    //! Text is drawn toward the top-center of the bounding rectangle.
    TopCenter(17),
    //! Text is drawn toward the top-right of the bounding rectangle.
    TopRight(33),
    //! Text is drawn toward the middle-left of the bounding rectangle
    MiddleLeft(10),
    //! Text is drawn toward the middle-center of the bounding rectangle.
    MiddleCenter(18),
    //! Text is drawn toward the middle-right of the bounding rectangle.
    MiddleRight(34),
    //! Text is drawn toward the bottom-left of the bounding rectangle.
    BottomLeft(12),
    //! Text is drawn toward the bottom-center of the bounding rectangle.
    BottomCenter(20),
    //! Text is drawn toward the bottom-right of the bounding rectangle.
    BottomRight(36);

    /**
     * Integer representation of an alignment value.
     */
    private int code;

    /**
     * Default constructor to set integer representation for an enumeration value.
     * @param code Integer representation constant
     */
    FontAlignment(int code){
        // Codes act as bit flags: 1, 2 and 4 pick top, middle and bottom; 8, 16 and 32 pick left,
        // center and right. TopLeft is 1+8=9 and BottomRight is 4+32=36.
        this.code = code;
    }


    /**
     * Getter method for the integer representation of an alignment value.
     * @return Integer representation of an alignment value.
     */
    public int getCode() {
        return code;
    }
}
