/*
 * Locates and edits the size and position of drawings in a Word document's XML. Each lookup climbs
 * from a given node to an ancestor with the requested name, never past the document element, then
 * reads or writes the child elements that carry extents and offsets. getStructureNode finds a
 * drawing's xfrm element, and the size and position methods fall back to fixed defaults or do
 * nothing when an element is absent.
 */
package beldetia.formats.documents.jchemoffice;

import java.awt.Dimension;
import java.awt.Point;
import java.io.IOException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class WordXMLUtility extends XmlUtility {

    /**
     * Local names of WordprocessingML and DrawingML elements and attributes searched for in the
     * XML; document is the root at which upward searches stop.
     */
    public final static String WORD_MAIN_NODE = "document";
    public final static String DRAWING_NODE = "drawing";
    public final static String DOCPR_NODE = "docPr";
    public final static String DESCR_ATTRIBUTE = "descr";
    public final static String WGP_NODE = "wgp";
    public final static String PIC_NODE = "pic";
    public final static String CNVPR_NODE = "cNvPr";
    public final static String EMBED = "embed";
    public final static String WSP_NODE = "wsp";
    public final static String GRP_NODE = "grpSpPr";
    public final static String OBJECT_NODE = "object";
    public final static String OLE_OBJECT_NODE = "OLEObject";
    public final static String IMAGE_DATA_NODE = "imagedata";
    public final static String PICT_NODE = "pict";

    @Override
    public Node getXfrmNode(Node node, String startNodeName) {
        Node startNode = findParentNodeWithName(node, startNodeName, WORD_MAIN_NODE);
        if (startNode == null)
            return null;

        return findChildNodeWithName(startNode, "xfrm");
    }

    /**
     * Writes the same width and height into each size element found: the extent element, the
     * group's child extent chExt and the xfrm's ext. Any of them may be missing and is then
     * skipped, and a missing parent makes the call do nothing.
     */
    @Override
    public void setNodeSize(Node structureNode, String parentNodeName, int width, int height) throws Exception {
        Node parentNode = findParentNodeWithName(structureNode, parentNodeName, WORD_MAIN_NODE);
        if (parentNode == null)
            return;

        Node extentNode = findChildNodeWithName(parentNode, "extent");
        if (extentNode != null) {
            NamedNodeMap attributes = extentNode.getAttributes();
            replaceSizeInSizeNode(attributes, width, height);
        }

        Node chExtNode = findChildNodeWithName(parentNode, "chExt");
        if (chExtNode != null) {
            NamedNodeMap attributes = chExtNode.getAttributes();
            replaceSizeInSizeNode(attributes, width, height);
        }

        Node extNode = findExtNode(parentNode);
        if (extNode != null) {
            NamedNodeMap attributes = extNode.getAttributes();
            replaceSizeInSizeNode(attributes, width, height);
        }
    }

    /**
     * Prefers the xfrm's ext over the extent element and returns 100 by 100 when neither, or the
     * parent itself, is found.
     */
    @Override
    public Dimension getNodeSize(Node structureNode, String parentNodeName) throws Exception {
        Node parentNode = findParentNodeWithName(structureNode, parentNodeName, WORD_MAIN_NODE);
        if (parentNode == null)
            return new Dimension(100, 100);

        Node extNode = findExtNode(parentNode);
        if (extNode != null)
            return getSizeFromSizeNode(extNode.getAttributes());

        Node extentNode = findChildNodeWithName(parentNode, "extent");
        if (extentNode != null)
            return getSizeFromSizeNode(extentNode.getAttributes());

        return new Dimension(100, 100);
    }

    /**
     * Only the off element's coordinates change; without a parent or off element nothing happens.
     */
    @Override
    public void setNodePosition(Node structureNode, String parentNodeName, int x, int y) throws Exception {

        Node parentNode = findParentNodeWithName(structureNode, parentNodeName, WORD_MAIN_NODE);
        if (parentNode == null)
            return;
        Node offNode = findChildNodeWithName(parentNode, "off");
        if (offNode != null) {
            NamedNodeMap attributes = offNode.getAttributes();
            replacePositionInSizeNode(attributes, x, y);
        }
    }

    /**
     * Returns the origin 0,0 when the parent or its off element is missing.
     */
    @Override
    public Point getNodePosition(Node structureNode, String parentNodeName) throws Exception {
        Node parentNode = findParentNodeWithName(structureNode, parentNodeName, WORD_MAIN_NODE);
        if (parentNode == null)
            return new Point(0, 0);

        Node offNode = findChildNodeWithName(parentNode, "off");
        if (offNode != null)
            return getPositionFromSizeNode(offNode.getAttributes());


        return new Point(0, 0);
    }

    @Override
    public Node getStructureNode(Node node, String parentNodeName) throws Exception {
        // The search goes up to the drawing, down to parentNodeName, then to its xfrm; each missing
        // step throws with the node name.
        Node parent = findParentNodeWithName(node, DRAWING_NODE, WORD_MAIN_NODE);

        if (parent == null)
            throw new IOException("Unable to find parent node: " + DRAWING_NODE);

        parent = findChildNodeWithName(parent, parentNodeName);
        if (parent == null)
            throw new IOException("Unable to find parent node: " + parentNodeName);

        parent = getXfrmNode(parent, parentNodeName);
        if (parent == null)
            throw new IOException("Unable to find parent node: xfrm");

        return parent;
    }

    /**
     * The ext node of the parent's xfrm: extension lists (extLst) hold ext nodes of their own.
     */
    private Node findExtNode(Node parentNode) {
        // A parent that already is the xfrm element is used directly, otherwise its xfrm is looked
        // up first, so ext is only ever taken from an xfrm.
        Node xfrmNode = StringUtil.equals(parentNode.getLocalName(), "xfrm") ? parentNode : findChildNodeWithName(parentNode, "xfrm");
        return xfrmNode == null ? null : findChildNodeWithName(xfrmNode, "ext");
    }
}
