/*
 * Base class for converters that replace OLE objects in an OOXML document. It keeps one
 * OLEMolConverter, built from the allowed OLE types, for subclasses to use.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.IOException;

import org.apache.poi.ooxml.POIXMLDocument;

abstract class DocumentOleConverterBase<T extends POIXMLDocument> extends DocumentConverterBase<T> {
	private final OLEMolConverter _converter;

	protected DocumentOleConverterBase(String filePath, SupportedOLETypes oleTypes) throws IOException {
		super(filePath);
		_converter = new OLEMolConverter(oleTypes);
	}

	protected OLEMolConverter getConverter(){
		return _converter;
	}
}
