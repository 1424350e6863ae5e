package beldetia.formats.documents.jchemoffice;

import java.awt.Color;

final class StringUtil {

    /**
     * Mutable and not final, so it can be reassigned anywhere.
     */
    static String Empty = "";

    static boolean isNullOrEmpty(final String toCheck) {
        if (toCheck == null) {
            return true;
        }

        return toCheck.isEmpty();
    }

    /**
     * Throws IllegalArgumentException for null or "".
     */
    static void isNullOrEmptyException(final String toCheck) {
        if (StringUtil.isNullOrEmpty(toCheck)) {
            throw new IllegalArgumentException("Argument is null or empty!");
        }
    }

    static String checkNullOrEmptyException(final String toCheck) {
        StringUtil.isNullOrEmptyException(toCheck);
        return toCheck;
    }

    /**
     * Returns six hex digits RRGGBB: alpha is set to ff whatever the color holds, so the hex form
     * is eight digits and the first two (alpha) are dropped. Example: red gives "ffff0000", then
     * "ff0000". Null is treated as black.
     */
    static String getColorString(Color color) {
        if (color == null) {
            color = Color.BLACK;
        }

        String rgb = Integer.toHexString(color.getRGB() | 0xff000000);
        rgb = rgb.substring(2);

        return rgb;
    }

    /**
     * Parses hex without alpha, so "ff0000" is opaque red; bad input throws NumberFormatException.
     */
    static Color getColorFromCode(final String code) {
        int intValue = Integer.parseInt(code, 16);
        final Color color = new Color(intValue);
        return color;
    }

    /**
     * Null-safe equality: two nulls are equal, null and non-null are not.
     */
    static boolean equals(final String one, final String two) {
        if (one == null && two == null) {
            return true;
        }

        if (one == null && two != null) {
            return false;
        }

        if (one != null && two == null) {
            return false;
        }

        return one.equals(two);
    }
}
