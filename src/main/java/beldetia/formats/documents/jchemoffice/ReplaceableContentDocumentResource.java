package beldetia.formats.documents.jchemoffice;

import java.io.IOException;

import org.apache.poi.ooxml.POIXMLDocument;

/**
 * A finaly parsed resource which contains the contents to be replaced or for
 * which the document has already been prepared to contain the content.
 *
 * @param <T>
 *            The document type
 * @param <C>
 *            The content type which is to be replaced
 */
class ReplaceableContentDocumentResource<T extends POIXMLDocument, C> extends DocumentResource<T> {
    /**
     * Content already parsed for the document, kept alongside the document and its XML utility.
     */
    private final C _contents;

    ReplaceableContentDocumentResource(T document, XmlUtility utility, C contents) throws IOException {
        super(document, utility);
        _contents = contents;
    }

    C getResources() {
        return _contents;
    }
}
