/*
 * Wraps one node of a Word document's XML DOM so that text can be read and replaced there, or
 * files embedded there. Plain text goes into the node's w:t child. Text that starts as RTF is
 * written as a new package part instead, linked by an aFChunk relationship and an altChunk element
 * placed before the enclosing paragraph, after which the range node is removed. Embedded bytes are
 * also stored in the document resource's resources map under the part name.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.OutputStream;
import java.io.StringWriter;
import java.util.UUID;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackagePartName;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.openxml4j.opc.PackagingURIHelper;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class WordRange {

    private final Node _rangeNode;
    private final WriterDocumentResource<XWPFDocument> _doc;
    WordRange(Node rangeNode, WriterDocumentResource<XWPFDocument> doc){
        _rangeNode=rangeNode;
        _doc = doc;
    }
    
    /**
     * True when the XML utility finds at least one structure node under this range.
     */
    boolean hasDrawing() throws Exception {
        return _doc.getXMLUtility().getStructureNodes(_rangeNode).getLength() > 0;
    }
    
    /**
     * Serializes the node with a default JAXP transformer and keeps the text after the first "?>",
     * which drops the XML declaration. If the transform fails, the node's text content is
     * returned.
     */
    String getNodeString(Node node){
        try
        {
            StringWriter writer = new StringWriter();
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(new DOMSource(node), new StreamResult(writer));        
            String output = writer.toString();
            return output.substring(output.indexOf("?>") + 2);
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        return node.getTextContent();
    }

    /**
     * Returns the first child's value of the node named t found under the range, or "" when there
     * is no t node or it is empty.
     */
    String getText() {
        Node textNode = _doc.getXMLUtility().findChildNodeWithName(_rangeNode, "t");
        if (textNode != null) {
            Node value = textNode.getFirstChild();
            if(value != null){
                return value.getNodeValue();
            }
        }
        return "";
    }

    boolean setText(String text) {

        // RTF content is embedded as its own part, and the range node is deleted only when that
        // embedding succeeded; plain text takes the path below.
        String richText = getRichTextContent(text);
        if (!richText.isEmpty()) {
            boolean returnValue = embedRTF(richText);
            if (returnValue) {
                delete();
            }
            return returnValue;
        }

        Node textNode = _doc.getXMLUtility().findChildNodeWithName(_rangeNode, "t");
        if (textNode == null) {
            return false;
        }
        Node value = textNode.getFirstChild();
        // An empty t element has no text child, so one is created rather than set.
        if (value != null) {
            value.setNodeValue(text);
        } else {
            Node valueNode = _rangeNode.getOwnerDocument().createTextNode(text);
            textNode.appendChild(valueNode);
        }

        // Success means the value read back through getText equals the given text.
        return getText().equals(text);
    }

    /**
     * Always appends a new w:t element holding the text; existing text is kept.
     */
    void addText(String text) {
        //W, P, R, T
        Element textNode = _rangeNode.getOwnerDocument().createElementNS(
                "http://schemas.openxmlformats.org/wordprocessingml/2006/main", "t");
        textNode.setPrefix("w");
        Node valueNode = _rangeNode.getOwnerDocument().createTextNode(text);
        textNode.appendChild(valueNode);
        _rangeNode.appendChild(textNode);
    }
    
    boolean embedRTF(String text){
        try
        {
            return addEmbedding(text.getBytes(), ".rtf", "rtf");
        }
        catch (Exception ex){
            return false;
        }
    }
    
    boolean embedDocument(byte[] document){
        try
        {
            return addEmbedding(document, ".docx", "vnd.openxmlformats-officedocument.wordprocessingml.document");
        }
        catch (Exception ex){
            return false;
        }
    }

    /**
     * Each call makes a part with a random UUID name under /word/, so repeated embeds never share
     * a name; for example ".rtf" with "rtf" gives "/word/<uuid>.rtf" with content type
     * "application/rtf".
     */
    private boolean addEmbedding(byte [] data, String extension, String mimeType) throws Exception {
        OPCPackage opcPackage = _doc.getObject().getPackage();
        String initName = "/word/" + UUID.randomUUID() + extension;
        PackagePartName partName = PackagingURIHelper.createPartName(initName);
        PackagePart part = opcPackage.createPart(partName, "application/"+mimeType);
        try(OutputStream outputStream = part.getOutputStream()) {
            outputStream.write(data);
            outputStream.flush();
        } finally{
            // The part is closed after its stream, even if writing fails.
            part.close();
        }

        PackageRelationship packageRelationship = PackageRelationshipUtil.create(_doc.getObject(), part, partName, 
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/aFChunk");

        // The resources key is the part name without its leading slash, such as "word/<uuid>.rtf".
        _doc.getResources().put(initName.substring(1), data);

        Element altChunk = _rangeNode.getOwnerDocument().createElementNS(
                "http://schemas.openxmlformats.org/wordprocessingml/2006/main", "w:altChunk");
        altChunk.setAttributeNS(WordDocumentConverter.RELATIONSHIPS_NS, "r:id", packageRelationship.getId());
        
        // The altChunk goes before the nearest enclosing w:p. With no paragraph ancestor, false is
        // returned after the part and relationship have already been created.
        Node paragraphNode = getFirstParagraphNode(_rangeNode);
        if (paragraphNode != null) {
            paragraphNode.getParentNode().insertBefore(altChunk, paragraphNode);
            return true;
        }
        return false;
    }

    /**
     * Walks up the ancestors, the node included, until one has the local name "p"; returns null
     * when it reaches the top without one.
     */
    private Node getFirstParagraphNode(Node textNode) {
        Node testParagraphNode = textNode;
        while (testParagraphNode != null && !"p".equals(testParagraphNode.getLocalName())) {
            testParagraphNode = testParagraphNode.getParentNode();
        }
        return testParagraphNode;
    }

    NodeList getStructureNodes() throws Exception {
        return _doc.getXMLUtility().getStructureNodes(_rangeNode);
    }

    void delete() {
        _rangeNode.getParentNode().removeChild(_rangeNode);
    }
    
    /**
     * "{\\rtf" is the literal backslash form and is returned unchanged. "{\rtf" starts with a
     * carriage-return character that a Java escape made, so that form is escaped back first. Any
     * other content, or null, gives "", which means it is not RTF.
     */
    private String getRichTextContent(String content){
        String RTF_INIT =  "{\\rtf";
        String RTF_INIT2 = "{\rtf";
        if (content == null){
            return "";
        }
        if (content.startsWith(RTF_INIT)){
            return content;
        }
        if (content.startsWith(RTF_INIT2)){
            return reEscape(content);
        }
        return "";
    }

    /**
     * Turns the control characters a Java string escape would create back into their backslash
     * forms, and also escapes single and double quotes.
     */
    private String reEscape(String content) {
        content = content.replace("\t", "\\t");
        content = content.replace("\b", "\\b");
        content = content.replace("\n", "\\n");
        content = content.replace("\r", "\\r");
        content = content.replace("\f", "\\f");
        content = content.replace("'", "\\'");
        content = content.replace("\"", "\\\"");
        return content;        
    }
}
