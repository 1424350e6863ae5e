package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

import java.io.InputStream;

/**
 * Interface to interact with an MS Word template document.
 */
@PublicApi
public interface IDocumentTemplateWriter {
    /**
     * Adds a structure to the rendered document.
     *
     * @param molecule Molecular data to be added.
     */
    void addStructure(IMoleculeData molecule) throws Exception;

    /**
     * Adds a structure to the rendered document.
     *
     * @param molecule Molecular data to be added.
     * @param options  Structure rendering options
     */
    void addStructure(IMoleculeData molecule, ITemplateWriterOptions options) throws Exception;

    /**
     * Adds the molecules to the already loaded document.
     *
     * @param molecules Molecules to be added.
     */
    void addStructures(IMoleculeData[] molecules) throws Exception;

    /**
     * Adds the molecules to the already loaded document.
     *
     * @param molecules Molecules to be added.
     * @param options  Structure rendering options
     */
    void addStructures(IMoleculeData[] molecules, ITemplateWriterOptions options) throws Exception;

    /**
     * Loads the given PPT file for further processing.
     *
     * @param pptPath               Path of the PPT file.
     */
    void load(String pptPath) throws Exception;

    /**
     * Loads the given PPT file for further processing.
     *
     * @param pptPath               Path of the PPT file.
     * @param options  Structure rendering options
     */
    void load(String pptPath, ITemplateWriterOptions options) throws Exception;

    /**
     * Loads the given PPT file for further processing.
     *
     * @param pptStream             Binary data stream of the PPT.
     */
    void load(InputStream pptStream) throws Exception;

    /**
     * Loads the given PPT file for further processing.
     *
     * @param pptStream             Binary data stream of the PPT.
     * @param options  Structure rendering options
     */
    void load(InputStream pptStream, ITemplateWriterOptions options) throws Exception;

    /**
     * Saves the document with the given path.
     * @param path Where the document should be saved
     * @param clearTemplate If set to true method removes the clearTemplate
     */
    void merge(String path, boolean clearTemplate) throws Exception;

    /**
     * Paths of the report files produced so far.
     */
    String[] getReportedFiles() throws Exception;

    /**
     * Closes the writer; declares no checked exception.
     */
    void close();
}
