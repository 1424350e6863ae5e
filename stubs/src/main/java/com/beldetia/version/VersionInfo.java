/* Stand-in for the outside common library: the build version, read from a resource Maven filters with the pom's version. */
package com.beldetia.version;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public final class VersionInfo {
    private VersionInfo() {
    }

    public static String getVersion() {
        try (InputStream in = VersionInfo.class.getResourceAsStream("version.properties")) {
            Properties p = new Properties();
            p.load(in);
            return p.getProperty("version");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
