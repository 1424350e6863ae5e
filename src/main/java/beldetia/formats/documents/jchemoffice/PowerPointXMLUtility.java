/*
 * Reads and writes the size and position of a shape in PowerPoint slide XML through the DOM. Each
 * public method first climbs from the given node to the ancestor named by parentNodeName, passing
 * the sId constant as the third lookup argument. It then looks for a direct child of that
 * ancestor: ext and chExt for size, off for position, and xfrm for the transform node. When the
 * ancestor or the child is missing, setters do nothing and getters return fixed defaults instead
 * of failing.
 */
package beldetia.formats.documents.jchemoffice;

import java.awt.Dimension;
import java.awt.Point;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class PowerPointXMLUtility extends XmlUtility {
    /**
     * Passed as the third argument to every ancestor lookup in this class.
     */
    public static final String PPT_MAIN_NODE = "sId";
    public static final String SP_NODE = "sp";
    public static final String GRP_SP_NODE = "grpSp";
    public static final String GRP_SP_PR_NODE = "grpSpPr";
    public static final String EMBED_ATTRIBUTE = "embed";

    @Override
    public void setNodeSize(Node structureNode, String parentNodeName, int width, int height) throws Exception {
        // Both ext and chExt get the same width and height, so the child extent, when present,
        // stays equal to the outer extent after a resize.
        Node parentNode = findParentNodeWithName(structureNode, parentNodeName, PPT_MAIN_NODE);
        if (parentNode == null) {
            return;
        }

        Node extNode = findChildNodeWithName(parentNode, "ext");
        if (extNode != null) {
            NamedNodeMap attributes = extNode.getAttributes();
            replaceSizeInSizeNode(attributes, width, height);
        }

        Node chExtNode = findChildNodeWithName(parentNode, "chExt");
        if (chExtNode != null) {
            NamedNodeMap attributes = chExtNode.getAttributes();
            replaceSizeInSizeNode(attributes, width, height);
        }
    }

    @Override
    public Dimension getNodeSize(Node structureNode, String parentNodeName) throws Exception {
        Node parentNode = findParentNodeWithName(structureNode, parentNodeName, PPT_MAIN_NODE);
        if (parentNode == null) {
            // A missing ancestor or a missing ext child both yield 100 x 100. Only ext is read
            // here; chExt is ignored.
            return new Dimension(100, 100);
        }
        Node extNode = findChildNodeWithName(parentNode, "ext");
        if (extNode != null) {
            return getSizeFromSizeNode(extNode.getAttributes());
        }
        return new Dimension(100, 100);
    }

    @Override
    public Node getXfrmNode(Node node, String startNodeName) {
        Node startNode = findParentNodeWithName(node, startNodeName, PPT_MAIN_NODE);
        if (startNode == null) {
            return null;
        }

        return findChildNodeWithName(startNode, "xfrm");
    }

    @Override
    public Point getNodePosition(Node structureNode, String parentNodeName) throws Exception {
        Node parentNode = findParentNodeWithName(structureNode, parentNodeName, PPT_MAIN_NODE);
        if (parentNode == null) {
            // Position falls back to the origin (0, 0) when either lookup fails.
            return new Point(0, 0);
        }

        Node offNode = findChildNodeWithName(parentNode, "off");
        if (offNode != null) {
            return getPositionFromSizeNode(offNode.getAttributes());
        }

        return new Point(0, 0);
    }

    @Override
    public void setNodePosition(Node structureNode, String parentNodeName, int x, int y) throws Exception {
        Node parentNode = findParentNodeWithName(structureNode, parentNodeName, PPT_MAIN_NODE);
        if (parentNode == null) {
            return;
        }

        Node offNode = findChildNodeWithName(parentNode, "off");
        if (offNode != null) {
            replacePositionInSizeNode(offNode.getAttributes(), x, y);
        }
    }

    @Override
    public Node getStructureNode(Node node, String parentNodeName) throws Exception {
        throw new UnsupportedOperationException();
    }
}
