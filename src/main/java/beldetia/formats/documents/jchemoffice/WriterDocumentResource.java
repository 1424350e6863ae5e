package beldetia.formats.documents.jchemoffice;

import java.io.IOException;

import org.apache.poi.ooxml.POIXMLDocument;

/**
 * Binds an OOXML document and its XML utility to a ReplaceableContent store; the first constructor
 * starts an empty store, the second uses one passed in.
 */
class WriterDocumentResource<T extends POIXMLDocument> extends ReplaceableContentDocumentResource<T, ReplaceableContent> {

    WriterDocumentResource(T document, XmlUtility utility) throws IOException {
        super(document, utility, new ReplaceableContent());
    }

    WriterDocumentResource(T document, XmlUtility utility, ReplaceableContent resources) throws IOException {
        super(document, utility, resources);
    }
}
