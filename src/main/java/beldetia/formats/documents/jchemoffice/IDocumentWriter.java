package beldetia.formats.documents.jchemoffice;

import beldetia.formats.MolFormatException;

import com.beldetia.common.annotations.PublicApi;

import java.io.IOException;
import java.io.InputStream;

/**
 * Interface to write IMoleculeData objects to PowerPoint.
 */
@PublicApi
public interface IDocumentWriter {
    /**
     * Adds a next IMoleculeData structures to the document. Structures will be added
     * to the end of the document.
     * @param md MoleculeData to be added.
     */
    void addStructure(IMoleculeData md) throws MolFormatException, IOException;
    /**
     * Adds a next IMoleculeData structures to the document using the given rendering settings.
     * Structures will be added to the end of the document.
     * @param md MoleculeData to be added.
     * @param settings Rendering options for the model.
     */
    void addStructure(IMoleculeData md, ISettings settings) throws MolFormatException, IOException;
    /**
     * Adds a new molecule with it's properties using the given rendering settings.
     * Structures will be added to the end of the document.
     * @param md Molecular data wrapped into IMoleculeData interface.
     * @param settings Rendering options for the model.
     */
    void addStructureAndProperties(IMoleculeData md, ISettings settings) throws MolFormatException, IOException;
    /**
     * Adds the given list of md data items to the given list of slides using rendering
     * settings.
     * @param moleculeDataItems list of md data items to be added
     * @param settings Rendering options for the model.
     * @param threadCount maximum allowed thread count during the how processing
     */
    void addStructures(IMoleculeData[] moleculeDataItems, ISettings settings, int threadCount) throws MolFormatException, IOException;
    /**
     * Adds the array of md data items to the document.
     * @param moleculeDataItems array of md data items
     */
    void addStructures(IMoleculeData[] moleculeDataItems) throws MolFormatException, IOException;
    /**
     * Adds the array of md data items to the document using rendering settings.
     * @param moleculeDataItems array of md data items
     * @param settings Rendering options for the model.
     */
    void addStructures(IMoleculeData[] moleculeDataItems, ISettings settings) throws MolFormatException, IOException;
    /**
     * Loads the given PPT file for further processing.
     * @param documentPath Path to the PowerPoint document.
     */
    void load(String documentPath, int sectionIndex) throws IOException;

    /**
     * Loads the given PPT file for further processing using the given settings.
     * @param documentPath Path to the PowerPoint document.
     * @param settings     Rendering options for the model.
     */
    void load(String documentPath, ISettings settings, int sectionIndex) throws IOException;
    /**
     * Loads the given PPT file for further processing.
     * @param documentStream        binary data stream of the PowerPoint document.
     */
    void load(InputStream documentStream, int sectionIndex) throws IOException;
    /**
     * Loads the given PPT file for further processing using the given settings.
     * @param documentStream        binary data stream of the PowerPoint document.
     * @param settings Rendering options for the model.
     */
    void load(InputStream documentStream, ISettings settings, int sectionIndex) throws IOException;

    /**
     * Creates an empty table model of the given size to fill before calling addTable.
     */
    ITableModel createTableModel(int rowCount, int columnCount);

    /**
     * Adds the table to the document and returns where it was placed.
     */
    Location addTable(ITableModel tableModel) throws IOException;

    /**
     * Location where the next appended content will go.
     */
    Location getAppendLocation() throws IOException;

    /**
     * Releases the document and the output stream.
     */
    void close() throws IOException;
}
