/*
 * Handles template-based reporting. Every way of adding structures, whether single data, arrays,
 * or a molecule file or stream, ends in the controller's report call with the shared exception
 * collector from BatchOperationBase. The batch methods record each item's failure and throw them
 * together at the end, while addStructure lets its exception propagate. merge combines the reports
 * into a master file and then calls deleteReports with the given flag; close calls deleteReports
 * with false.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.util.iterator.MoleculeIterator;

import java.io.FileInputStream;
import java.io.InputStream;

abstract class DocumentTemplateWriterBase extends BatchOperationBase implements IDocumentTemplateWriter {
	
	private final IDocumentTemplateWriterController _controller;
	
	DocumentTemplateWriterBase(IDocumentTemplateWriterController controller) throws Exception {
		_controller = controller;
	}

	@Override
	public void addStructure(IMoleculeData molData) throws Exception {
		addStructure(molData, new TemplateWriterOptions());
	}

	@Override
	public void addStructure(IMoleculeData molData, ITemplateWriterOptions options) throws Exception {
		_controller.report(molData, options, getExceptions());
	}

	@Override
	public void addStructures(IMoleculeData[] molList) throws Exception {
		addStructures(molList, new TemplateWriterOptions());
	}

	@Override
	public void addStructures(IMoleculeData[] molList, ITemplateWriterOptions options) throws Exception {
		for(IMoleculeData molData : molList){
			try{
				_controller.report(molData, options, getExceptions());
			} catch (Throwable ex){
				// A Throwable from one molecule is recorded and the loop goes on, so one bad item
				// does not stop the rest.
				getExceptions().addCause(ex);
			}
		}
		getExceptions().throwThemWhenNeed();
	}

	@Override
	public void load(String filename) throws Exception {
		load(filename, new TemplateWriterOptions());
	}

	@Override
	public void load(String filename, ITemplateWriterOptions options) throws Exception {
		try(InputStream reader = new FileInputStream(filename)){
			// A null options argument becomes default options here; the stream overload passes
			// options on as given.
			load(reader, options == null ? new TemplateWriterOptions() : options);
		}
	}

	@Override
	public void load(InputStream stream) throws Exception {
		load(stream, new TemplateWriterOptions());
	}

	@Override
	public void load(InputStream stream, ITemplateWriterOptions options) throws Exception {
		// try-with-resources closes the importer before the collected errors are thrown.
		try(MolImporter molImporter = new MolImporter(stream)){
			MoleculeIterator iterator = molImporter.getMoleculeIterator();
			while(iterator.hasNext()){
				try{
					Molecule mol = iterator.next();
					_controller.report(new MoleculeData(mol), options, getExceptions());
				} catch (Throwable ex){
					getExceptions().addCause(ex);
				}
			}
		}

		getExceptions().throwThemWhenNeed();
	}

	@Override
	protected String getBatchExceptionMessage() {
		return "Errors ocurred while generating report documents by a template!";
	}

	@Override
	public void merge(String masterDocumentFilePath, boolean deleteIntermediateItems)
			throws Exception {

		// Errors left from earlier adds are cleared, so merge throws only its own failures.
		getExceptions().clear();
		// Merging uses default options, not the options given when structures were added.
		_controller.mergeReports(masterDocumentFilePath, new TemplateWriterOptions(), getExceptions());
		_controller.deleteReports(deleteIntermediateItems);

		getExceptions().throwThemWhenNeed();
	}

	@Override
	public void close() {
		_controller.deleteReports(false);
	}

	@Override
	public String[] getReportedFiles() throws Exception {
		return _controller.getAllReports();
	}
}
