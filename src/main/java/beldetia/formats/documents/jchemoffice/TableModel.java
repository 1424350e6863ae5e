/*
 * Fixed-size grid of cells created lazily: getItem builds a cell the first time a position is
 * requested and returns the same object afterwards. Each table owns its own default
 * ReportSettings.
 */
package beldetia.formats.documents.jchemoffice;

class TableModel implements ITableModel {

    private int _rows = 0;
    private int _cols = 0;

    private TableCell[][] _cells = null;

    private final ReportSettings _settings = new ReportSettings();

    TableModel(final int rows, final int cols) {
        // Both dimensions must be at least one; zero or negative sizes throw.
        if (rows > 0 && cols > 0) {
            this._rows = rows;
            this._cols = cols;

            this._cells = new TableCell[this._rows][this._cols];
        } else {
            throw new IllegalArgumentException("Table must have at least one cell!");
        }
    }

    @Override
    public int getRowCount() {
        return this._rows;
    }

    @Override
    public int getColumnCount() {
        return this._cols;
    }

    @Override
    public ITableCell getItem(final int rowIndex, final int columnIndex) {
        this.checkIfItemExists(rowIndex, columnIndex);
        return this._cells[rowIndex][columnIndex];
    }

    @Override
    public ISettings getSettings() {
        return this._settings;
    }

    private void checkIfItemExists(final int rowIndex, final int columnIndex) {
        // Only upper bounds are tested here; a negative index fails at the array access instead.
        if (rowIndex < this.getRowCount() && columnIndex < this.getColumnCount()) {
            final ITableCell item = this._cells[rowIndex][columnIndex];
            if (item == null) {
                // The new cell is stored, so later calls for this position return the same
                // instance.
                this._cells[rowIndex][columnIndex] = new TableCell(this, rowIndex, columnIndex);
            }
        } else {
            throw new IllegalArgumentException("Table does not contain that cell in the range!");
        }
    }

}
