/*
 * Draws one Word table cell from its model: a renderer chosen by the data's type fills the
 * content, then the cell's format sets background colour, row height, width and vertical
 * alignment.
 */
package beldetia.formats.documents.jchemoffice;

import java.awt.Color;
import java.io.IOException;
import java.math.BigInteger;

import org.apache.poi.xwpf.usermodel.XWPFTableCell;

/**
 * Represents the MS Word implementation of a table cell for the ITableAdapter
 */
class WordTableCell implements IOfficeCell {

    private final XWPFTableCell _wordCell;
    private final ITableCell _cellModel;


    WordTableCell(XWPFTableCell wordCell, ITableCell cellModel) {
        _wordCell = wordCell;
        _cellModel = cellModel;
    }

    /**
     * The data type must be one registered in WordTableCellRenderers, since get returns null for
     * any other.
     */
    @Override
    public void drawCell() throws IOException {
        WordTableCellRenderers.get(_cellModel.getData().getType()).Render(_wordCell, _cellModel);
        formatCell();
    }

    private void formatCell() {
        ICellFormat format = _cellModel.getFormat();

        Color color = format.getBackColor();
        _wordCell.setColor(StringUtil.getColorString(color));

        //Height
        int height = _wordCell.getTableRow().getHeight();
        // Row height only grows: cells asking for 300 and 500 leave the row at 500, whatever order
        // they are drawn in.
        if (height < format.getHeight())
            _wordCell.getTableRow().setHeight(format.getHeight());


        //Width
        if (_wordCell.getCTTc().getTcPr() == null) {
            _wordCell.getCTTc().addNewTcPr();
        }
        if (_wordCell.getCTTc().getTcPr().getTcW() == null) {
            _wordCell.getCTTc().getTcPr().addNewTcW();
        }

        // tcPr and tcW are created above when absent, so this write always has a target element.
        _wordCell.getCTTc().getTcPr().getTcW().setW(BigInteger.valueOf(format.getWidth()));


        FontAlignment fontAlignment = format.getAlignment();
        // Default leaves the vertical alignment as it is; bottom variants map to BOTTOM, middle
        // variants to CENTER and every other value to TOP.
        if (fontAlignment != FontAlignment.Default) {
            if (fontAlignment == FontAlignment.BottomCenter ||
                    fontAlignment == FontAlignment.BottomLeft ||
                    fontAlignment == FontAlignment.BottomRight) {

                _wordCell.setVerticalAlignment(XWPFTableCell.XWPFVertAlign.BOTTOM);
            } else if (fontAlignment == FontAlignment.MiddleCenter ||
                    fontAlignment == FontAlignment.MiddleLeft ||
                    fontAlignment == FontAlignment.MiddleRight) {

                _wordCell.setVerticalAlignment(XWPFTableCell.XWPFVertAlign.CENTER);
            } else
                _wordCell.setVerticalAlignment(XWPFTableCell.XWPFVertAlign.TOP);
        }
    }
}
