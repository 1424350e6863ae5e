/*
 * Contract for a cell that draws itself and may fail with IOException.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.IOException;

interface IOfficeCell {
    void drawCell() throws IOException;
}
