/*
 * Read-only view of one table cell: its format, data, owning table model and row and column
 * position.
 */
package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

@PublicApi
public interface ITableCell
{

    public ICellFormat getFormat();

    public ICellData getData();

    public ITableModel getParent();
    
    public int getRowIndex();
    
    public int getColumnIndex();
}
