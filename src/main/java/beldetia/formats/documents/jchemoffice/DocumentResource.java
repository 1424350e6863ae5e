/*
 * Holds an open POI document together with its XmlUtility. close writes the document to the given
 * stream and then drops it; after that, isNull is true and getObject throws.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.ooxml.POIXMLDocument;

class DocumentResource<T extends POIXMLDocument> {
	private T _document;
	private final XmlUtility _xmlUtility;

	DocumentResource (T document, XmlUtility xmlUtility) throws IOException{
		if(document == null)
			throw new IOException("The given document stream cannot be null!"); // TODO handle open and close state

		_document = document;

		if(xmlUtility == null)
			throw new IOException("The given utility cannot be null!"); // TODO handle open and close state

		_xmlUtility = xmlUtility;
	}

	T getObject() throws IOException {
		if(isNull())
			throw new IOException("Can not write the document because it is closed or not available!"); // TODO handle open and close state

		return _document;
	}

	XmlUtility getXMLUtility(){
		return _xmlUtility;
	}

	boolean isNull(){
		return _document == null;
	}

	void close(OutputStream destinationStream) throws IOException{
		if(!isNull()){
			// Setting the field to null makes a second close do nothing, so the document is
			// written at most once.
			_document.write(destinationStream);
			_document = null;
		}
	}
}
