package beldetia.formats.documents.jchemoffice;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

import org.apache.poi.sl.usermodel.TextParagraph.TextAlign;
import org.apache.poi.sl.usermodel.VerticalAlignment;
import org.apache.poi.xslf.usermodel.XSLFGroupShape;
import org.apache.poi.xslf.usermodel.XSLFPictureData;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSimpleShape;
import org.apache.poi.xslf.usermodel.XSLFTextRun;
import org.apache.poi.xslf.usermodel.XSLFTextShape;
import org.openxmlformats.schemas.presentationml.x2006.main.CTGroupShape;
import org.openxmlformats.schemas.presentationml.x2006.main.CTPicture;

/**
 * One table cell on a slide, drawn through the rendering context into its bounds: a structure as
 * its picture (grouped with its id text when it has one), anything else as a text box.
 */
class PowerPointTableCell implements IPowerPointCellComponents {

    private final XSLFShape _shape;

    PowerPointTableCell(IPowerPointRenderingContext context, ITableCell cell, Rectangle bounds) throws IOException {
        // Structure cells become a picture or a group. Every other type becomes a text box holding
        // its value's toString.
        _shape = cell.getData().getType() == DataType.Structure
                ? drawStructure(context, cell, bounds)
                : drawText(context.createTextBox(), cell.getData().getValue().toString(), cell.getFormat(), bounds);
    }

    /**
     * The picture takes the rendered image's size, with the structure's code in its descr so that
     * the reader finds it; an id is written small at its bottom right, as in Word.
     */
    private static XSLFShape drawStructure(IPowerPointRenderingContext context, ITableCell cell, Rectangle bounds) throws IOException {
        ISettings settings = cell.getParent().getSettings();
        MolConverter converter = new MolConverter((IMoleculeData) cell.getData().getValue(), settings,
                bounds.width, bounds.height);
        XSLFPictureData data = context.getDocument().addPicture(converter.getImageData(),
                ImageGenerationObjectStore.getPPTImageTypeFor(converter.getImageFormat()));
        Rectangle image = converter.getImageBounds();
        // Empty image bounds fall back to the cell bounds; otherwise the image's own size is
        // placed at the cell's corner.
        Rectangle anchor = image.isEmpty() ? bounds : new Rectangle(bounds.x, bounds.y, image.width, image.height);
        String id = cell.getData().getTag();
        XSLFShape shape;
        XSLFPictureShape picture;
        if (StringUtil.isNullOrEmpty(id)) {
            picture = context.createPicture(data);
            shape = picture;
        } else {
            XSLFGroupShape group = context.getSlide().createGroup();
            group.setAnchor(anchor);
            // An interior anchor equal to the anchor makes child coordinates match slide
            // coordinates, so the picture and the id can share the same anchor.
            group.setInteriorAnchor(anchor);
            picture = group.createPicture(data);
            CellFormat idFormat = new CellFormat();
            // It keeps the default format's font name, at 8 pt italic.
            idFormat.setFont(new Font(idFormat.getFont().getName(), Font.ITALIC, 8));
            idFormat.setForeColor(Color.BLUE);
            // Null colours give the id box no fill and no line.
            idFormat.setBackColor(null);
            idFormat.setLineColor(null);
            idFormat.setAlignment(FontAlignment.BottomRight);
            drawText(group.createTextBox(), id, idFormat, anchor);
            shape = group;
        }
        // The picture is anchored in both cases; inside the group this is in interior coordinates,
        // which equal slide coordinates here.
        picture.setAnchor(anchor);
        picture.setLineColor(cell.getFormat().getLineColor());
        ((CTPicture) picture.getXmlObject()).getNvPicPr().getCNvPr()
                .setDescr(CodeGenerator.generateCode(converter.getMoleculeData(), settings));
        return shape;
    }

