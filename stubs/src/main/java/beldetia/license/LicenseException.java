/* Stand-in for the outside chemistry toolkit: the license-refusal exception (checked; an IOException, as DocumentHandlerFactory.createDocumentOLEConverter needs). */
package beldetia.license;

import java.io.IOException;

public class LicenseException extends IOException {
    public LicenseException(String message) {
        super(message);
    }
}
