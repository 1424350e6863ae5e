package beldetia.formats.documents.jchemoffice;

import beldetia.struc.Molecule;

/**
 * Helper interface to analyze incoming byte arrays precisely.
 */
interface IOLEMolConverter {
    /**
     * Tries to load the shape into a Molecule instance.
     * @param data The shape data
     * @return If the data represents a molecule, it will be returned as a Molecule instance.
     */
    Molecule convert(byte[] data);
}
