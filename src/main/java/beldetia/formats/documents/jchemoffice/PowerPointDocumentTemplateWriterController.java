/*
 * Drives PowerPoint report generation and adds two jobs on top of the base controller: expanding
 * component blocks by cloning slides, and recording merge actions. processSection and
 * cloneComponentBlocks add their actions to _collectedActionsForMerge. Later, mergeReports clones
 * every recorded template slide into the master file and replays the actions over the clones,
 * which sit after the template slides. It then deletes the original template slides. _actualIndex
 * is the running slide position, shared by nextIndex, block cloning and the merge replay.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;

class PowerPointDocumentTemplateWriterController extends DocumentTemplateWriterControllerBase<XMLSlideShow> {
	/**
	 * Slide merge special collectors
	 */
	PowerPointMergeActionArray _collectedActionsForMerge = new PowerPointMergeActionArray();

	PowerPointDocumentTemplateWriterController(ITemplateWriterTasksAdapter<XMLSlideShow> taskList) throws Exception {
		super(taskList);
	}

	@Override
	public void deleteReports(boolean deleteFiles) {
		super.deleteReports(deleteFiles);
		_collectedActionsForMerge.clear();
	}

	@Override
	protected void processSection(IMoleculeData molecule, int index, ITemplateWriterOptions options,
			BatchProcessingException processingExceptions) throws Exception {
		// Records the section before filling it, so that mergeReports can replay it later.
		_collectedActionsForMerge.setSectionCount(_taskList.getSectionCount());
		_collectedActionsForMerge.addMergeBlock(molecule, index);
		super.processSection(molecule, index, options, processingExceptions);
	}

	@Override
	protected void processComponentBlock(IMoleculeData molecule, int index, ITemplateWriterOptions options,
			BatchProcessingException processingExceptions) throws Exception {
		// During a merge replay, mergeReports handles components itself, so block cloning is
		// skipped.
		if (_collectedActionsForMerge.isMerging()) {
			return;
		}
		int blockSize = cloneComponentBlocks(molecule, index, options);
		for (int loopIndex = 0; loopIndex < molecule.getSubStructures().length; loopIndex++) {
			for (int blockIndex = 0; blockIndex < blockSize; blockIndex++) {
				// For example, with index 3, blockSize 2 and three components, component 0 fills
				// slides 3-4, component 1 fills 5-6 and component 2 fills 7-8.
				int slideIndex = index + loopIndex * blockSize + blockIndex;
				processComponent(molecule.getSubStructures()[loopIndex], slideIndex);
			}
		}
	}

	private void processComponent(IMoleculeData molecule, int slideIndex) throws Exception {
		processStructure(COMPONENT, slideIndex, molecule);
		processProperties(COMPONENT, slideIndex, molecule.getMolecule());
		// Queues every other slide for removal, and keeps this slide if it holds the BLOCK
		// bookmark.
		_taskList.deleteAllExceptBookmark(slideIndex, BLOCK);
		// Removes the BLOCK tag but keeps the slide content.
		deleteBookmark(slideIndex, BLOCK, false);
	}

	private String fileWithoutExtension(String fileName) {
		int pos = fileName.lastIndexOf('.');
		// Because pos must be above 0, ".pptx" stays whole, while "report.v2.pptx" gives
		// "report.v2".
		return pos > 0 ? fileName.substring(0, pos) : fileName;
	}

	private int cloneComponentBlocks(IMoleculeData molecule, int index, ITemplateWriterOptions options)
			throws Exception {
		// While collecting the indices, this also calls deleteBlock on each collected slide.
		List<Integer> clonableIndexes = getBlockIndexes(index);
		_collectedActionsForMerge.setSectionCount(_taskList.getSectionCount());
		_collectedActionsForMerge.addMergeBlock(molecule, index, clonableIndexes.size());
		int blockSize = clonableIndexes.size();
		if (blockSize > 0) {
			File file = new File(_taskList.getFile());
			// The report is closed so the cloner works on the saved file, and it is reopened under
			// the same base name once the cloner is closed.
			_taskList.closeReport();
			PowerPointSlideCloner cloner = new PowerPointSlideCloner(file);
			try {
				// One copy of the block already exists, so each component after the first needs
				// one more.
				int times = molecule.getSubStructures().length - 1;
				for (int counter = 0; counter < times; counter++) {
					for (Integer blockIndex : clonableIndexes) {
						cloner.clone(blockIndex, blockIndex + blockSize);
					}
				}
				// For example, with index 3, blockSize 2 and three components, 3 + 2*2 + 2 - 1 =
				// 8, the last slide of the expanded block.
				_actualIndex = index + times * blockSize + clonableIndexes.size() - 1;
			} finally {
				cloner.close();
			}
			_taskList.openReport(fileWithoutExtension(file.getName()), options);
		}
		return blockSize;
	}

	private List<Integer> getBlockIndexes(int index) throws Exception {
		List<Integer> clonableIndexes = new ArrayList<>();
		int clonableIndex = index;
		List<XSLFSlide> slides = _taskList.getDocuments().getReportDocument().getSlides();
		// Collects consecutive tagged slides starting at index, stopping at the first untagged
		// slide or at the end.
		while (clonableIndex < slides.size() && TagHandlerUtility.isSlideTagged(
				new PowerPointSlide(slides.get(clonableIndex), clonableIndex), BLOCK)) {
			_taskList.deleteBlock(clonableIndex, BLOCK);
			clonableIndexes.add(clonableIndex++);
		}
		return clonableIndexes;
	}

	@Override
	public void mergeReports(String masterDocument, ITemplateWriterOptions options,
			BatchProcessingException processingExceptions) throws Exception {

		_taskList.openReport(masterDocument, options);
		String masterPath;
		int sectionCount;
		try {
			// Only the file path and the template slide count are needed before the clones are
			// made.
			masterPath = _taskList.getFile();
			sectionCount = _taskList.getSectionCount();
		} finally {
			_taskList.closeReport();
		}

		// The clones are appended, so the template slides still occupy 0 to sectionCount-1.
		cloneAllMasterTemplateSlides(masterPath);

		_taskList.openReport(masterDocument, options);
		// While this flag is set, processComponentBlock returns at once.
		_collectedActionsForMerge.setIsMerging(true);
		try {

			// The first clone sits right after the template slides.
			_actualIndex = sectionCount;
			for (PowerPointMergeAction action : _collectedActionsForMerge) {
				if (action.isComponentBlock()) {
					for (IMoleculeData component : action.getMolecule().getSubStructures()) {
						// One slide per block slide for each component, following the order in
						// which cloneBy made the clones.
						for (int index = 0; index < action.getClonableIndexes().size(); index++) {
							processComponent(component, _actualIndex++);
						}
					}
					continue;
				}
				processSection(action.getMolecule(), _actualIndex++, options, processingExceptions);
			}

			// Runs after the replay, so the clone indices used above stay valid until then.
			deleteTemplateSlides(sectionCount);
		} finally {
			_taskList.closeReport();
			_collectedActionsForMerge.setIsMerging(false);
		}
	}

	private void cloneAllMasterTemplateSlides(String masterPath) throws Exception {
		PowerPointSlideCloner cloner = new PowerPointSlideCloner(new File(masterPath));
		try {
			for (PowerPointMergeAction action : _collectedActionsForMerge) {
				action.cloneBy(cloner);
			}
		} finally {
			cloner.close();
		}
	}

	private void deleteTemplateSlides(int sectionCount) throws IOException {
		// Walks from the last slide to the first, so each removal leaves the lower indices in
		// place.
		for (int index = sectionCount - 1; index >= 0; index--) {
			_taskList.deleteSection(index);
		}
	}

	/**
	 * Running slide position, also set by cloneComponentBlocks and mergeReports.
	 */
	private int _actualIndex = 0;

	@Override
	protected int nextIndex(int index) {
		// Calls with index 0, 1, 2 return 1, 2, 3; index 0 always restarts the count.
		if (index == 0) {
			_actualIndex = 0;
		}
		return ++_actualIndex;
	}

}
