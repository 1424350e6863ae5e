package beldetia.formats.documents.jchemoffice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.poi.ooxml.util.DocumentHelper;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.util.XMLHelper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The tags part (p:tagLst) of a shape or slide; each p:tag is read through its TagAttributes
 * (name, val). Without a tags part the owner has no tags.
 */
class TagAttributesHandler {

    private static final String NAMESPACE = "http://schemas.openxmlformats.org/presentationml/2006/main";

    private final PackagePart _part;
    private final Document _tags;

    TagAttributesHandler(PackagePart part) throws Exception {
        _part = part;
        if (part == null) {
            _tags = null;
        } else {
            try (InputStream stream = part.getInputStream()) {
                _tags = DocumentHelper.readDocument(stream);
            }
        }
    }

    /**
     * The attributes of the tag with the given name, or null.
     */
    TagAttributes find(String name) {
        // Without a part, every lookup finds nothing.
        NodeList nodes = _tags == null ? null : _tags.getElementsByTagNameNS(NAMESPACE, "tag");
        for (int index = 0; nodes != null && index < nodes.getLength(); index++) {
            TagAttributes tag = new TagAttributes(nodes.item(index));
            // Names compare case-sensitively, and the first match wins.
            if (name.equals(tag.getNamedItem("name").getNodeValue())) {
                return tag;
            }
        }
        return null;
    }

    /**
     * Removes the tags with the given names; their values do not matter.
     */
    ZipFileEntry delete(Tags.CellTags tags) throws Exception {
        boolean changed = false;
        for (Tag tag : tags.getTags()) {
            TagAttributes found = find(tag.getName());
            if (found != null) {
                // The p:tag is removed from the root element, so tags must be direct children of
                // p:tagLst.
                _tags.getDocumentElement().removeChild(found.getParent());
                changed = true;
            }
        }
        // Null means nothing changed and nothing was written.
        return changed ? save() : null;
    }

    /**
     * Adds the tags, or sets the value of those already there.
     */
    ZipFileEntry mergeWith(Tags.CellTags tags) throws Exception {
        boolean changed = false;
        for (Tag tag : tags.getTags()) {
            TagAttributes found = find(tag.getName());
            // A tag whose value is unchanged is skipped, so an unchanged part is never rewritten.
            if (found != null && tag.getValue().equals(found.getNamedItem("val").getNodeValue())) {
                continue;
            }
            Element element = (Element) (found != null ? found.getParent()
                    : _tags.getDocumentElement().appendChild(_tags.createElementNS(NAMESPACE, "p:tag")));
            element.setAttribute("name", tag.getName());
            element.setAttribute("val", tag.getValue());
            changed = true;
        }
        return changed ? save() : null;
    }

    /**
     * The part is rewritten too, so later lookups in the open document see the change; a part
     * written before would be appended to unless cleared.
     */
    private ZipFileEntry save() throws Exception {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        // The content is serialised once, and the same bytes go to the part and to the returned
        // entry.
        XMLHelper.newTransformer().transform(new DOMSource(_tags), new StreamResult(content));
        _part.clear();
        try (OutputStream stream = _part.getOutputStream()) {
            content.writeTo(stream);
        }
        return new ZipFileEntry(_part.getPartName().getName(), content.toByteArray());
    }
}
