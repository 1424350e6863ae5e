/* Stand-in for the outside chemistry toolkit: license checks; this stand-in holds no licenses and refuses every product. */
package beldetia.license;

public final class LicenseHandler {
    private static final LicenseHandler INSTANCE = new LicenseHandler();

    private LicenseHandler() {
    }

    public static LicenseHandler getInstance() {
        return INSTANCE;
    }

    public void checkLicense(String product) throws LicenseException {
        throw new LicenseException("No license for " + product);
    }
}
