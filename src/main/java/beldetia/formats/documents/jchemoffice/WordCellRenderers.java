package beldetia.formats.documents.jchemoffice;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFRun;

/**
 * Rendering steps shared by the Word table and single cell renderers.
 */
class WordCellRenderers {

    static class ImageCellRenderer {
        /**
         * Adds the cell's structure as a picture in a new run of the paragraph, with the
         * structure's code in the picture's descr so that the reader finds it again.
         */
        protected XWPFRun addStructureImage(ITableCell cell, XWPFParagraph paragraph) throws IOException {
            // The settings come from the cell's parent, so all cells under it render with the same
            // settings.
            ISettings settings = cell.getParent().getSettings();
            // A zero size in the cell format falls back to the settings' default cell size.
            MolConverter converter = new MolConverter((IMoleculeData) cell.getData().getValue(), settings,
                    cell.getFormat().getWidth(), cell.getFormat().getHeight());
            // Bounds are in pixels and become EMU at 9525 per pixel, e.g. 100 x 80 px gives 952500
            // x 762000 EMU.
            Rectangle bounds = converter.getImageBounds();
            XWPFRun run = paragraph.createRun();
            XWPFPicture picture;
            try {
                picture = run.addPicture(new ByteArrayInputStream(converter.getImageData()),
                        ImageGenerationObjectStore.getWordImageTypeFor(converter.getImageFormat()), "structure",
                        Units.pixelToEMU(bounds.width), Units.pixelToEMU(bounds.height));
            } catch (Exception ex) {
                // Any failure of addPicture is rethrown as IOException to match the signature.
                throw new IOException(ex);
            }
            String code = CodeGenerator.generateCode(converter.getMoleculeData(), settings);
            // The code goes into both cNvPr and docPr; the converter collects both node kinds.
            picture.getCTPicture().getNvPicPr().getCNvPr().setDescr(code);
            // The run was just created, so its first drawing and inline are the picture added
            // above.
            run.getCTR().getDrawingArray(0).getInlineArray(0).getDocPr().setDescr(code);
            return run;
        }
    }

    static class AlignmentRenderer {
        /**
         * The code bits 8, 16 and 32 pick left, center and right; Default keeps the paragraph's
         * own alignment.
         */
        static void setAlignment(XWPFParagraph paragraph, FontAlignment alignment) {
            // 56 is 8 | 16 | 32, so only the horizontal bits count: code 17 gives 16 and center.
            // Any nonzero value other than 8 or 16 gives right.
            int horizontal = alignment.getCode() & 56;
            if (horizontal != 0) {
                paragraph.setAlignment(horizontal == 8 ? ParagraphAlignment.LEFT
                        : horizontal == 16 ? ParagraphAlignment.CENTER : ParagraphAlignment.RIGHT);
            }
        }
    }
}
