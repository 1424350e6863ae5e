/* Stand-in for the outside common library: a checked exception for bad arguments. */
package beldetia.common.util;

public class ArgumentException extends Exception {
    public ArgumentException(String message) {
        super(message);
    }
}
