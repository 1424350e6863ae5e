package beldetia.formats.documents.jchemoffice;

import beldetia.struc.Molecule;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Replaces the preview picture of each embedded OLE object that holds a structure with the
 * rendered structure.
 */
class WordDocumentOleConverter extends DocumentOleConverterBase<XWPFDocument> {

    private static final String WORD_NS = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";

    WordDocumentOleConverter(String filePath, SupportedOLETypes oleTypes) throws IOException {
        super(filePath, oleTypes);
    }

    @Override
    protected ConverterDocumentResource<XWPFDocument> loadDocument() throws IOException {
        return new ConverterDocumentResource<>(new XWPFDocument(getInputStream()), new WordXMLUtility(), new DocumentImages(DocumentType.Word));
    }

    @Override
    protected void findAndReplaceStructures() throws Exception {
        getExceptions().clear();
        XWPFDocument document = getDocument().getObject();
        // Only the main document part is searched; headers and footers are separate parts.
        NodeList objects = ((Element) document.getDocument().getDomNode()).getElementsByTagNameNS(WORD_NS, WordXMLUtility.OBJECT_NODE);
        for (int i = 0; i < objects.getLength(); i++) {
            try {
                replaceObjectImage(document, objects.item(i));
            } catch (Exception ex) {
                getExceptions().addCause(ex);
            }
        }
        getExceptions().throwThemWhenNeed();
    }

    private void replaceObjectImage(XWPFDocument document, org.w3c.dom.Node object) throws Exception {
        XmlUtility xml = getDocument().getXMLUtility();
        Element oleObject = (Element) xml.findChildNodeWithName(object, WordXMLUtility.OLE_OBJECT_NODE);
        Element imageData = (Element) xml.findChildNodeWithName(object, WordXMLUtility.IMAGE_DATA_NODE);
        // Objects lacking either the OLE object or the preview are skipped.
        if (oleObject == null || imageData == null) {
            return;
        }
        PackagePart part = document.getPackagePart().getRelatedPart(
                document.getPackagePart().getRelationship(oleObject.getAttributeNS(WordDocumentConverter.RELATIONSHIPS_NS, "id")));
        Molecule molecule;
        try (InputStream stream = part.getInputStream()) {
            molecule = getConverter().convert(stream.readAllBytes());
        }
        // Null means the embedded data gave no structure; the object is left as it is.
        if (molecule == null) {
            return;
        }
        // The preview's shape is sized in points by its style, e.g. "width:75pt;height:60pt".
        Element shape = (Element) imageData.getParentNode();
        String style = shape.getAttribute("style");
        // Points become pixels at 96/72, e.g. 75pt x 60pt gives 100 x 80 px; a missing size reads
        // as 0.
        MolConverter converter = getMolConverter(new MoleculeData(molecule), Units.pointsToPixel(stylePoints(style, "width")),
                Units.pointsToPixel(stylePoints(style, "height")));
        // The qualified name "r:id" in the relationships namespace sets the attribute with local
        // name id.
        imageData.setAttributeNS(WordDocumentConverter.RELATIONSHIPS_NS, "r:id", document.addPictureData(converter.getImageData(),
                ImageGenerationObjectStore.getWordImageTypeFor(converter.getImageFormat())));
        if (!getConversionOption().getKeepSize()) {
            // The lookbehind keeps names such as "max-width" from matching. Each value runs to the
            // next semicolon, e.g. 100 px is written as "width:75.0pt".
            shape.setAttribute("style", style.replaceAll("(?<![\\w-])width:[^;]*", "width:" + Units.pixelToPoints(converter.getImageBounds().width) + "pt")
                    .replaceAll("(?<![\\w-])height:[^;]*", "height:" + Units.pixelToPoints(converter.getImageBounds().height) + "pt"));
        }
    }

    private static double stylePoints(String style, String name) {
        // Only point values are read; other units or a missing property give 0.
        Matcher matcher = Pattern.compile("(?<![\\w-])" + name + ":\\s*([\\d.]+)pt").matcher(style);
        return matcher.find() ? Double.parseDouble(matcher.group(1)) : 0;
    }
}
