/*
 * Produces report files from a template. The template is opened once, and each report is a file in
 * the target folder that starts as a copy of the template. In a report, shapes tagged with a
 * BeldeTia code are replaced by rendered molecule pictures. Each openReport must be followed by
 * closeReport, which saves the report, patches the collected resources into its zip and clears
 * them for the next report.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.common.util.ArgumentException;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.ooxml.POIXMLDocument;
import org.apache.poi.util.Units;

abstract class DocumentTemplateWriterAdapterBase<T extends POIXMLDocument> implements ITemplateWriterTasksAdapter<T> {

	private final TemplateWriterDocumentResource<T> _documents;
	private final String _targetFolder;
	private InputStream _reportDocumentStream = null;
	private String _file = null;
	/**
	 * Replaced only when openReport receives non-null options, so the last non-null options carry
	 * over to later reports.
	 */
	private ITemplateWriterOptions _options = new TemplateWriterOptions();
		
	DocumentTemplateWriterAdapterBase(InputStream template, String targetFolder,
			XmlUtility xmlUtility) throws Exception {

		File f = new File(targetFolder);
		// The folder is checked first, so a bad folder fails before the template stream is read.
		if(!f.isDirectory()){
			throw new ArgumentException(targetFolder + " is not a valid directory for reports!");
		}
		
		_targetFolder = targetFolder;

		T templateDocument = openDocument(template);
		_documents = new TemplateWriterDocumentResource<T>(templateDocument, xmlUtility);
	}
	
	protected abstract T openDocument(InputStream inputStream) throws IOException;
	protected abstract String getFileExtension() throws IOException;
	protected abstract String generateDocumentPictureAndReturnId(IDocumentShape pictureReferenceShape, MolConverter molConverter) throws Exception;

	@Override
	public TemplateWriterDocumentResource<T> getDocuments() {
		return _documents;
	}

	@Override
	public void openReport(String generatedName,
			ITemplateWriterOptions options) throws IOException {

		if(options != null)
			_options = options;

		// For folder /out, name r1 and extension docx the path is /out/r1.docx.
		_file = _targetFolder + File.separator + generatedName + "." + getFileExtension();

		// a new report starts as a copy of the template
		if(!new File(_file).exists()){
			getDocuments().saveTemplate(_file);
		}

		// This stream stays open while the report document is in use, and closeReport closes it.
		_reportDocumentStream = new FileInputStream(_file);
		getDocuments().setReportDocument(openDocument(_reportDocumentStream));
	}

	@Override
	public void closeReport() throws IOException {

		if(_reportDocumentStream != null){
			_reportDocumentStream.close();
			_reportDocumentStream = null;
		}

		// The report is saved before ReplaceZipContent runs, because that call edits the saved
		// file on disk.
		getDocuments().saveReport(_file);
		getDocuments().setReportDocument(null);

		ZipFileHandler.ReplaceZipContent(_file, getDocuments().getResources());
		getDocuments().getResources().clear();
	}
	
	@Override
	public String getFile(){
		return _file;
	}

	protected void processOneStructure(IDocumentShape currentShape, IMoleculeData molData) throws Exception {

		TemplateSettingsCode templateCode = new TemplateSettingsCode(currentShape.getAlternateText());

		// Shapes whose alternate text is not a BeldeTia code are left untouched.
		if(!templateCode.isBeldeTiaCode()){
			return;
		}

		// A tagged shape is also skipped when selectByValidation returns false.
		if(!currentShape.selectByValidation()){
			return;
		}

		final Dimension defaultSize = currentShape.getSize(getDocuments().getXMLUtility());
		// The shape size is in EMU; the image is rendered in pixels.
		String newSettings = ImageRenderingSettings.fromSettingsSet(
									getDocuments().getXMLUtility().toIntExact(defaultSize.getWidth() / Units.EMU_PER_PIXEL),
									getDocuments().getXMLUtility().toIntExact(defaultSize.getHeight() / Units.EMU_PER_PIXEL),
									templateCode.getRendeingSettings(), false);

		ReportSettings rs = ImageRenderingSettings.getNewReportSettings(newSettings, false);
		// The DPI factor comes from the current report's options, so it can differ between
		// reports.
		rs.setDPIFactor(_options.getDPIFactor());

		MolConverter converter = new MolConverter(molData, rs);
		String id =  generateDocumentPictureAndReturnId(currentShape, converter);

		currentShape.addPicture(id);

		// The shape's text is cleared, and its alternate text is replaced by the code generated
		// from the converter's molecule data and settings.
		currentShape.setText("");
		currentShape.setAlternateText(CodeGenerator.generateCode(converter.getMoleculeData(), converter.getSettings()));
	}
}
