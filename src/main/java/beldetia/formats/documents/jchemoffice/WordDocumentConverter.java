package beldetia.formats.documents.jchemoffice;

import java.awt.Dimension;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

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
        // Cleared so a repeated run reports only its own failures.
        getExceptions().clear();
        XmlUtility xml = getDocument().getXMLUtility();
        // A picture carries its code in both docPr and cNvPr and is reached twice; this set
        // renders it once.
        Set<Node> converted = new HashSet<>();
        // The docPr and cNvPr nodes, in the body and in tables alike.
        NodeList nodes = xml.getStructureNodes(getDocument().getObject().getDocument().getDomNode());
        for (int i = 0; i < nodes.getLength(); i++) {
            // A picture in a group has its own image and size; any other picture is its drawing.
            Node pic = xml.findParentNodeWithName(nodes.item(i), WordXMLUtility.PIC_NODE, WordXMLUtility.DRAWING_NODE);
            String pictureName = pic != null && xml.findParentNodeWithName(pic, WordXMLUtility.WGP_NODE, WordXMLUtility.DRAWING_NODE) != null
                    ? WordXMLUtility.PIC_NODE : WordXMLUtility.DRAWING_NODE;
            // A failing picture is recorded and the rest are still converted; all failures surface
            // together afterwards.
            try {
                replaceStructure(xml, nodes.item(i), pictureName, converted);
            } catch (Exception ex) {
                getExceptions().addCause(ex);
            }
        }
        getExceptions().throwThemWhenNeed();
    }

    /**
     * Renders the structure whose code the node's descr holds, unless its picture is done already,
     * and writes the new code into each descr of the picture that held the old one.
     */
    private void replaceStructure(XmlUtility xml, Node node, String pictureName, Set<Node> converted) throws Exception {
        Node descr = node.getAttributes().getNamedItem(WordXMLUtility.DESCR_ATTRIBUTE);
        Node pictureNode = xml.findParentNodeWithName(node, pictureName, WordXMLUtility.WORD_MAIN_NODE);
        // Nodes without a code, or outside a picture of the chosen kind, are left alone.
        if (descr == null || StringUtil.isNullOrEmpty(descr.getNodeValue()) || pictureNode == null) {
            return;
        }
        String oldCode = descr.getNodeValue();
        CodeGenerator codeGenerator = new CodeGenerator(oldCode);
        // The code is checked first, so a picture is marked done only when it holds a BeldeTia
        // code.
        if (!codeGenerator.isBeldeTiaCode() || !converted.add(pictureNode)) {
            return;
        }
        Dimension size = xml.getNodeSize(node, pictureName);
        // Integer division of EMU by 9525 truncates, e.g. 952500 EMU gives 100 px.
        DocumentImages.DocumentImage image = createDocumentImage(codeGenerator, size.width / Units.EMU_PER_PIXEL, size.height / Units.EMU_PER_PIXEL);
        // Unless the size is kept, the extent follows the rendered image.
        if (!getConversionOption().getKeepSize()) {
            xml.setNodeSize(node, pictureName, Units.pixelToEMU(image.getWidth()), Units.pixelToEMU(image.getHeight()));
        }
        Node blip = xml.findChildNodeWithName(pictureNode, "blip");
        // The new image is sent under the blip's r:embed id, so the picture keeps its
        // relationship.
        image.sendToId(blip.getAttributes().getNamedItemNS(RELATIONSHIPS_NS, WordXMLUtility.EMBED).getNodeValue());
        NodeList codeNodes = xml.getStructureNodes(pictureNode);
        for (int i = 0; i < codeNodes.getLength(); i++) {
            Node codeNode = codeNodes.item(i).getAttributes().getNamedItem(WordXMLUtility.DESCR_ATTRIBUTE);
            // Only descr values equal to the old code are rewritten; other drawing properties in a
            // group keep theirs.
            if (codeNode != null && oldCode.equals(codeNode.getNodeValue())) {
                codeNode.setNodeValue(image.getNewCode());
            }
        }
    }
}
