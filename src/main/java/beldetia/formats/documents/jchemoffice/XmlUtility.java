package beldetia.formats.documents.jchemoffice;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Finds and edits the drawing nodes of an Office document's XML, by their local names.
 */
abstract class XmlUtility {

    public abstract Node getXfrmNode(Node node, String startNodeName);

    public abstract void setNodeSize(Node structureNode, String parentNodeName, int width, int height) throws Exception;

    public abstract Dimension getNodeSize(Node structureNode, String parentNodeName) throws Exception;

    public abstract void setNodePosition(Node structureNode, String parentNodeName, int x, int y) throws Exception;

    public abstract Point getNodePosition(Node structureNode, String parentNodeName) throws Exception;

    public abstract Node getStructureNode(Node node, String parentNodeName) throws Exception;

    /**
     * The first node below the given one (depth first) with the given local name, or null.
     */
    public Node findChildNodeWithName(Node node, String name) {
        // The start node itself is never matched; the first match in document order wins.
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (StringUtil.equals(child.getLocalName(), name)) {
                return child;
            }
            Node found = findChildNodeWithName(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The node itself or its nearest ancestor with the given local name; null when a node named
     * stopName comes first or none is found.
     */
    public Node findParentNodeWithName(Node node, String name, String stopName) {
        // The node itself is tested first, and name is tested before stopName, so a node carrying
        // name returns before it can stop the search.
        for (Node parent = node; parent != null; parent = parent.getParentNode()) {
            if (StringUtil.equals(parent.getLocalName(), name)) {
                return parent;
            }
            if (StringUtil.equals(parent.getLocalName(), stopName)) {
                return null;
            }
        }
        return null;
    }

    /**
     * The drawing property nodes (docPr and cNvPr) below the given node, whose descr holds a
     * structure's code.
     */
    public NodeList getStructureNodes(Node node) {
        List<Node> found = new ArrayList<>();
        collectStructureNodes(node, found);
        // A snapshot taken now, not a live list: later DOM changes are not reflected.
        return new NodeList() {
            @Override
            public Node item(int index) {
                return index < found.size() ? found.get(index) : null;
            }

            @Override
            public int getLength() {
                return found.size();
            }
        };
    }

    private void collectStructureNodes(Node node, List<Node> found) {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Nested matches are collected too, in document order; the start node is not included.
            if (StringUtil.equals(child.getLocalName(), "docPr") || StringUtil.equals(child.getLocalName(), "cNvPr")) {
                found.add(child);
            }
            collectStructureNodes(child, found);
        }
    }

    public Dimension getSizeFromSizeNode(NamedNodeMap attributes) {
        // Parsed as long, then narrowed; a value beyond int range throws ArithmeticException.
        return new Dimension(toIntExact(Long.parseLong(attributes.getNamedItem("cx").getNodeValue())),
                toIntExact(Long.parseLong(attributes.getNamedItem("cy").getNodeValue())));
    }

    public void replaceSizeInSizeNode(NamedNodeMap attributes, int width, int height) {
        attributes.getNamedItem("cx").setNodeValue(Integer.toString(width));
        attributes.getNamedItem("cy").setNodeValue(Integer.toString(height));
    }

    public Point getPositionFromSizeNode(NamedNodeMap attributes) {
        return new Point(toIntExact(Long.parseLong(attributes.getNamedItem("x").getNodeValue())),
                toIntExact(Long.parseLong(attributes.getNamedItem("y").getNodeValue())));
    }

    public void replacePositionInSizeNode(NamedNodeMap attributes, int x, int y) {
        attributes.getNamedItem("x").setNodeValue(Integer.toString(x));
        attributes.getNamedItem("y").setNodeValue(Integer.toString(y));
    }

    public int toIntExact(long value) {
        return Math.toIntExact(value);
    }

    public int toIntExact(double value) {
        // Math.round rounds half up (2.5 gives 3, -2.5 gives -2) and NaN gives 0 before the exact
        // narrowing.
        return toIntExact(Math.round(value));
    }
}
