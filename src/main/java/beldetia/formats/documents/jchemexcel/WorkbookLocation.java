/*
 * Mutable holder for a spreadsheet position: a sheet name with a column index and a row index. The
 * ILocation getters and setters read and write these values without any checks.
 */
package beldetia.formats.documents.jchemexcel;

/**
 * Store the location of the structure related to a spreadsheet handling.
 *
 */
class WorkbookLocation implements ILocation {

    private String _sheetName;
    private int _rowIndex;
    private int _columnIndex;

    /**
     * The constructor takes the column before the row, the reverse of the field order.
     */
    WorkbookLocation(String sheetName, int columnIndex, int rowIndex) {
        this._sheetName = sheetName;
        this._rowIndex = rowIndex;
        this._columnIndex = columnIndex;
    }
    
    @Override
    public String getSheetName() {
        return _sheetName;
    }
    
    @Override
    public int getColumnIndex() {
        return _columnIndex;
    }

    @Override
    public int getRowIndex() {
        return _rowIndex;
    }

    @Override
    public void setSheetName(String sheetName) {
        this._sheetName = sheetName;
    }

    @Override
    public void setColumnIndex(int index) {
        this._columnIndex = index;
    }

    @Override
    public void setRowIndex(int index) {
        this._rowIndex = index;
    }
}
