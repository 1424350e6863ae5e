/*
 * Grid of cells with row and column counts, index-addressed cells and shared settings.
 */
package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

@PublicApi
public interface ITableModel {
    int getRowCount();

    int getColumnCount();

    ITableCell getItem(int rowIndex, int columnIndex);

    ISettings getSettings();
}
