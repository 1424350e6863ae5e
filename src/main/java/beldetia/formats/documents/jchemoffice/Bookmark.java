package beldetia.formats.documents.jchemoffice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A named bookmark of a Word document: its start element and the document holding it.
 */
class Bookmark {
    /**
     * Namespace used to read the id attribute of bookmarkEnd.
     */
    private static final String WORD_NAMESPACE = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
    private final CTBookmark _ctBookmark;
    private final WriterDocumentResource<XWPFDocument> _document;

    Bookmark(CTBookmark ctBookmark, WriterDocumentResource<XWPFDocument> document) {
        _ctBookmark = ctBookmark;
        _document = document;
    }

    /**
     * The body paragraph holding the bookmark start; null when the start is not inside one.
     */
    XWPFParagraph getParagraph() throws IOException {
        XmlObject parent;
        try (XmlCursor cursor = _ctBookmark.newCursor()) {
            cursor.toParent();
            parent = cursor.getObject();
        }
        return parent instanceof CTP ? _document.getObject().getParagraph((CTP) parent) : null;
    }

    /**
     * A WordRange for each run between the bookmark's start and end, in document order.
     */
    List<WordRange> getRanges() {
        List<WordRange> ranges = new ArrayList<>();
        for (Node node : getContent()) {
            addRuns(node, ranges);
        }
        return ranges;
    }

    private void addRuns(Node node, List<WordRange> ranges) {
        // Matched by local name alone. A run is taken whole, so nothing inside it is searched
        // further.
        if ("r".equals(node.getLocalName())) {
            ranges.add(new WordRange(node, _document));
            return;
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            addRuns(child, ranges);
        }
    }

    /**
     * Removes the bookmark's start and end marks; the content stays.
     */
    void delete() {
        // The end must be removed first. getEnd searches forward from the start, and once the
        // start is detached that search cannot find the end.
        remove(getEnd());
        remove(_ctBookmark.getDomNode());
    }

    /**
     * Removes the bookmark with everything between its marks.
     */
    void deleteContent() {
        // The start is still in place here, so delete() below can still find the end.
        for (Node node : getContent()) {
            remove(node);
        }
        delete();
    }

    /**
     * Removes everything in the body outside the bookmark; property elements (pPr, tblGrid,
     * sectPr, ...) of the enclosing elements stay.
     */
    void deleteExceptContent() {
        // Walks up from each mark to the body, clearing siblings before the start and after the
        // end at every level.
        removeOutside(_ctBookmark.getDomNode(), true);
        removeOutside(getEnd(), false);
    }

    void rename(String newName) {
        _ctBookmark.setName(newName);
    }

    private static void removeOutside(Node node, boolean before) {
        // The loop stops at body itself, so the body's own children are cleared from the level
        // just below it.
        for (; node != null && !"body".equals(node.getLocalName()); node = node.getParentNode()) {
            Node sibling = before ? node.getPreviousSibling() : node.getNextSibling();
            while (sibling != null) {
                // The next sibling is taken before the removal, which detaches the current one.
                Node next = before ? sibling.getPreviousSibling() : sibling.getNextSibling();
                String name = sibling.getLocalName();
                // Text nodes have no local name and are removed. Elements ending in Pr or Grid
                // (pPr, rPr, sectPr, tblGrid) are kept.
                if (name == null || !(name.endsWith("Pr") || name.endsWith("Grid"))) {
                    remove(sibling);
                }
                sibling = next;
            }
        }
    }

    private static void remove(Node node) {
        if (node != null) {
            node.getParentNode().removeChild(node);
        }
    }

    /**
     * The bookmarkEnd with the start's id that follows the start; null when there is none.
     */
    private Node getEnd() {
        // The id is compared as text with the end's attribute value.
        String id = _ctBookmark.getId().toString();
        // Depth-first walk in document order, going into children first. An end lying before the
        // start is never found.
        for (Node node = next(_ctBookmark.getDomNode()); node != null; node = node.getFirstChild() != null ? node.getFirstChild() : next(node)) {
            if ("bookmarkEnd".equals(node.getLocalName())
                    && id.equals(((Element) node).getAttributeNS(WORD_NAMESPACE, "id"))) {
                return node;
            }
        }
        return null;
    }

    /**
     * The largest nodes lying wholly between the bookmark's start and end marks, in document order.
     */
    private List<Node> getContent() {
        Node end = getEnd();
        List<Node> nodes = new ArrayList<>();
        Node node = next(_ctBookmark.getDomNode());
        // With no end mark, everything up to the end of the document counts as content.
        while (node != null && node != end) {
            // An ancestor of the end is only partly inside, so the walk descends into it instead
            // of taking it. Example: a start in paragraph 1 and an end in paragraph 3 yield the
            // rest of paragraph 1, all of paragraph 2, and paragraph 3's children before the end.
            if (contains(node, end)) {
                node = node.getFirstChild();
            } else {
                nodes.add(node);
                node = next(node);
            }
        }
        return nodes;
    }

    private static boolean contains(Node ancestor, Node node) {
        // A node counts as containing itself.
        for (; node != null; node = node.getParentNode()) {
            if (node == ancestor) {
                return true;
            }
        }
        return false;
    }

    /**
     * The node after the given one and its subtree in document order.
     */
    private static Node next(Node node) {
        // Climbs until an ancestor has a following sibling. After the document's last node the
        // result is null.
        while (node != null && node.getNextSibling() == null) {
            node = node.getParentNode();
        }
        return node == null ? null : node.getNextSibling();
    }
}
