package beldetia.formats.documents.jchemoffice;

import java.io.IOException;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTP;

/**
 * A named bookmark of a Word document: its start element and the document holding it.
 */
class Bookmark {
    private final CTBookmark _ctBookmark;
    private final WriterDocumentResource<XWPFDocument> _document;

    Bookmark(CTBookmark ctBookmark, WriterDocumentResource<XWPFDocument> document) {
        _ctBookmark = ctBookmark;
        _document = document;
    }

    /**
     * The body paragraph holding the bookmark start; null when the start is not inside one.
     */
    XWPFParagraph getCTParagraph() throws IOException {
        XmlObject parent;
        try (XmlCursor cursor = _ctBookmark.newCursor()) {
            cursor.toParent();
            parent = cursor.getObject();
        }
        return parent instanceof CTP ? _document.getObject().getParagraph((CTP) parent) : null;
    }
}