    /**
     * The alignment code's bits 8, 16 and 32 pick left, center and right, its bits 1, 2 and 4 top,
     * middle and bottom; Default keeps the text box's own alignment.
     */
    private static XSLFShape drawText(XSLFTextShape box, String text, ICellFormat format, Rectangle bounds) {
        box.setAnchor(bounds);
        box.setFillColor(format.getBackColor());
        box.setLineColor(format.getLineColor());
        XSLFTextRun run = box.setText(text);
        Font font = format.getFont();
        run.setFontFamily(font.getName());
        run.setFontSize((double) font.getSize());
        run.setFontColor(format.getForeColor());
        // Bold or italic from either the font or the style turns that setting on.
        run.setBold(font.isBold() || format.getStyle().IsBold());
        run.setItalic(font.isItalic() || format.getStyle().IsItalic());
        run.setUnderlined(format.getStyle().IsUnderline());
        int code = format.getAlignment().getCode();
        if (code != 0) {
            // Example: code 18 (16 + 2) centres the text both ways. With no horizontal bit the
            // text goes right, and with no vertical bit it goes to the bottom. When several bits
            // are set, the first tested wins.
            run.getParagraph().setTextAlign((code & 8) != 0 ? TextAlign.LEFT : (code & 16) != 0 ? TextAlign.CENTER : TextAlign.RIGHT);
            box.setVerticalAlignment((code & 1) != 0 ? VerticalAlignment.TOP
                    : (code & 2) != 0 ? VerticalAlignment.MIDDLE : VerticalAlignment.BOTTOM);
        }
        return box;
    }

    private Rectangle2D getAnchor() {
        return _shape.getAnchor();
    }

    /**
     * A group moves as a whole: its children keep their place inside it.
     */
    private void setAnchor(Rectangle2D anchor) {
        // Groups and simple shapes set their anchors through different methods.
        if (_shape instanceof XSLFGroupShape) {
            ((XSLFGroupShape) _shape).setAnchor(anchor);
        } else {
            ((XSLFSimpleShape) _shape).setAnchor(anchor);
        }
    }

    @Override
    public Point getLocation() {
        // getBounds takes the smallest integer rectangle that encloses the anchor.
        return getAnchor().getBounds().getLocation();
    }

    @Override
    public void setLocation(Point location) {
        Rectangle2D anchor = getAnchor();
        setAnchor(new Rectangle2D.Double(location.x, location.y, anchor.getWidth(), anchor.getHeight()));
    }

    @Override
    public int getWidth() {
        // The width is rounded to the nearest whole point.
        return (int) Math.round(getAnchor().getWidth());
    }

    @Override
    public void setWidth(int width) {
        Rectangle2D anchor = getAnchor();
        setAnchor(new Rectangle2D.Double(anchor.getX(), anchor.getY(), width, anchor.getHeight()));
    }

    @Override
    public int getHeight() {
        return (int) Math.round(getAnchor().getHeight());
    }

    @Override
    public void setHeight(int height) {
        Rectangle2D anchor = getAnchor();
        setAnchor(new Rectangle2D.Double(anchor.getX(), anchor.getY(), anchor.getWidth(), height));
    }

    @Override
    public void LockAspectRatio() {
        if (_shape instanceof XSLFGroupShape) {
            CTGroupShape group = (CTGroupShape) _shape.getXmlObject();
            // Only the aspect is locked; position and size can still change.
            group.getNvGrpSpPr().getCNvGrpSpPr().addNewGrpSpLocks().setNoChangeAspect(true);
        } else if (_shape instanceof XSLFPictureShape) {
            CTPicture picture = (CTPicture) _shape.getXmlObject();
            (picture.getNvPicPr().getCNvPicPr().isSetPicLocks() ? picture.getNvPicPr().getCNvPicPr().getPicLocks()
                    : picture.getNvPicPr().getCNvPicPr().addNewPicLocks()).setNoChangeAspect(true);
        }
    }

    @Override
    public boolean hasStructure() {
        // Groups count as structures, just as pictures do.
        return !(_shape instanceof XSLFTextShape);
    }
}
