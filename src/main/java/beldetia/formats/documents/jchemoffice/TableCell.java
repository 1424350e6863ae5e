/*
 * A table cell that knows its parent table and its fixed row and column, and owns its own format
 * and data objects.
 */
package beldetia.formats.documents.jchemoffice;

class TableCell implements ITableCell {

    private final ICellFormat _cellFormat = new CellFormat();
    private final TableModel _parent;
    private final int _rowIndex;
    private final int _columnIndex;

    TableCell(final TableModel parent, final int rowIndex, final int columnIndex) {

        // A parent is required; indices are stored without range checks.
        if (parent == null) {
            throw new NullPointerException("Parent table model cannot be a NULL object!");
        }

        this._parent = parent;

        this._rowIndex = rowIndex;
        this._columnIndex = columnIndex;
    }

    @Override
    public ICellFormat getFormat() {
        return this._cellFormat;
    }

    /**
     * Protected and non-final, so subclasses may replace the default CellData.
     */
    protected ICellData _cellData = new CellData();

    @Override
    public ICellData getData() {
        return this._cellData;
    }

    @Override
    public ITableModel getParent() {
        return this._parent;
    }

    @Override
    public int getRowIndex() {
        return this._rowIndex;
    }

    @Override
    public int getColumnIndex() {
        return this._columnIndex;
    }

}
