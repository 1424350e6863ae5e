/*
 * Handles the report steps specific to Word. Component blocks and page blocks are written as
 * separate report files, then merged bookmark by bookmark into a target document as embedded
 * documents. Each step opens the report it edits through the task adapter and closes it in a
 * finally block.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * Implements the report writer functionalities that are specific to Word documents.
 */
class WordDocumentTemplateWriterController extends DocumentTemplateWriterControllerBase<XWPFDocument> {
    WordDocumentTemplateWriterController(ITemplateWriterTasksAdapter<XWPFDocument> taskList) throws Exception {
        super(taskList);
    }
    
    @Override
    protected void processComponentBlock(IMoleculeData molecule, int index, ITemplateWriterOptions options, BatchProcessingException processingExceptions) throws Exception {

        // The report being written is the last one recorded. It is closed so that each component
        // can be written to its own file, which is later merged back into it.
        ReportFile file = _reportedDocuments.get(_reportedDocuments.Size() - 1);

        _taskList.closeReport();
        try {
            // Create an own file for each component.
            for (IMoleculeData subStructure : molecule.getSubStructures()) {
                String name = generateFileName(molecule, options);
                _taskList.openReport(name, options);
                // Each component file keeps only its filled block, with the block bookmark itself
                // removed, and is then listed under the parent report for merging.
                try {
                    processStructure(COMPONENT, index, subStructure);
                    // The properties proper to the individual components are added to the report.
                    processProperties(COMPONENT, index, subStructure.getMolecule());
                    // Discard all other content. Only the remainder is merged!
                    _taskList.deleteAllExceptBookmark(index, BLOCK);
                    deleteBookmark(index, BLOCK, false);
                    file.add(name, _taskList.getFile());
                }
                finally {
                    _taskList.closeReport();
                }
            }

            // The component files are merged into the parent's block bookmarks and then deleted.
            mergeBlocks(file.getName(), options, processingExceptions, BLOCK, file);

            deleteReportFiles(file, true);
        }
        finally {
            // The report document must be open again for further processing.
           _taskList.openReport(file.getName(), options);
        }
    }

    @Override
    public void mergeReports(String masterDocument, ITemplateWriterOptions options, BatchProcessingException processingExceptions) throws Exception {
        // All reported page files are merged into the BELDETIA_REPEAT_PAGE blocks of the master
        // document.
        mergeBlocks(masterDocument, options, processingExceptions, PAGE, _reportedDocuments);

        _taskList.openReport(masterDocument, options);
        try {
            // After the page merge, the block and table bookmarks of each section are removed
            // through Bookmark.delete rather than deleteContent.
            for (int index = 0, sectionCount = _taskList.getSectionCount(); index < sectionCount; index++) {
                deleteBookmark(index, BLOCK, false);
                deleteBookmark(index, TABLE, false);
            }
        }
        finally {
            _taskList.closeReport();
        }
    }


    private void mergeBlocks(String masterDocument, ITemplateWriterOptions options, BatchProcessingException processingExceptions, String blockName, ReportFile filesToMerge) throws Exception {

        // Maps each section index to the last bookmark in it that accepted a merge; a later put
        // overwrites an earlier one.
        Map<Integer, String> activeBookmarks = new HashMap<>();

        _taskList.openReport(masterDocument, options);
        try {
            for (ReportFile document : filesToMerge.getReports()) {
                try (FileInputStream embeddedDocument = new FileInputStream(document.getFile())) {
                    // Read once, so every block merges the whole file.
                    byte[] content = embeddedDocument.readAllBytes();
                    for (int index = 0, sectionCount = _taskList.getSectionCount(); index < sectionCount; index++) {
                        // Tries blockName, then blockName1, blockName2 and so on until mergeBlock
                        // fails. For example, if section 0 holds blockName and blockName1, both
                        // receive the file, blockName2 fails, and section 0 is recorded as
                        // blockName1.
                        for (int blockIndex = 0; ; blockIndex++) {
                            String bookmarkName = blockName;
                            if (blockIndex > 0) {
                                bookmarkName = bookmarkName.concat(String.valueOf(blockIndex));
                            }

                            // Each bookmark gets a new stream over the same bytes, because
                            // mergeBlock reads its stream to the end.
                            if (!_taskList.mergeBlock(index, bookmarkName, new ByteArrayInputStream(content))) {
                                break;
                            }
                            activeBookmarks.put(index, bookmarkName);
                        }
                    }
                } catch (Exception ex) {
                    // A file that fails to open or merge is recorded here, and the remaining files
                    // are still merged.
                    processingExceptions.addCause(ex);
                }
            }

            // Only the recorded bookmark of each section has its content deleted.
            for (Integer sectionIndex : activeBookmarks.keySet()) {
                deleteBookmark(sectionIndex, activeBookmarks.get(sectionIndex), true);
            }
        }
        finally {
            _taskList.closeReport();
        }
    }

    @Override
    protected int nextIndex(int index) {
        // Block indices advance by one.
        index++;

        return index;
    }
}
