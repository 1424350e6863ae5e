/*
 * Contract for per-molecule reports: report writes one document, getAllReports lists the recorded
 * files, and deleteReports clears them, optionally deleting them.
 */
package beldetia.formats.documents.jchemoffice;

interface IDocumentTemplateWriterController {
    void report(IMoleculeData molecule, ITemplateWriterOptions options, BatchProcessingException processingExceptions) throws Exception;

    void mergeReports(String reportPath, ITemplateWriterOptions options, BatchProcessingException processingExceptions) throws Exception;

    void deleteReports(boolean deleteFiles);

    String[] getAllReports();
}
