package beldetia.formats.documents.jchemoffice;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFGroupShape;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.openxmlformats.schemas.presentationml.x2006.main.CTPicture;

/**
 * Implements the IDocumentReader interface for PowerPoint presentations: a structure is a picture
 * whose descr holds its code, its id the text grouped with it.
 */
class PowerPointDocumentReader extends DocumentReaderBase<XMLSlideShow> implements IDocumentReader {

    PowerPointDocumentReader(String filePath) throws Exception {
        super(filePath);
    }

    PowerPointDocumentReader(InputStream inputStream) throws Exception {
        super(inputStream);
    }

    @Override
    protected DocumentResource<XMLSlideShow> loadDocument() throws IOException {
        return new DocumentResource<>(new XMLSlideShow(getInputStream()), new PowerPointXMLUtility());
    }

    @Override
    public List<MoleculeMap> getAllStructures() throws Exception {
        // Causes are only collected here, never thrown. Callers read them from getExceptions.
        getExceptions().clear();
        List<MoleculeMap> moleculeInfos = new ArrayList<>();
        List<XSLFSlide> slides = getDocument().getObject().getSlides();
        // Slide indices are zero-based, in presentation order.
        for (int index = 0; index < slides.size(); index++) {
            addStructures(moleculeInfos, slides.get(index).getShapes(), index);
        }
        return moleculeInfos;
    }

    /**
     * Reads the shapes and those of their groups; a shape that fails only records a cause.
     */
    private void addStructures(List<MoleculeMap> moleculeInfos, List<XSLFShape> shapes, int slideIndex) {
        for (XSLFShape shape : shapes) {
            try {
                if (shape instanceof XSLFGroupShape) {
                    addStructures(moleculeInfos, ((XSLFGroupShape) shape).getShapes(), slideIndex);
                } else if (shape instanceof XSLFPictureShape) {
                    MoleculeMap map = readStructure((XSLFPictureShape) shape, slideIndex);
                    if (map != null) {
                        moleculeInfos.add(map);
                    }
                }
            } catch (Throwable ex) {
                getExceptions().addCause(ex);
            }
        }
    }

    /**
     * The structure whose code is in the picture's descr, or null when there is none.
     */
    private static MoleculeMap readStructure(XSLFPictureShape picture, int slideIndex) throws Exception {
        String code = ((CTPicture) picture.getXmlObject()).getNvPicPr().getCNvPr().getDescr();
        if (StringUtil.isNullOrEmpty(code)) {
            return null;
        }
        CodeGenerator codeGenerator = new CodeGenerator(code);
        // A code with no molecule format does not count as a structure.
        if (!codeGenerator.isBeldeTiaCode() || codeGenerator.getMolFormat() == null) {
            return null;
        }
        IMoleculeData moleculeData = codeGenerator.toMoleculeData();
        // Only a grouped picture gets an id. With several text shapes in the group, the last one's
        // text wins.
        if (picture.getParent() instanceof XSLFGroupShape) {
            for (XSLFShape shape : ((XSLFGroupShape) picture.getParent()).getShapes()) {
                if (shape instanceof XSLFTextShape) {
                    moleculeData.setId(((XSLFTextShape) shape).getText());
                }
            }
        }
        Rectangle2D anchor = picture.getAnchor();
        // The cast truncates the anchor, so a position of 72.9 points becomes 72.
        return new MoleculeMap(moleculeData, new Location((int) anchor.getX(), (int) anchor.getY(), slideIndex),
                codeGenerator.getRendeingSettings(), codeGenerator.getVersion());
    }

    @Override
    public boolean isDocumentJCO() {
        return DocumentUtility.isJCODocument(getDocument());
    }

    /**
     * The structure of a picture shape, or MoleculeMap.Empty when it holds none.
     */
    @Override
    public MoleculeMap isObjectJCO(Object instance) {
        if (!(instance instanceof XSLFPictureShape)) {
            // Passing a non-picture throws. A picture that fails to read returns Empty instead.
            throw new ClassCastException("The given object is not a valid pptx picture shape!");
        }
        XSLFPictureShape picture = (XSLFPictureShape) instance;
        try {
            // indexOf gives -1 when the picture's sheet is not a slide of this document.
            MoleculeMap map = readStructure(picture, getDocument().getObject().getSlides().indexOf(picture.getSheet()));
            if (map != null) {
                return map;
            }
        } catch (Exception ignore) {
        }
        return MoleculeMap.Empty;
    }
}
