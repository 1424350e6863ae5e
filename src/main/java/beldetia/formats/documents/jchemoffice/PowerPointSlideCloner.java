package beldetia.formats.documents.jchemoffice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackagePartName;
import org.apache.poi.openxml4j.opc.PackagingURIHelper;
import org.apache.poi.openxml4j.opc.TargetMode;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.presentationml.x2006.main.CTPicture;
import org.openxmlformats.schemas.presentationml.x2006.main.CTTagsData;

/**
 * Copies slides of a presentation file; close saves the file.
 */
class PowerPointSlideCloner {

    private final File _file;
    private final XMLSlideShow _show;

    PowerPointSlideCloner(File file) throws IOException {
        _file = file;
        try (InputStream stream = new FileInputStream(file)) {
            // The stream can be closed once the show has been parsed into memory.
            _show = new XMLSlideShow(stream);
        }
    }

    /**
     * Appends a copy of the slide. Each tagged shape of the copy, pictures included, gets its own
     * copy of the tags part, so the copies' tags change on their own; the slide's own tags are not
     * copied.
     */
    XSLFSlide clone(int index) throws Exception {
        XSLFSlide source = _show.getSlides().get(index);
        // The copy is appended at the end of the show, on the source's layout.
        XSLFSlide copy = _show.createSlide(source.getSlideLayout());
        copy.importContent(source);
        // POI drops the tags of a copied picture; the copy takes them over from the source picture.
        for (int shapeIndex = 0; shapeIndex < copy.getShapes().size(); shapeIndex++) {
            if (copy.getShapes().get(shapeIndex) instanceof XSLFPictureShape) {
                ((CTPicture) copy.getShapes().get(shapeIndex).getXmlObject()).getNvPicPr()
                        .setNvPr(((CTPicture) source.getShapes().get(shapeIndex).getXmlObject()).getNvPicPr().getNvPr());
            }
        }

        OPCPackage pkg = _show.getPackage();
        PackagePart sourcePart = source.getPackagePart();
        // Each p:tags in the copy still carries the source's relationship id, so that id is
        // resolved against the source part.
        for (XmlObject found : copy.getXmlObject().selectPath(
                "declare namespace p='http://schemas.openxmlformats.org/presentationml/2006/main' .//p:tags")) {
            CTTagsData tags = (CTTagsData) found;
            PackagePart from = sourcePart.getRelatedPart(sourcePart.getRelationship(tags.getId()));
            PackagePartName name = PackagingURIHelper.createPartName(
                    "/ppt/tags/tag" + pkg.getUnusedPartIndex("/ppt/tags/tag#.xml") + ".xml");
            PackagePart to = pkg.createPart(name, from.getContentType());
            try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
                in.transferTo(out);
            }
            // The copy's own relationship id replaces the source's id in the tag reference.
            tags.setId(copy.getPackagePart().addRelationship(name, TargetMode.INTERNAL,
                    TagHandlerUtility.TAGS_RELATION).getId());
        }
        return copy;
    }

    void clone(int index, int position) throws Exception {
        // The copy is first appended at the end, then moved to the zero-based position.
        _show.setSlideOrder(clone(index), position);
    }

    void close() throws IOException {
        try (OutputStream stream = new FileOutputStream(_file)) {
            // The show is written back over the file it was read from, and only then closed.
            _show.write(stream);
        }
        _show.close();
    }
}
