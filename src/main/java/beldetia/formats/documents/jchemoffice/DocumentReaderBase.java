/*
 * Base class for readers. Each constructor opens the document at once through the subclass's
 * loadDocument, so a reader exists only with a loaded document. Any failure, including a path that
 * IsDocumentNew reports as new, becomes an IOException with the cause attached.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.ooxml.POIXMLDocument;

abstract class DocumentReaderBase<T extends POIXMLDocument> extends DocumentBase {
	private DocumentResource<T> _document;

	protected DocumentReaderBase(String filePath) throws IOException {
		super(filePath);
		openDocument();
	}

	protected DocumentReaderBase(InputStream inputStream) throws IOException {
		super(inputStream);
		openDocument();
	}

    private void openDocument() throws IOException{
		try{
			if(IsDocumentNew()){
				throw new FileNotFoundException(getFilePath());
			}

			// loadDocument runs from this base constructor, so the subclass's own field
			// initializers have not run yet when it is called.
			_document = loadDocument();
		} catch (Exception exception){
			throw new IOException("Could not open the document!", exception);
		}
	}

	protected abstract DocumentResource<T> loadDocument() throws IOException;

	protected DocumentResource<T> getDocument(){
		return _document;
	}
	
	@Override
	protected String getBatchExceptionMessage() {
		return "Errors ocurred while reading all molecules back from document!";
	}
}
