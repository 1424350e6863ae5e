/*
 * Builds a Word table from a table model at a page or bookmark location, then fills and formats
 * it. The constructor finds the target paragraph, inserts an empty table of the model's size ahead
 * of it and colours its borders. adapt then wraps each model item in a WordTableCell to draw
 * content and cell format, and applies any width given through setSize, so setSize must be called
 * before adapt to have effect. The document resource and model are kept from construction and
 * shared by these steps.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.IOException;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.xmlbeans.XmlCursor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblBorders;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblPr;

/**
 * Represents a Table adapter for Word document format
 */
class WordTable implements ITableAdapter {
    private XWPFTable _wordTable = null;

    private WriterDocumentResource<XWPFDocument> _wordDoc = null;
    private ITableModel _tableModel = null;
    private int _targetWidth = 0;
    private int _targetHeight = 0;


    WordTable(WriterDocumentResource<XWPFDocument> wordDoc, ITableModel tableModel) throws Exception {
        _wordDoc = wordDoc;
        _tableModel = tableModel;

        int rowCount = tableModel.getRowCount();
        int colCount = tableModel.getColumnCount();

        Location location = tableModel.getSettings().getLocation();
        int page = location.getPageNumber();
        // A page number of zero or more places the table by page; a negative one means the
        // location names a bookmark instead.
        if (page >= 0) {
            XWPFParagraph paragraph = WordUtility.getParagraphOnPage(_wordDoc.getObject(), page);
            // The break paragraph lands ahead of the found paragraph, and the table is inserted
            // between them, so the table follows the break and starts a new page.
            XWPFParagraph newPageBreakParagraph = WordUtility.createPageBreakInParagraph(_wordDoc.getObject(), paragraph);//Creates new paragraph with pagebreak in
            createTable(rowCount, colCount, paragraph, false);
            // Removes the first run of the found paragraph, which is its page break when
            // getParagraphOnPage appended it.
            WordUtility.removePagebreakFromParagraph(paragraph);
            // On the first page no leading break is wanted, so the inserted break is taken out
            // again and the table is not pushed onto a new page.
            if (page == 0) {
                WordUtility.removePagebreakFromParagraph(newPageBreakParagraph);
            }
        } else {
            Bookmarks bmHandler = new Bookmarks(wordDoc);
            Bookmark bm = bmHandler.findCTBookmark(location.getName());
            // With addEnter an empty paragraph is put between the table and the bookmark
            // paragraph.
            createTable(rowCount, colCount, bm.getParagraph(), true);
        }

        formatTable();
    }

    /**
     * Inserts the table at the paragraph's cursor, ahead of that paragraph. The loops add one
     * fewer than the counts because the new table begins with one row of one cell: for 3 rows and
     * 4 columns, two createRow calls give 3 rows and three passes add a cell to each, giving 4
     * cells per row. Counts of 0 or 1 leave the single row or cell.
     */
    private void createTable(int rowCount, int colCount, XWPFParagraph paragraph, boolean addEnter) throws IOException {

        XmlCursor xmlCursor = paragraph.getCTP().newCursor();
        _wordTable = _wordDoc.getObject().insertNewTbl(xmlCursor);

        for (int i = 0; i < rowCount - 1; i++) {
            _wordTable.createRow();
        }

        for (int i = 0; i < colCount - 1; i++) {
            // Each pass walks every row, so all rows exist before any cells are added.
            for (int j = 0; j < _wordTable.getRows().size(); j++)
                _wordTable.getRow(j).addNewTableCell();
        }

        if (addEnter) {
            XWPFParagraph newPar = _wordDoc.getObject().insertNewParagraph(paragraph.getCTP().newCursor());
            newPar.createRun();
        }

    }

    /**
     * Expects the new table to already carry border elements; all six borders, outer and inside,
     * get the default line colour.
     */
    private void formatTable() {

        CTTblPr properties = _wordTable.getCTTbl().getTblPr();
        CTTblBorders borders = properties.getTblBorders();
        borders.getBottom().setColor(StringUtil.getColorString(CellFormat.DEFAULT_LINE_COLOR));
        borders.getTop().setColor(StringUtil.getColorString(CellFormat.DEFAULT_LINE_COLOR));
        borders.getRight().setColor(StringUtil.getColorString(CellFormat.DEFAULT_LINE_COLOR));
        borders.getLeft().setColor(StringUtil.getColorString(CellFormat.DEFAULT_LINE_COLOR));
        borders.getInsideH().setColor(StringUtil.getColorString(CellFormat.DEFAULT_LINE_COLOR));
        borders.getInsideV().setColor(StringUtil.getColorString(CellFormat.DEFAULT_LINE_COLOR));

        // Only tables with more than one row mark the first row as a header repeated on each page.
        if (_wordTable.getNumberOfRows() > 1)
            _wordTable.getRow(0).setRepeatHeader(true);
    }

    /**
     * Relies on the table holding at least as many rows and cells as the model reports, as built
     * in the constructor; cells are drawn row by row, left to right.
     */
    @Override
    public void adapt() throws IOException {
        int rowCount = _tableModel.getRowCount();
        int colCount = _tableModel.getColumnCount();

        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            XWPFTableRow row = _wordTable.getRow(rowIndex);

            for (int colIndex = 0; colIndex < colCount; colIndex++) {
                XWPFTableCell cell = row.getCell(colIndex);
                IOfficeCell cellaggregate = new WordTableCell(cell, _tableModel.<XWPFParagraph>getItem(rowIndex, colIndex));
                cellaggregate.drawCell();
            }
        }
        // A width of zero or less keeps the table's own width.
        if (_targetWidth > 0)
            _wordTable.setWidth(_targetWidth);
        if (_targetHeight > 0){
            //todo: handle row height
        }
    }

    @Override
    public Location getLocation() {
        return _tableModel.getSettings().getLocation();
    }

    /**
     * Gives the same settings location as getLocation.
     */
    @Override
    public Location getNextLocation() {
        return _tableModel.getSettings().getLocation();
    }

    /**
     * Only stores the values; they take effect at the next adapt call.
     */
    @Override
    public void setSize(int width, int height) {
        _targetWidth = width;
        _targetHeight = height;
    }

}
