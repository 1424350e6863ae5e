/*
 * Fixes the resource collection type to DocumentImages for any POI OOXML document, passing every
 * argument to the base constructor.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.IOException;

import org.apache.poi.ooxml.POIXMLDocument;

class ConverterDocumentResource<T extends POIXMLDocument> extends ReplaceableContentDocumentResource<T, DocumentImages> {
    ConverterDocumentResource(T document, XmlUtility utility, DocumentImages images) throws IOException {
        super(document, utility, images);
    }
}
