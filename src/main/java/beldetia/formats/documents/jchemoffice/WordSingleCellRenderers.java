/*
 * Maps each cell data type to a renderer that writes a lone cell into a Word document; only
 * Structure is registered. The structure renderer writes the image into the paragraph for the
 * cell's page. When the page number is negative, it writes into a new paragraph at a bookmark
 * named by the location instead. A carriage return follows the image. When the run holds exactly
 * one picture, that picture gets a solid outline in the cell's line colour, and its effect extent
 * is widened.
 */
package beldetia.formats.documents.jchemoffice;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.openxmlformats.schemas.drawingml.x2006.main.CTLineProperties;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTEffectExtent;
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTInline;

class WordSingleCellRenderers {

    interface IWordSingleCellRenderer {

        void Render(WriterDocumentResource<XWPFDocument> document, ITableCell cell) throws IOException;
    }

    private static class WordSingleCellStructureRenderer extends WordCellRenderers.ImageCellRenderer implements IWordSingleCellRenderer {
        @Override
        public void Render(WriterDocumentResource<XWPFDocument> toDoc, ITableCell fromData) throws IOException {
            try {
                XWPFRun run = null;
                int pageNumber = fromData.getParent().getSettings().getLocation().getPageNumber();
                // Any page number of 0 or more picks a paragraph by page; a negative one means the
                // location is named by a bookmark.
                if (pageNumber >= 0) {
                    XWPFParagraph imageParagraph = WordUtility.getParagraphOnPage(toDoc.getObject(), pageNumber);
                    run = addStructureImage(fromData, imageParagraph);
                } else {
                    Bookmarks bmHandler = new Bookmarks(toDoc);
                    Bookmark bm = bmHandler.findCTBookmark(fromData.getParent().getSettings().getLocation().getName());
                    // The new paragraph is inserted at the bookmark paragraph's cursor, so the
                    // image goes there and not into the bookmark paragraph itself.
                    XWPFParagraph newPar = toDoc.getObject().
                            insertNewParagraph(bm.getParagraph().getCTP().newCursor());
                    run = addStructureImage(fromData, newPar);
                }
                run.addCarriageReturn();
                setLine(fromData, run);
            } catch (Exception ex) {
                throw new IOException(ex);
            }
        }

        private void setLine(ITableCell fromData, XWPFRun run) {
            List<XWPFPicture> pictures = run.getEmbeddedPictures();
            // An outline is added only when the run holds exactly one picture, because that
            // picture is taken as the structure image.
            if (pictures.size() == 1) {
                XWPFPicture pic = pictures.get(0);
                Color col = fromData.getFormat().getLineColor();
                try {
                    CTLineProperties ln = pic.getCTPicture().getSpPr().addNewLn();
                    // DrawingML widths are in EMUs, 12700 per point, so 9525 gives a 0.75 pt line.
                    ln.setW(9525);
                    // The colour is written as three bytes, red, green and blue, from the cell's
                    // line colour.
                    ln.addNewSolidFill().addNewSrgbClr().setVal(new byte[]{(byte) col.getRed(), (byte) col.getGreen(), (byte) col.getBlue()});
                    CTInline inline = run.getCTR().getDrawingList().get(0).getInlineList().get(0);
                    CTEffectExtent extent = inline.getEffectExtent();
                    if (extent == null) {
                        extent = inline.addNewEffectExtent();
                    }
                    // Extents are in EMUs too: 25400 is 2 pt on the right and bottom, and 19050 is
                    // 1.5 pt on the top and left.
                    extent.setR(25400);
                    extent.setB(25400);
                    extent.setT(19050);
                    extent.setL(19050);
                } catch (Exception ex) {
                    // A failure here is printed and the image stays without an outline; rendering
                    // carries on.
                    System.out.println(ex.getMessage());
                }
            }
        }
    }


    private final static HashMap<DataType, IWordSingleCellRenderer> _cellRenderers = new HashMap<>();

    static {
        _cellRenderers.put(DataType.Structure, new WordSingleCellStructureRenderer());
    }

    /**
     * Returns null for any type other than Structure.
     */
    public static IWordSingleCellRenderer get(DataType type) {
        return _cellRenderers.get(type);
    }
}
