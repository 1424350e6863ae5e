package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

import java.io.IOException;
import java.util.List;

/**
 * Interface to load IMoleculeData objects from a PPT.
 */
@PublicApi
public interface IDocumentReader {
    /**
     * Getter method for all structures IMoleculeData objects in the document.
     * @return Array of IMoleculeData objects in the document.
     */
    List<MoleculeMap> getAllStructures() throws Exception;

	/**
     * Checks whether a document was previously saved by JChemOffice or not.
     * @return True if the document was saved by JChemOffice, otherwise data will not retreived.
     */
    boolean isDocumentJCO();
    /**
     * Checks whether an instance is JChemOffice instance or not.
     * @param instance Document data which will be checked.
     * @return Returns with True if the data is JChemOffice instance otherwise with False.
     */
    MoleculeMap isObjectJCO(Object instance);
    /**
     * Closes the file that was open for reading.
     */
    void close() throws IOException;

    /**
     * Gets the potential issues occurred during processing the document.
     */
    BatchProcessingException getExceptions();
}
