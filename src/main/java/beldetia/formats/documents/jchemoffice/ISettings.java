package beldetia.formats.documents.jchemoffice;

import beldetia.common.util.ArgumentException;
import beldetia.marvin.io.image.ImageExporter;

import com.beldetia.common.annotations.PublicApi;

import java.util.Set;

/**
 * PPTWriterOptions: interface to to specify the drawing options of a slide during the adding of IMoleculeData objects.
 */
@PublicApi
public interface ISettings extends IGenericOptions {
    /**
     * Getter method for the saved location of the top left corner of an image to be added.
     * @return Location where the top left corner is stored relative to the page.
     */
    Location getLocation();

    /**
     * Setter method for the save location of the top left corner of an image to be added.
     * @param value Location to be stored.
     */
    void setLocation(Location value);

    /**
     * Contains reference to the image writer that performs the image export for drawing structures on slides.
     */
    ImageExporter getImageWriter();

    /**
     * Contains reference to the image writer that performs the image export for drawing structures on slides.
     */
    void setImageWriter(ImageExporter value) throws ArgumentException;

    /**
     * Contains reference to the image writer that performs the image export for drawing structures on slides.
     */
    ImageGenerationType getImageGenerationMethod();

    /**
     * Getter method for the setting object of image writer.
     * @return Settings for an image writer.
     */
    String getImageSettings();

    /**
     * Setter method for the setting object of an image writer.
     * @param value Setting Object for an image writer to be set.
     */
    void setImageSettings(String value) throws ArgumentException;

    /**
     * Copies the fields and the properties of another ISettings implementation.
     *
     * @param options Settings to be copied.
     */
    void copyFrom(ISettings options) throws ArgumentException;

    /**
     * Default structure cell width.
     * Value will be used during structure rendering in case the given cell has no dimension.
     */
    void setDefaultStructureCellWidth(int value);

    /**
     * Default structure cell width.
     * Value will be used during structure rendering in case the given cell has no dimension.
     */
    int getDefaultStructureCellWidth();

    /**
     * Default structure cell height.
     * Value will be used during structure rendering in case the given cell has no dimension.
     */
    void setDefaultStructureCellHeight(int value);

    /**
     * Default structure cell height.
     * Value will be used during structure rendering in case the given cell has no dimension.
     */
    int getDefaultStructureCellHeight();

    /**
     * Advices to have a check table size, the table should fit in the document containter.
     */
    boolean getValidateImageSettings();

    /**
     * Setter methodd for general image settings. Set true to have a check table size, the table should fit in the document containter.
     */
    void setValidateImageSettings(boolean value);

    /**
     * Represents the options about the organization of the PowerPoint cards (slide).
     */
    ICardLayout getCardLayoutSettings();

    /**
     * Setter method for the layout definition of the cards (slides).
     * @param value Layout definition of the cards (slides).
     */
    void setCardLayoutSettings(ICardLayout value);

    /**
     * Collection of conditional formatting rules. To add new rules, you have to create a PropertyColoring element and add to this collection.
     */
    Set<PropertyColoring> getConditionalFormatting();

    /**
     * Getter method for the options of individual cell types.
     */
    IPropertyTableCellFormats getTableCellFormats();
}
