package beldetia.formats.documents.jchemoffice;

import java.awt.Dimension;

/**
 * Interface of a document shape (e.g. group, textbox or picture).
 */
interface IDocumentShape {
    /**
     * Selects the shape based on its text content.
     * @return Selected shape.
     */
    boolean selectByValidation();
    /**
     * Getter method for the text content.
     * @return Text content.
     */
    String getText();
    /**
     * Setter method for the text here content.
     * @param value Text here value.
     */
    void setText(String value);
    /**
     * Getter method for the alternate text content.
     * @return Alternate text content.
     */
    String getAlternateText();
    /**
     * Setter method for the alternate text content.
     * @param value Alternate text content.
     */
    void setAlternateText(String value);
    /**
     * Gets the size of the shape.
     *
     * @return Size of the shape.
     */
    Dimension getSize(XmlUtility xmlUtility) throws Exception;
    /**
     * Adds the rendered structure into the document.
     * @param structureFile Images which needs to be added.
     */
    void addPicture(String structureFile) throws Exception;
}
