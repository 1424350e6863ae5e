/*
 * Chooses how a cell's content is written into a Word table cell by the type of the cell's data. A
 * static map, filled once when the class loads, links Structure data to an image renderer and Text
 * data to a text renderer. get looks the type up there and gives null for any other type.
 */
package beldetia.formats.documents.jchemoffice;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;

class WordTableCellRenderers {

    interface IWordCellRenderer {
        void Render(XWPFTableCell toCell, ITableCell fromData) throws IOException;
    }

    /**
     * Writes into the cell's first paragraph, adding one only when the cell has none, so the image
     * and its id share that paragraph.
     */
    private static class WordCellStructureRenderer extends WordCellRenderers.ImageCellRenderer implements IWordCellRenderer {
        @Override
        public void Render(XWPFTableCell toCell, ITableCell fromData) throws IOException {
            List<XWPFParagraph> list = toCell.getParagraphs();
            XWPFParagraph cellParagraph = null;
            if (list.size() > 0)
                cellParagraph = list.get(0);
            else
                cellParagraph = toCell.addParagraph();

            // addStructureImage is inherited from WordCellRenderers.ImageCellRenderer; the run it
            // returns also carries the id text.
            XWPFRun imageRun = addStructureImage(fromData, cellParagraph);

            addId(fromData, cellParagraph,imageRun);
        }

        /**
         * A null or empty tag adds nothing; otherwise the tag is set as 8-point blue italic text
         * on the image run and the paragraph is aligned bottom right.
         */
        private void addId(ITableCell fromData, XWPFParagraph cellParagraph, XWPFRun imageRun) {
            String id = fromData.getData().getTag();
            if (!StringUtil.isNullOrEmpty(id)) {
                imageRun.setText(id);
                imageRun.setFontSize(8);
                imageRun.setColor(StringUtil.getColorString(Color.BLUE));
                imageRun.setItalic(true);

                WordCellRenderers.AlignmentRenderer.setAlignment(cellParagraph, FontAlignment.BottomRight);
            }
        }
    }

    private static class WordCellTextRenderer implements IWordCellRenderer {
        @Override
        public void Render(XWPFTableCell toCell, ITableCell fromData) {
            ICellFormat format = fromData.getFormat();

            // Always adds a new paragraph rather than reusing one already in the cell.
            XWPFParagraph cellParagraph = toCell.addParagraph();

            FontAlignment alignment = format.getAlignment();
            WordCellRenderers.AlignmentRenderer.setAlignment(cellParagraph, alignment);

            XWPFRun textRun = cellParagraph.createRun();
            textRun.setText(fromData.getData().getValue().toString());
            Color color = format.getForeColor();
            textRun.setColor(StringUtil.getColorString(color));

            textRun.setBold(format.getStyle().IsBold());
            textRun.setItalic(format.getStyle().IsItalic());
            // Underline is either single or none; no other pattern is produced.
            textRun.setUnderline(format.getStyle().IsUnderline() ?
                    UnderlinePatterns.SINGLE :
                    UnderlinePatterns.NONE);
        }
    }

    private static final HashMap<DataType, IWordCellRenderer> _cellRenderers = new HashMap<>();

    static {
        _cellRenderers.put(DataType.Structure, new WordCellStructureRenderer());
        _cellRenderers.put(DataType.Text, new WordCellTextRenderer());
    }

    public static IWordCellRenderer get(DataType type) {
        return _cellRenderers.get(type);
    }
}
