package beldetia.formats.documents.jchemoffice;

import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;

import com.beldetia.common.annotations.PublicApi;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.poi.openxml4j.util.ZipSecureFile;

/**
 * Contains the factory methods of the package.
 */
@PublicApi
public class DocumentHandlerFactory {
    static {
        // These limits are process-wide POI settings, applied once when the class loads, so they
        // also affect any other POI use in the same JVM; documents with up to 100000 zip entries
        // are accepted.
        ZipSecureFile.setMaxFileCount(100000);
        // Entries below one megabyte are exempt from the inflate-ratio check, so small but highly
        // compressed parts do not abort loading.
        ZipSecureFile.setGraceEntrySize(1024 * 1024);
    }

	/**
	 * Creates a document with desired type into the filePath. If the file is already exists its content is replaced.
	 * Can throw an IOException, but does not deal with the exception, so it must be done by the consumer code. 
	 * @param type the type of the document
	 * @param filePath the path of the file to be saved
	 * @return a new document.
	 * @throws Exception
	 */
	public static IDocumentWriter createDocumentWriter(DocumentType type,
			final String filePath) throws Exception {
		// Every factory method checks the license before touching the file, so an unlicensed
		// caller gets a LicenseException even for an unsupported type.
		validateLicense();
		if(type == DocumentType.PPT)
			return new PowerPointDocumentWriter(filePath);
		else if(type == DocumentType.Word){
			return new WordDocumentWriter(filePath);
		}

		// Any type other than PPT or Word, including null, ends here.
		throw new IllegalArgumentException();
	}

	/**
	 * Creates a document with desired type into the document stream. The dstream is
	 * the destination where the document is saved out.
	 * Can throw an IOException, but does not deal with the exception, so it must be done by the consumer code. 
	 * @param type the type of the document
	 * @param filePathResource the stream of the template to be read
	 * @param dstream the document the new document is saved out.
	 * @return a new document. 
	 * @throws Exception
	 */
	public static IDocumentWriter createDocumentWriter(DocumentType type, 
			InputStream filePathResource, OutputStream dstream) throws Exception
	{
		validateLicense();

		// A null destination is replaced by an in-memory buffer, so the writer still works but the
		// caller has no handle to the written bytes.
		if(dstream == null)
			dstream = new ByteArrayOutputStream();

		// The template stream is passed through unchanged; this factory neither closes it nor
		// checks it for null.
		if(type == DocumentType.PPT)
			return new PowerPointDocumentWriter(filePathResource, dstream);
		else if(type == DocumentType.Word){
			return new WordDocumentWriter(filePathResource, dstream);
		}

		throw new IllegalArgumentException();
	}

	/**
	 * Creates an empty document into the document stream. The dstream is
	 * the destination where the document is saved out.
	 * Can throw an IOException, but does not deal with the exception, so it must be done by the consumer code. 
	 * @param type the type of the document
	 * @param dstream the document the new document is saved out.
	 * @return a new document. 
	 * @throws Exception
	 */
	public static IDocumentWriter createDocumentWriter(DocumentType type, 
			OutputStream dstream) throws Exception
	{
		validateLicense();

		// Same null fallback as above: the empty document is written to a buffer the caller cannot
		// reach.
		if(dstream == null)
			dstream = new ByteArrayOutputStream();

		if(type == DocumentType.PPT)
			return new PowerPointDocumentWriter(dstream);
		else if(type == DocumentType.Word){
			return new WordDocumentWriter(dstream);
		}

		throw new IllegalArgumentException();
	}
	
	private static void validateLicense() throws LicenseException {
        // The product name string must match the license entry exactly; changing it makes every
        // factory method fail the check.
        LicenseHandler.getInstance().checkLicense("JChem for Office Java API");
	}

	/**
	 * Creates a document reader with desired type for the filePath. 
	 * Can throw an IOException, but does not deal with the exception, so it must be done by the consumer code. 
	 * @param type the type of the document
	 * @param filePath the path of the file to be read
	 * @return a new document reader
	 * @throws Exception
	 */
	public static IDocumentReader createDocumentReader(DocumentType type,
			String filePath) throws Exception {
		validateLicense();

		// The reader loads the document in its constructor, so a missing file fails here as an
		// IOException rather than on first read.
		if(type == DocumentType.PPT)
			return new PowerPointDocumentReader(filePath);
		else if(type == DocumentType.Word){
			return new WordDocumentReader(filePath);
		}

		throw new IllegalArgumentException();
	}

