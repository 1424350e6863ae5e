package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

/**
 * Abstract representation of a cell in the document.
 */
@PublicApi
public interface ICellData {
    /**
     * Initializes the data cell with the molecular data coming from a IMoleculeData interface.
     * @param moleculeData MoleculeData instance to write to the cell.
     */
    void Assign(IMoleculeData moleculeData);

    /**
     * Initializes the data cell with the molecular data coming from a string.
     * @param structure String to be used during initialization.
     */
    void Assign(String structure);

    /**
     * Getter method for the current value. The value can come from different sources such as: molecular structure or type converted data.
     * @return Object that holds the value of the data cell.
     */
    Object getValue();

    /**
     * Getter method for the data type. If the data cell holds a molecule the result is {@link DataType#String }.
     * @return DataType integer value.
     */
    DataType getType();

    /**
     * Getter method for the format. If the data cell holds a molecule the result is based on IMoleculeData.Format.
     * @return Format string reflecting the format of the of the type converted data, or IMoleculeData.Format.
     */
    String getFormat();

    /**
     * Getter method for the tag of the data cell. Tags can be used to identify cells in the selection.
     * @return Tag string.
     */
    String getTag();

    /**
     * Setter method for the tag of the data cell. Tags can be used to identify cells in the selection.
     * @param value Value to be set.
     */
    void setTag(String value);
}
