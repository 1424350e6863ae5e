/*
 * Collects rendered molecule images for a Word or PowerPoint package and writes their bytes back
 * into the zip. Images are registered under their id with add, then routed either to a media file
 * name through sendToFile or to a relationship id through sendToId. Before writing, applyInZip
 * looks up each relationship id in the package's document.xml.rels to find its media path. A
 * single ReplaceZipContent call then replaces the zip entries, keyed by entry path.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// it does save images and replace them on changed item places without order
class DocumentImages {
	/**
	 * Images keyed by zip entry path, such as word/media/image1.png; this is the only table whose
	 * data applyInZip writes.
	 */
	private final Hashtable<String, DocumentImage> _fileImage =
		new Hashtable<String, DocumentImage>();
	private final Hashtable<String, DocumentImage> _codeImage =
		new Hashtable<String, DocumentImage>();
	/**
	 * Images waiting for their relationship id to be resolved to a media path; convertIdsToFile
	 * moves matched entries from here into _fileImage.
	 */
	private final Hashtable<String, DocumentImage> _idImage =
		new Hashtable<String, DocumentImage>();
	private final String _folder;
	
	DocumentImages(DocumentType type){
		// Any type other than Word maps to the ppt folder, which prefixes every zip path built
		// below.
		_folder = (type == DocumentType.Word) ? "word" : "ppt";
	}
	
	/**
	 * A non-static inner class, so sendToFile and sendToId register the image in the enclosing
	 * instance's tables.
	 */
	class DocumentImage{
		private final String _id;
		private final MolConverter _image;
		private final String _newCode;
		
		private DocumentImage(String id, MolConverter image) throws Exception{
			_id = id;
			_image = image;
			// The code is computed once, at construction, so a failure in code generation makes
			// the constructor throw.
			_newCode = CodeGenerator.generateCode(_image.getMoleculeData(), _image.getSettings());
		}
		
		String getId(){
			return _id;
		}
		
		byte[] getData(){
			return _image.getImageData();
		}
		
		int getWidth(){
			return _image.getImageBounds().width;
		}

		int getHeight(){
			return _image.getImageBounds().height;
		}
		
		String getNewCode() throws IOException{
			return _newCode;
		}
		
		DocumentImage sendToFile(String fileName) throws Exception{
			return addToFile(fileName, this);
		}
		
		DocumentImage sendToId(String newId) throws Exception{
			return addToId(newId, this);
		}
	}

	/**
	 * If the id is already present, the first image is kept; the given image is returned either
	 * way.
	 */
	private DocumentImage add(DocumentImage image){
		// TODO return null also in that case
		if(!_codeImage.containsKey(image.getId()))
			_codeImage.put(image.getId(), image);
		
		return image;
	}
	
	DocumentImage add(String id, MolConverter image) throws Exception{
		return add(new DocumentImage(id, image));
	}
	
	private DocumentImage addToFile(String fileName, DocumentImage image) throws Exception{
		// For Word and a fileName of image1.png the key is word/media/image1.png, the form of the
		// zip entry name.
		String key = _folder + "/media/" + fileName;

		if(!_fileImage.containsKey(key))
			_fileImage.put(key, image);
		
		return image;
	}

	private DocumentImage addToId(String newId, DocumentImage image) throws Exception{
		if(!_idImage.containsKey(newId))
			_idImage.put(newId, image);
		
		return image;
	}

	DocumentImage getItem(String id){
		return _codeImage.get(id);
	}

	boolean hasItem(String id){
		return _codeImage.containsKey(id);
	}

	int getCount(){
		return _codeImage.size();
	}

	private void convertIdsToFile(String file) throws Exception{
		if(_idImage.isEmpty())
			return;

		try (final ZipFile zipFile = new ZipFile(file)) {
			final Enumeration<? extends ZipEntry> e = zipFile.entries();

			while (e.hasMoreElements()) {
				final ZipEntry entryIn = e.nextElement();
				// Only the main document's relationship part is read, so relationships of other
				// parts are not looked at.
				if(StringUtil.equals(entryIn.getName(), _folder + "/_rels/document.xml.rels")){
					final InputStream is = zipFile.getInputStream(entryIn);
					final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					// the relationships part comes from the document, so external entities are not resolved
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					dbf.setExpandEntityReferences(false);
					final DocumentBuilder db = dbf.newDocumentBuilder();
					final Document doc = db.parse(is);

					final NodeList nodes = doc.getElementsByTagName("Relationships");
					for (int i = 0; i < nodes.getLength(); i++) {
						final NodeList childNodes = nodes.item(i).getChildNodes();
						for (int j = 0; j < childNodes.getLength(); j++) {
							final NamedNodeMap attributes = childNodes.item(j).getAttributes();
							// Text nodes between Relationship elements have no attributes and are
							// skipped here.
							if(attributes != null){
								// TODO simplify it, maybe with xsl
								String rId = null;
								String fileName = null;

								for (int l = 0; l < attributes.getLength(); l++) {
									final Node attribute = attributes.item(l);
									if(StringUtil.equals(attribute.getNodeName(), "Id"))
										rId = attribute.getNodeValue();
									if(StringUtil.equals(attribute.getNodeName(), "Target"))
										fileName = attribute.getNodeValue();
								}
								// Target is relative to the folder, so a Target of
								// media/image3.png becomes word/media/image3.png; remove makes
								// each id resolve once, and put overwrites any image already
								// routed to that path.
								if(_idImage.containsKey(rId)) // TODO handle the item removals sp. in Powerpoint
									_fileImage.put(_folder + "/" + fileName, _idImage.remove(rId));
							}
						}
					}
				}
			}
			// TODO IOException handling (+XML Exceptions)
		}
	}
	
	/**
	 * Call this only after all images are routed; ids not found in the relationship part stay in
	 * _idImage and are not written.
	 */
	void applyInZip(String file) throws Exception{
		convertIdsToFile(file);
		
		Hashtable<String, Object> maps = new Hashtable<String, Object>();
		for(Map.Entry<String, DocumentImage> entry : _fileImage.entrySet()){
			// Image bytes are taken from each converter at this point, when the zip is written.
			maps.put(entry.getKey(), entry.getValue().getData());
		}

		ZipFileHandler.ReplaceZipContent(file, maps);
	}
}