	/**
	 * Creates a document reader with desired type for the document stream. 
	 * Can throw an IOException, but does not deal with the exception, so it must be done by the consumer code. 
	 * @param type the type of the document
	 * @param inputStream the stream of the document to be read
	 * @return a new document reader
	 * @throws Exception
	 */
	public static IDocumentReader createDocumentReader(DocumentType type,
			InputStream inputStream) throws Exception {
		
		validateLicense();

		if(type == DocumentType.PPT)
			return new PowerPointDocumentReader(inputStream);
		else if(type == DocumentType.Word){
			return new WordDocumentReader(inputStream);
		}

		throw new IllegalArgumentException();
	}

	/**
	 * Creates a new document converter with desired type into the filePath.
	 * Can throw an IOException, but does not deal with the exception, so it must be done by the consumer code. 
	 * @param type the type of the document
	 * @param filePath the path of the file to be read and write
	 * @return the document converter object
	 * @throws Exception
	 */
	public static IDocumentConverter createDocumentConverter(DocumentType type,
			String filePath) throws Exception {
		
		validateLicense();

		// The converter reads and writes the same path, so the file is overwritten in place.
		if(type == DocumentType.PPT)
			return new PowerPointDocumentConverter(filePath);
		else if(type == DocumentType.Word){
			return new WordDocumentConverter(filePath);
		}

		throw new IllegalArgumentException();
	}

	/**
	 * Creates a new IDocumentTemplateWriter from desired file path for easy report writing.
	 * Can throw an IOException, but does not deal with the exception, so it must be done by the consumer code. 
	 * @param type the type of the document
	 * @param templateFilePath the path of the template file to be read
	 * @param directory the directory of the reports
	 * @return the IDocumentTemplateWriter object
	 * @throws Exception
	 */
	public static IDocumentTemplateWriter createDocumentTemplateWriter(DocumentType type,
			String templateFilePath, String directory) throws Exception {
		// Checked before opening the file, so an unlicensed call never touches the template path.
		validateLicense();

		// The template stream is closed as soon as the overload returns, so the writer must have
		// fully read the template in its constructor.
		try(FileInputStream filePathResource = new FileInputStream(templateFilePath)){
			return createDocumentTemplateWriter(type, filePathResource, directory);
		}
	}

	/**
	 * Creates a new IDocumentTemplateWriter from desired template stream for easy report writing.
	 * Can throw an IOException, but does not deal with the exception, so it must be done by the consumer code. 
	 * @param type the type of the document
	 * @param inputTemplateStream the stream of the template to be read
	 * @param directory the directory of the reports
	 * @return the IDocumentTemplateWriter object
	 * @throws Exception
	 */
	public static IDocumentTemplateWriter createDocumentTemplateWriter(DocumentType type,
			InputStream inputTemplateStream, String directory) throws Exception {
		
		validateLicense();

		if(type == DocumentType.PPT)
			return new PowerPointDocumentTemplateWriter(inputTemplateStream, directory);
		else if(type == DocumentType.Word){
			return new WordDocumentTemplateWriter(inputTemplateStream, directory);
		}

		throw new IllegalArgumentException();
	}

	/**
	 * Returns a document converter which tries to convert the original OLE images into BeldeTia image.
	 * If a picture does not contain OLE data, that image remains the same in the document.
	 * All supported OLE types are converted.
	 * Can throw an IOException, but does not deal with the exception, so it must be done by the consumer code. 
	 * @param type the type of the document
	 * @param filePath the path of the file to be read and write
	 * @return the IDocumentConverter which converts only OLE images
	 * @throws IOException
	 */
	public static IDocumentConverter createDocumentOLEConverter(
			DocumentType type, String filePath) throws IOException {

		// Converts every supported OLE type.
		return createDocumentOLEConverter(type, filePath, SupportedOLETypes.ALL);

	}

	/**
	 * Returns a document converter which tries to convert the original OLE images into BeldeTia image.
	 * If a picture does not contain OLE data, that image remains the same in the document.
	 * Only the given OLE data can be converted.
	 * Can throw an IOException, but does not deal with the exception, so it must be done by the consumer code. 
	 * @param type the type of the document
	 * @param filePath the path of the file to be read and write
	 * @param oleTypes the supported OLE types which can be converted
	 * @return the IDocumentConverter which converts only OLE images
	 * @throws IOException
	 */
	public static IDocumentConverter createDocumentOLEConverter(
			DocumentType type, String filePath, SupportedOLETypes oleTypes) throws IOException {
		
		// The license is checked here, so the all-types overload is covered too.
		validateLicense();

		// PowerPoint is rejected with an IOException wrapping UnsupportedOperationException, so
		// callers only catching IllegalArgumentException for bad types will not see it.
		if(type == DocumentType.PPT)
			throw new IOException(new UnsupportedOperationException("Not implemented with the embedded Apache POI version yet."));
		else if(type == DocumentType.Word){
			return new WordDocumentOleConverter(filePath, oleTypes);
		}

		throw new IllegalArgumentException();
	}
}
