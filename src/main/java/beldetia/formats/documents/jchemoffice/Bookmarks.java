package beldetia.formats.documents.jchemoffice;

import java.io.IOException;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.xmlbeans.XmlCursor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBookmark;

/**
 * Finds the bookmarks of a Word document by name.
 */
class Bookmarks {
    private final WriterDocumentResource<XWPFDocument> _document;

    Bookmarks(WriterDocumentResource<XWPFDocument> document) {
        _document = document;
    }

    /**
     * The bookmark whose start element anywhere in the document body has the given name; null
     * when there is none.
     */
    Bookmark findCTBookmark(String name) throws IOException {
        try (XmlCursor cursor = _document.getObject().getDocument().getBody().newCursor()) {
            // Searches all descendants of the body, so bookmarks in table cells are found too.
            // When names repeat, the first in document order wins.
            cursor.selectPath("declare namespace w='http://schemas.openxmlformats.org/wordprocessingml/2006/main' .//w:bookmarkStart");
            while (cursor.toNextSelection()) {
                CTBookmark ctBookmark = (CTBookmark) cursor.getObject();
                if (StringUtil.equals(ctBookmark.getName(), name)) {
                    return new Bookmark(ctBookmark, _document);
                }
            }
        }
        return null;
    }

    Bookmark findBookmark(String name) throws IOException {
        return findCTBookmark(name);
    }
}
