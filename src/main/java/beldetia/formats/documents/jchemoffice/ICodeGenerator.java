package beldetia.formats.documents.jchemoffice;

/**
 * Provides information about the origin and rendering settings of a molecule.
 */
interface ICodeGenerator {
    /**
     * Test if the molecule was created by BeldeTia's application.
     * @return Returns with True, if the molecule was created by BeldeTia's application
     */
    boolean isBeldeTiaCode();
    /**
     * Getter method for the rendering settings of a given molecule.
     * @return Rendering settings of the molecule.
     */
    String getRendeingSettings() throws Exception;
}
