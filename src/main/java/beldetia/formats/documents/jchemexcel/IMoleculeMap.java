package beldetia.formats.documents.jchemexcel;

import beldetia.formats.documents.jchemoffice.IMoleculeData;

import com.beldetia.common.annotations.PublicApi;

/**
 * Pairs a structure and its data with the sheet cell it came from.
 */
@PublicApi
public interface IMoleculeMap {
    /**
     * Structure and data belong to a location of excel sheet
     * @return  Structure and data belong to a location of excel sheet
     */
    IMoleculeData getMoleculeData();

    /**
     * Location of molecule with sheet name, column index and row index
     * @return Location of molecule with sheet name, column index and row index
     */
    ILocation getLocation();
}
