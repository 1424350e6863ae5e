/*
 * Renders a table model that holds a single cell, reading only item (0, 0), straight into the Word
 * document instead of building a table. The renderer is chosen by that cell's data type, and it
 * draws at the location from the model's settings.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.IOException;

import org.apache.poi.xwpf.usermodel.XWPFDocument;

class WordSingleCell implements ITableAdapter, IOfficeCell {
    private WriterDocumentResource<XWPFDocument> _wordDoc=null;
    private final ITableModel _tableModel;
    WordSingleCell( WriterDocumentResource<XWPFDocument> wordDoc,ITableModel tableModel){
        _wordDoc=wordDoc;
        _tableModel=tableModel;
    }

    @Override
    public void adapt() throws IOException {
        drawCell();
    }

    @Override
    public void drawCell() throws IOException{
        // The renderer is picked by the data type of cell (0, 0), and that cell is the only one
        // drawn.
        WordSingleCellRenderers.get(_tableModel.getItem(0, 0).getData().getType())
                .Render(_wordDoc, _tableModel.getItem(0, 0));
    }

    @Override
    public Location getLocation() {
        return _tableModel.getSettings().getLocation();
    }

    /**
     * The next location is the same as the current one, so a single cell does not move the
     * position forward.
     */
    @Override
    public Location getNextLocation(){
        return _tableModel.getSettings().getLocation();
    }

    @Override
    public void setSize(int width, int height) {
        // Zero or negative sizes leave the width or height as it was.
        if (width > 0){
            _tableModel.getItem(0, 0).getFormat().setWidth(width);
        }
        if (height > 0){
            _tableModel.getItem(0, 0).getFormat().setHeight(height);
        }
    }
}
