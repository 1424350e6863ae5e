package beldetia.formats.documents.jchemoffice;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.List;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFGroupShape;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.openxmlformats.schemas.drawingml.x2006.main.CTNonVisualDrawingProps;
import org.openxmlformats.schemas.presentationml.x2006.main.CTPicture;

/**
 * Renders every structure picture of a presentation anew with the given settings.
 */
class PowerPointDocumentConverter extends DocumentConverterBase<XMLSlideShow> {

    PowerPointDocumentConverter(String filePath) throws IOException {
        super(filePath);
    }

    @Override
    protected ConverterDocumentResource<XMLSlideShow> loadDocument() throws IOException {
        // The image set is created for the PPT format.
        return new ConverterDocumentResource<>(new XMLSlideShow(getInputStream()), new PowerPointXMLUtility(), new DocumentImages(DocumentType.PPT));
    }

    @Override
    protected void findAndReplaceStructures() throws Exception {
        // Cleared first so causes from an earlier run are not thrown again.
        getExceptions().clear();
        for (XSLFSlide slide : getDocument().getObject().getSlides()) {
            replaceStructures(slide.getShapes());
        }
        // Thrown only after every slide is done, so one bad picture does not stop the others.
        getExceptions().throwThemWhenNeed();
    }

    private void replaceStructures(List<XSLFShape> shapes) {
        for (XSLFShape shape : shapes) {
            try {
                if (shape instanceof XSLFGroupShape) {
                    // Groups are searched recursively. A failure inside a group is recorded at the
                    // failing child, and its siblings continue.
                    replaceStructures(((XSLFGroupShape) shape).getShapes());
                } else if (shape instanceof XSLFPictureShape) {
                    replaceStructure((XSLFPictureShape) shape);
                }
            } catch (Exception ex) {
                getExceptions().addCause(ex);
            }
        }
    }

    /**
     * The picture's size is in points, one for each pixel of the image, as the writer makes it.
     */
    private void replaceStructure(XSLFPictureShape picture) throws Exception {
        CTNonVisualDrawingProps properties = ((CTPicture) picture.getXmlObject()).getNvPicPr().getCNvPr();
        // Pictures with no descr, or whose code is not a BeldeTia code, are left untouched.
        if (StringUtil.isNullOrEmpty(properties.getDescr())) {
            return;
        }
        CodeGenerator codeGenerator = new CodeGenerator(properties.getDescr());
        if (!codeGenerator.isBeldeTiaCode()) {
            return;
        }
        Rectangle2D anchor = picture.getAnchor();
        // The anchor is rounded to whole points, e.g. 120.6 by 80.4 becomes 121 by 80.
        DocumentImages.DocumentImage image = createDocumentImage(codeGenerator, Math.round(anchor.getWidth()), Math.round(anchor.getHeight()));
        // With getKeepSize on, the anchor stays as it was and the new image is drawn into the old
        // frame.
        if (!getConversionOption().getKeepSize()) {
            picture.setAnchor(new Rectangle2D.Double(anchor.getX(), anchor.getY(), image.getWidth(), image.getHeight()));
        }
        // The new image is written under the picture's existing file name.
        image.sendToFile(picture.getPictureData().getFileName());
        // The descr is updated so a later conversion reads the code of the new image.
        properties.setDescr(image.getNewCode());
    }
}
