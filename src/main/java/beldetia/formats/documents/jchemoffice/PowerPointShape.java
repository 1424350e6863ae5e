package beldetia.formats.documents.jchemoffice;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;

import org.apache.poi.util.Units;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.drawingml.x2006.main.CTBlip;
import org.openxmlformats.schemas.drawingml.x2006.main.CTBlipFillProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTNonVisualDrawingProps;
import org.openxmlformats.schemas.drawingml.x2006.main.CTShapeProperties;
import org.openxmlformats.schemas.presentationml.x2006.main.CTApplicationNonVisualDrawingProps;
import org.openxmlformats.schemas.presentationml.x2006.main.CTShape;
import org.w3c.dom.Node;

/**
 * A shape of a slide, tagged through its p:nvPr/p:custDataLst; a text shape or a picture can
 * take a structure picture.
 */
class PowerPointShape implements IDocumentShape, IPowerPointTagOwner {

    /**
     * This prefix goes before each XPath query so that the p: and a: prefixes resolve.
     */
    private static final String NAMESPACES = "declare namespace p='http://schemas.openxmlformats.org/presentationml/2006/main' "
            + "declare namespace a='http://schemas.openxmlformats.org/drawingml/2006/main' ";

    private final XSLFShape _shape;
    private final PowerPointSlide _slide;

    PowerPointShape(XSLFShape shape, PowerPointSlide slide) {
        _shape = shape;
        _slide = slide;
    }

    private XmlObject[] select(String path) {
        return _shape.getXmlObject().selectPath(NAMESPACES + path);
    }

    private CTApplicationNonVisualDrawingProps getNvPr() {
        // The * steps over the kind-specific non-visual element (nvSpPr, nvPicPr, ...), so one
        // path fits every shape kind. A shape without p:nvPr makes the [0] throw.
        return (CTApplicationNonVisualDrawingProps) select("./*/p:nvPr")[0];
    }

    private CTNonVisualDrawingProps getCNvPr() {
        return (CTNonVisualDrawingProps) select("./*/p:cNvPr")[0];
    }

    @Override
    public String getTagId() {
        return TagHandlerUtility.getTagId(getNvPr().getCustDataLst());
    }

    @Override
    public void setTagId(String tagId) {
        CTApplicationNonVisualDrawingProps nvPr = getNvPr();
        // The list is created on demand, since a shape may have no custDataLst yet.
        TagHandlerUtility.setTagId(nvPr.isSetCustDataLst() ? nvPr.getCustDataLst() : nvPr.addNewCustDataLst(), tagId);
    }

    @Override
    public PowerPointSlide getContext() {
        return _slide;
    }

    @Override
    public TagAttributesHandler getTags() throws Exception {
        return TagHandlerUtility.getTags(this);
    }

    /**
     * Only text shapes and pictures can show the structure.
     */
    @Override
    public boolean selectByValidation() {
        return _shape instanceof XSLFTextShape || _shape instanceof XSLFPictureShape;
    }

    @Override
    public String getText() {
        return _shape instanceof XSLFTextShape ? ((XSLFTextShape) _shape).getText() : "";
    }

    @Override
    public void setText(String value) {
        if (_shape instanceof XSLFTextShape) {
            ((XSLFTextShape) _shape).setText(value);
        }
    }

    @Override
    public String getAlternateText() {
        return getCNvPr().getDescr();
    }

    @Override
    public void setAlternateText(String value) {
        getCNvPr().setDescr(value);
    }

    /**
     * The size in EMU.
     */
    @Override
    public Dimension getSize(XmlUtility xmlUtility) {
        Rectangle2D anchor = _shape.getAnchor();
        // The anchor is in points and Units.toEMU multiplies by 12700, so 72 pt becomes 914400
        // EMU.
        return new Dimension(Units.toEMU(anchor.getWidth()), Units.toEMU(anchor.getHeight()));
    }

    /**
     * A picture, or a shape already filled with a picture, shows the new one instead; any other
     * shape gets it as its only fill.
     */
    @Override
    public void addPicture(String relationshipId) {
        // Any blip inside the shape counts, whether it is a picture's own or a blip fill. Only the
        // first one found is re-pointed.
        XmlObject[] blips = select(".//a:blip");
        if (blips.length > 0) {
            ((CTBlip) blips[0]).setEmbed(relationshipId);
            return;
        }
        // This is reached only for shapes without a blip, and the cast expects a p:sp shape.
        CTShapeProperties properties = ((CTShape) _shape.getXmlObject()).getSpPr();
        Node spPr = properties.getDomNode();
        for (Node child = spPr.getFirstChild(), next; child != null; child = next) {
            // The next sibling is taken before removal, because a removed child no longer links to
            // its siblings.
            next = child.getNextSibling();
            // Every *Fill child (noFill, solidFill, gradFill, ...) is dropped, since spPr holds a
            // single fill choice.
            if (child.getLocalName() != null && child.getLocalName().endsWith("Fill")) {
                spPr.removeChild(child);
            }
        }
        CTBlipFillProperties fill = properties.addNewBlipFill();
        fill.addNewBlip().setEmbed(relationshipId);
        // A stretch with an empty fillRect spreads the image over the whole shape.
        fill.addNewStretch().addNewFillRect();
    }

    void delete() {
        _shape.getSheet().removeShape(_shape);
    }
}
