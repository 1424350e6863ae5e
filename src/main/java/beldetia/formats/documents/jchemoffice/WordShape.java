/*
 * Wraps one drawing node of a Word document as an IDocumentShape. Alternate text is kept in the
 * shape node's descr attribute. Text goes to the txbxContent near the frame. Pictures are set by
 * swapping the frame's fill elements for a blipFill that points to a relationship id. getFrameNode
 * finds the frame from the structure node the XML utility returns for "graphic", and picks the pic
 * element when there is one. Most failures are swallowed, so getText gives "" and setText does
 * nothing.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.common.util.ArgumentException;

import java.awt.Dimension;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class WordShape implements IDocumentShape
{

    private final Node _shape;
    private final WriterDocumentResource<XWPFDocument> _document;
    
    WordShape(Node node, WriterDocumentResource<XWPFDocument> document) throws ArgumentException {
        // A null node is rejected at once, because every other method reads from it.
        if (node == null) {
            throw new ArgumentException("Node is a required parameter for initializing WordSahpe wrppaer object.");
        }
        _shape = node;
        _document = document;
    }

    @Override
    public String getText(){
        // Text is read from the txbxContent under the frame's parent, where setText writes it; a
        // shape without one gives "".
        try
        {
            Node root = getFrameNode().getParentNode();
            return new WordRange(_document.getXMLUtility().findChildNodeWithName(root, "txbxContent"), _document).getText();
        } catch (Exception e) {
        }
        return "";        
    }
    
    @Override
    public void setText(String text) {
        try
        {
            // Errors such as a missing frame or text box are caught and ignored, so the text may
            // stay unchanged.
            Node root = getFrameNode().getParentNode();
            WordRange r = new WordRange(_document.getXMLUtility().findChildNodeWithName(root, "txbxContent"), _document);
            r.setText(text);
        } catch (Exception e) {
        }
    }

    /**
     * Scans the shape node's attributes by local name, so any namespace prefix matches; returns
     * null when there is no descr attribute.
     */
    private Node getDescAttribute(){
        NamedNodeMap attributes = getShapeNode().getAttributes();
        for (int index = 0; index < attributes.getLength(); index++) {
            Node descrAttribute = attributes.item(index);
            if (WordXMLUtility.DESCR_ATTRIBUTE.equals(descrAttribute.getLocalName())) {
                return descrAttribute;
            }
        }
        return null;        
    }
    
    @Override
    public String getAlternateText() {
        String desc = "";
        Node descrAttribute = getDescAttribute();
        if(descrAttribute != null){
            desc = descrAttribute.getNodeValue();
        }
        return desc;
    }
    
    @Override
    public void setAlternateText(String code) {
        // When the shape has no descr attribute none is created, and the call does nothing.
        Node descrAttribute = getDescAttribute();
        if(descrAttribute != null){
            descrAttribute.setNodeValue(code);
        }
    }

    Node getShapeNode() {
        return _shape;
    }

    @Override
    public Dimension getSize(XmlUtility utility) throws Exception {
        // The graphic node comes from the utility passed in, but its size is read from the xfrm
        // with this document's own XML utility.
        return _document.getXMLUtility().getNodeSize(utility.getStructureNode(getShapeNode(), "graphic"), "xfrm");
    }

    @Override
    public void addPicture(String id) throws Exception {
        
        Node parentToAddBlipFill = getFrameNode();
        // No frame means no picture is added.
        if(parentToAddBlipFill == null){
            return;
        }
        // Old fills are removed before the new blipFill is added, so the frame keeps exactly one
        // fill from this call.
        ClearFills(parentToAddBlipFill);
        addBlipFillToParent(parentToAddBlipFill, id);
    }

    @Override
    public boolean selectByValidation() {
        // Only a node whose local name is the docPr node name counts as a selectable shape.
        return WordXMLUtility.DOCPR_NODE.equals(_shape.getLocalName());
    }
 
    private static boolean isPicture(Node parent) {
        return WordXMLUtility.PIC_NODE.equals(parent.getLocalName());
    }
    
    private Node getFrameNode() throws Exception{
        // For a picture the grandparent of the xfrm is the pic element and is used; otherwise
        // the xfrm's parent is used.
        Node xfrmNode = _document.getXMLUtility().getStructureNode(getShapeNode(), "graphic");
        // Two levels above the xfrm is where the pic element would be for a picture.
        Node parent = xfrmNode.getParentNode().getParentNode();
        if(isPicture(parent)){
            return parent;
        }
        
        return xfrmNode.getParentNode();
    }

    private void ClearFills(Node parent) {
        NodeList children = parent.getChildNodes();
        // Removing a child shifts the live NodeList, so the index steps back to read the node
        // that moved into its place.
        for (int index = 0; index < children.getLength(); index++) {
            Node child = children.item(index);
            if (child == null) {
                continue;
            }
            // getLocalName is null for non-namespace nodes such as text, which are kept.
            if (child.getLocalName() != null && child.getLocalName().endsWith("Fill")) {
                parent.removeChild(child);
                --index;
            }
        }
    }

    /**
     * Builds blipFill > blip with r:embed set to the id, plus stretch > fillRect. The outer
     * element is pic:blipFill inside a pic element and a:blipFill anywhere else.
     */
    private void addBlipFillToParent(Node parent, String id) throws Exception {
        Document doc = parent.getOwnerDocument();
        boolean isPictureNode = isPicture(parent);
        Element blipFill = isPictureNode
                ? doc.createElementNS("http://schemas.openxmlformats.org/drawingml/2006/picture", "pic:blipFill")
                : doc.createElementNS("http://schemas.openxmlformats.org/drawingml/2006/main", "a:blipFill");
        Element blip = doc.createElementNS("http://schemas.openxmlformats.org/drawingml/2006/main", "a:blip");
        blipFill.appendChild(blip);

        Attr embed = doc.createAttributeNS(WordDocumentConverter.RELATIONSHIPS_NS, "r:embed");
        embed.setValue(id);
        blip.getAttributes().setNamedItem(embed);

        Element stretch = doc.createElementNS("http://schemas.openxmlformats.org/drawingml/2006/main", "a:stretch");
        blipFill.appendChild(stretch);

        Element fill = doc.createElementNS("http://schemas.openxmlformats.org/drawingml/2006/main", "a:fillRect");
        stretch.appendChild(fill);

        // A pic:blipFill goes before the element containing the xfrm; other fills follow prstGeom,

        // or are appended when there is none.
        if (isPictureNode) {
            parent.insertBefore(blipFill, _document.getXMLUtility().getStructureNode(parent, "graphic").getParentNode());
        } else {
            insertAfterGeom(parent, blipFill);
        }
    }

    /**
     * Puts the fill right after prstGeom, or at the end when prstGeom is missing or is the last
     * child.
     */
    private void insertAfterGeom(Node parent, Element blipFill) {
        Node geom = _document.getXMLUtility().findChildNodeWithName(parent, "prstGeom");
        if (geom == null) {
            parent.appendChild(blipFill);
        } else {
            Node sibling = geom.getNextSibling();
            if (sibling != null) {
                parent.insertBefore(blipFill, sibling);
            } else {
                parent.appendChild(blipFill);
            }
        }
    }
}
