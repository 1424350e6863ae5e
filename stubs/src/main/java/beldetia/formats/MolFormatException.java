/* Stand-in for the outside chemistry toolkit: thrown when a structure cannot be read. */
package beldetia.formats;

import java.io.IOException;

public class MolFormatException extends IOException {
    public MolFormatException(String message) {
        super(message);
    }
}
