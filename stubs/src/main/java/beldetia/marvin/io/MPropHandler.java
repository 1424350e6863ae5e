/* Stand-in for the outside chemistry toolkit: property values as text. */
package beldetia.marvin.io;

import beldetia.struc.MPropertyContainer;

public final class MPropHandler {
    private MPropHandler() {
    }

    public static String convertToString(MPropertyContainer container, String key) {
        Object value = container.getObject(key);
        return value == null ? "" : value.toString();
    }
}
