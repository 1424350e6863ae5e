/*
 * Turns one molecule into one report document from a template, using a task list adapter that owns
 * the open document and its bookmarks. report names the file, opens it, records it in
 * _reportedDocuments, walks the sections in the step set by nextIndex, and always closes the
 * report, even on failure. Each section fills the MAIN structure and property placeholders and
 * removes each filled bookmark. The PAGE bookmark is then handled, followed by the BLOCK and TABLE
 * component hooks when the molecule has substructures. The recorded files are what getAllReports
 * returns and what deleteReports clears.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.common.util.ArgumentException;
import beldetia.formats.MolExporter;
import beldetia.struc.MProp;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.Molecule;

import java.io.File;
import java.util.UUID;

import org.apache.poi.ooxml.POIXMLDocument;

abstract class DocumentTemplateWriterControllerBase<T extends POIXMLDocument>
        implements IDocumentTemplateWriterController {

    static final String MAIN  = "MAIN";
    static final String COMPONENT  = "COMPONENT";

    static final String PROPERTY = "BELDETIA_PROPERTY";

    static final String STRUCTURE = "BELDETIA_STRUCTURE";

    static final String PAGE = "BELDETIA_REPEAT_PAGE";

    static final String BLOCK = "BELDETIA_REPEAT_BLOCK";

    static final String TABLE = "BELDETIA_REPEAT_TABLE";

    /**
     * Holds the name and file of every report opened through report, in order; getAllReports and
     * deleteReports read it.
     */
    protected final ReportFile _reportedDocuments = new ReportFile();

    protected final ITemplateWriterTasksAdapter<T> _taskList;

    DocumentTemplateWriterControllerBase(ITemplateWriterTasksAdapter<T> taskList)
            throws Exception {

        if (taskList == null)
        {
            throw new ArgumentException("Template writer task has not been specified!");
        }

        _taskList = taskList;
    }

    @Override
    public void report(IMoleculeData molecule, ITemplateWriterOptions options, BatchProcessingException processingExceptions) throws Exception
    {
        String name = generateFileName(molecule, options);

        _taskList.openReport(name, options);

        // openReport sits outside the try, so if it throws, closeReport is not called.
        try
        {
            // The file is recorded before any section is filled, so a report that fails partway is
            // still listed and can be removed by deleteReports.
            _reportedDocuments.add(name, _taskList.getFile());

            // The section count is read again on each pass, and nextIndex chooses the next
            // section; if it returns currentIndex or less, the loop ends only if the count drops.
            for(int index = 0; index < this._taskList.getSectionCount(); index = nextIndex(index))
            {
                this.processSection(molecule, index, options, processingExceptions);
            }
        }
        finally
        {
            _taskList.closeReport();
        }
    }

    protected abstract int nextIndex(int currentIndex);

    /**
     * Any exception in the try, including one from a null options, falls back to a random UUID, so
     * a name is always returned.
     */
    protected String generateFileName(IMoleculeData molecule, ITemplateWriterOptions options)
    {
        String name = "";

        try
        {
            if (options.getFileNameGeneration() == FileNameGenerationMode.StructureToFileName)
            {
                name = MolExporter.exportToFormat(molecule.getMolecule(), "name");
            }
            else
            {
                name = UUID.randomUUID().toString();
            }
        }
        catch(Exception e)
        {
            name = UUID.randomUUID().toString();
        }

        return name;
    }

    protected void processSection(
            IMoleculeData molecule,
            int index,
            ITemplateWriterOptions options,
            BatchProcessingException processingExceptions) throws Exception
    {
        // The structure is placed before the properties, and both use the MAIN section prefix.
        processStructure(MAIN, index, molecule);
        processProperties(MAIN, index, molecule.getMolecule());

        _taskList.deleteAllExceptBookmark(index, PAGE);
        deleteBookmark(index, PAGE, false);

        IMoleculeData[] subStructures = molecule.getSubStructures();

        // A null array returns here and skips the BLOCK and TABLE handling, while an empty array
        // still reaches it.
        if (subStructures == null)
        {
            return;
        }

        if (_taskList.hasBookmark(index, BLOCK))
        {
            processComponentBlock(molecule, index, options, processingExceptions);
        }

        if (_taskList.hasBookmark(index, TABLE))
        {
            processComponentTable(molecule, index, options, processingExceptions);
        }
    }

    /**
     * The base version only removes the BLOCK bookmark; subclasses can override it to fill in
     * component data.
     */
    protected void processComponentBlock(
            IMoleculeData molecule,
            int index,
            ITemplateWriterOptions options,
            BatchProcessingException processingExceptions) throws Exception
    {
        deleteBookmark(index, BLOCK, false);
    }

    protected void processComponentTable(
            IMoleculeData molecule,
            int index,
            ITemplateWriterOptions options,
            BatchProcessingException processingExceptions) throws Exception
    {
        deleteBookmark(index, TABLE, false);
    }

    /**
     * Each property key maps to the bookmark BELDETIA_PROPERTY_<section>_<KEY>, then to the same
     * name with 1, 2, ... appended. For key "mw" in MAIN these are BELDETIA_PROPERTY_MAIN_MW, then
     * BELDETIA_PROPERTY_MAIN_MW1, and so on.
     */
    protected void processProperties(String sectionType, int sectionIndex, Molecule molecule) throws Exception
    {
        MPropertyContainer props = molecule.properties();

        for (int index = 0; index < props.size(); index++)
        {
            String key = props.getKey(index);
            MProp prop = props.get(key);

            boolean propertyExists = true;
            int propertyIndex = 0;

            // The search stops at the first name addProperty rejects. With MW and MW2 but no MW1,
            // only MW is filled.
            while (propertyExists)
            {
                // The name is rebuilt from scratch on each pass, so suffixes don't pile up: index
                // 2 gives ..._MW2, not ..._MW12.
                String propertyName = PROPERTY + "_" + sectionType + "_" + key.toUpperCase();

                if (propertyIndex > 0)
                {
                    propertyName = propertyName.concat(String.valueOf(propertyIndex));
                }

                propertyExists = _taskList.addProperty(sectionIndex, propertyName, prop.getPropValue().toString());

                propertyIndex++;

                if (propertyExists)
                {
                    // Removing the bookmark once it is filled leaves no placeholder name behind in
                    // the output.
                    deleteBookmark(sectionIndex, propertyName, false);
                }
            }
        }
    }

    /**
     * Same numbering scheme as properties: BELDETIA_STRUCTURE_<section>, then with 1, 2, ...
     * appended until one is missing.
     */
    protected void processStructure(String sectionType, int sectionIndex, IMoleculeData molecule) throws Exception
    {
        // Unlike property keys, sectionType is not upper-cased, so MAIN yields
        // BELDETIA_STRUCTURE_MAIN, then BELDETIA_STRUCTURE_MAIN1.
        boolean structureExists = true;
        int structureIndex = 0;

        while (structureExists)
        {
            String propertyName = STRUCTURE + "_" + sectionType;

            if (structureIndex > 0)
            {
                propertyName = propertyName.concat(String.valueOf(structureIndex));
            }

            structureExists = _taskList.addStructure(sectionIndex, propertyName, molecule);

            structureIndex++;

            if (structureExists)
            {
                deleteBookmark(sectionIndex, propertyName, false);
            }
        }
    }

    /**
     * content=true uses the three-argument delete. A missing bookmark is a no-op, and any
     * exception from the check or the delete is ignored, so section processing carries on.
     */
    protected void deleteBookmark(int index, String name, boolean content) throws Exception
    {
        try
        {
            if (_taskList.hasBookmark(index, name))
            {
                if (content)
                {
                    _taskList.deleteBookmark(index, name, true);
                }
                else
                {
                    _taskList.deleteBookmark(index, name);
                }
            }
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public abstract void mergeReports(String reportPath, ITemplateWriterOptions options, BatchProcessingException processingExceptions) throws Exception;

    @Override
    public void deleteReports(boolean deleteFiles)
    {
        deleteReportFiles(_reportedDocuments, deleteFiles);
    }

    protected void deleteReportFiles(ReportFile files, boolean deleteFiles)
    {
        // With deleteFiles false, only the list is cleared and the files stay on disk; with true,
        // a file that can't be deleted is skipped.
        if (deleteFiles)
        {
            for(ReportFile document : files.getReports())
            {
                try
                {
                    File file = new File(document.getFile());
                    file.delete();
                }
                catch (Exception e)
                {

                }
            }
        }

        files.clear();
    }

    @Override
    public String[] getAllReports()
    {
        // The array is sized from Size() and filled in the order of getReports.
        String[] returnValue = new String[_reportedDocuments.Size()];

        int index = 0;

        for(ReportFile document : _reportedDocuments.getReports())
        {
            returnValue[index++] = document.getFile();
        }

        return returnValue;
    }
}
