package beldetia.formats.documents.jchemoffice;

import beldetia.formats.MolFormatException;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.io.IOException;

/**
 * Universal representation of a molecular data.
 */
@PublicApi
public interface IMoleculeData {
    /**
     * Getter method for the loaded molecule.
     * @return Molecule loaded from the string representation, or generated from the source data.
     */
    Molecule getMolecule() throws MolFormatException;

    /**
     * Factory method for creating the molecule representation of the original string data.
     * @return Molecule created from the source data.
     */
    Molecule createMolecule() throws MolFormatException;

    /**
     * Getter method to get the structure representation of the molecule.
     * @return Source string representation of the molecule.
     */
    String getStructure() throws IOException;

    /**
     * Getter method for the format of the molecule.
     * @return Format string of the molecular data.
     */
    String getFormat();

    /**
     * Getter method for the unique identifier of the molecule.
     * @return Unique identifier.
     */
    String getId();

    /**
     * Setter method for the unique indentifier of the molecule.
     * @param value Unique identifier of the molecule.
     */
    void setId(String value);

    /**
     * Getter method to check whether there is a molecule data in the object.
     * @return Returns with TRUE if molecular data is missing from the object.
     */
    boolean isEmpty();

    /**
     * Sets the sub structures.
     *
     * @param value The sub structures.
     */
    void setSubStructures(IMoleculeData[] value);

    /**
     * Gets the sub-structures of a molecule container.
     */
    IMoleculeData[] getSubStructures();
}
