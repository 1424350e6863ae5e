/*
 * Contract for adapting a table, exposing its location and next location and taking a size.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.IOException;

interface ITableAdapter {
    void adapt() throws  IOException;

    Location getLocation();
    Location getNextLocation();
    void setSize(int width, int height);
}
