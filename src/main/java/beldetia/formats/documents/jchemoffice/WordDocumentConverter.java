package beldetia.formats.documents.jchemoffice;

import java.awt.Dimension;
import java.io.IOException;

import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Renders every structure picture of a Word document anew with the given settings.
 */
class WordDocumentConverter extends DocumentConverterBase<XWPFDocument> {

    static final String RELATIONSHIPS_NS = "http://schemas.openxmlformats.org/officeDocument/2006/relationships";

    WordDocumentConverter(String filePath) throws IOException {
        super(filePath);
    }

    @Override
    protected ConverterDocumentResource<XWPFDocument> loadDocument() throws IOException {
        return new ConverterDocumentResource<>(new XWPFDocument(getInputStream()), new WordXMLUtility(), new DocumentImages(DocumentType.Word));
    }

    @Override
    protected void findAndReplaceStructures() throws Exception {
        getExceptions().clear();
        XmlUtility xml = getDocument().getXMLUtility();
        // The cNvPr nodes of the pictures, in the body and in tables alike.
        NodeList nodes = xml.getStructureNodes(getDocument().getObject().getDocument().getDomNode());
        for (int i = 0; i < nodes.getLength(); i++) {
            Node pic = xml.findParentNodeWithName(nodes.item(i), WordXMLUtility.PIC_NODE, WordXMLUtility.DRAWING_NODE);
            if (pic != null) {
                try {
                    replaceStructure(xml, nodes.item(i), pic);
                } catch (Exception ex) {
                    getExceptions().addCause(ex);
                }
            }
        }
        getExceptions().throwThemWhenNeed();
    }

    private void replaceStructure(XmlUtility xml, Node cNvPr, Node pic) throws Exception {
        Node descr = cNvPr.getAttributes().getNamedItem(WordXMLUtility.DESCR_ATTRIBUTE);
        if (descr == null || StringUtil.isNullOrEmpty(descr.getNodeValue())) {
            return;
        }
        String oldCode = descr.getNodeValue();
        CodeGenerator codeGenerator = new CodeGenerator(oldCode);
        if (!codeGenerator.isBeldeTiaCode()) {
            return;
        }
        // A picture in a group has a size of its own; any other is as large as its drawing.
        String sizeNode = xml.findParentNodeWithName(pic, WordXMLUtility.WGP_NODE, WordXMLUtility.DRAWING_NODE) == null
                ? WordXMLUtility.DRAWING_NODE : WordXMLUtility.PIC_NODE;
        Dimension size = xml.getNodeSize(cNvPr, sizeNode);
        DocumentImages.DocumentImage image = createDocumentImage(codeGenerator, size.width / Units.EMU_PER_PIXEL, size.height / Units.EMU_PER_PIXEL);
        if (!getConversionOption().getKeepSize()) {
            xml.setNodeSize(cNvPr, sizeNode, Units.pixelToEMU(image.getWidth()), Units.pixelToEMU(image.getHeight()));
        }
        Node blip = xml.findChildNodeWithName(pic, "blip");
        image.sendToId(blip.getAttributes().getNamedItemNS(RELATIONSHIPS_NS, WordXMLUtility.EMBED).getNodeValue());
        // The drawing's docPr holds the same code as the picture.
        NodeList codeNodes = xml.getStructureNodes(xml.findParentNodeWithName(pic, WordXMLUtility.DRAWING_NODE, WordXMLUtility.WORD_MAIN_NODE));
        for (int i = 0; i < codeNodes.getLength(); i++) {
            Node codeNode = codeNodes.item(i).getAttributes().getNamedItem(WordXMLUtility.DESCR_ATTRIBUTE);
            if (codeNode != null && oldCode.equals(codeNode.getNodeValue())) {
                codeNode.setNodeValue(image.getNewCode());
            }
        }
    }
}
