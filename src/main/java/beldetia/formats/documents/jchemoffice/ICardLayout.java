package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

import javax.management.InvalidAttributeValueException;

/**
 * Options to define the rendered cards.
 */
@PublicApi
public interface ICardLayout
{

    /**
     * Gets the card layout type for structure rendering. For MS Word documents landscape layout is used always.
     * In case of MS PowerPoint the following layouts are used: {@link CardLayoutArrangement#LandscapeAuto},
     * {@link CardLayoutArrangement#LandscapeHorizontal}, {@link CardLayoutArrangement#LandscapeVertical},
     * {@link CardLayoutArrangement#PortraitHorizontal}, {@link CardLayoutArrangement#PortraitVertical}
     * {@link CardLayoutArrangement#PortraitAuto}.
     * Default value is {@link CardLayoutArrangement#LandscapeAuto}.
     */
    CardLayoutArrangement getLayout();


    /**
     * Sets the card layout type for structure rendering. For MS Word documents landscape layout is used always.
     * In case of MS PowerPoint the following layouts are used: {@link CardLayoutArrangement#LandscapeAuto},
     * {@link CardLayoutArrangement#LandscapeHorizontal}, {@link CardLayoutArrangement#LandscapeVertical},
     * {@link CardLayoutArrangement#PortraitHorizontal}, {@link CardLayoutArrangement#PortraitVertical}
     * {@link CardLayoutArrangement#PortraitAuto}.
     * Default value is {@link CardLayoutArrangement#LandscapeAuto}.
     * @param value CardLayoutArrangement instance to be set. Property should only be appllied if
     * {@link ICardLayout#getApplyCardLayout()} returns with <code>true</code>
     */
    void setLayout(CardLayoutArrangement value);

    /**
     * Gets a value indicating whether the title bar will be visible or not.
     */
    boolean getHeaderVisible();


    /**
     * Sets a value indicating whether the title bar will be visible or not.
     *
     * @param value If set to <c>true</c> the title bar will be draw on the card.
     */
    void setHeaderVisible(boolean value);

    /**
     * Gets a value indicating whether the card layout options will be applied or not.
     * Default value is false.
     */
    boolean getApplyCardLayout();

    /**
     * Sets a value indicating whether the card layout options will be applied or not.
     *
     * @param value If set <c>true</c> the card layout options will be applied otherwise not.
     *              Default value is false.
     */
    void setApplyCardLayout(boolean value);

    /**
     * Gets the table position option.
     */
    PropertyTablePosition getTablePosition();

    /**
     * Sets the table position option.
     *
     * @param value Table position to be set.
     */
    void setTablePosition(PropertyTablePosition value);

    /**
     * Gets the space that the structure will occupy on the card.
     * The value should be between 0.00 and 1.00.
     */
    double getStructurePercentageOnCard();

    /**
     * Sets the space that the structure will occupy on the card.
     *
     * @param value The value should be between 0.00 and 1.00
     */
    void setStructurePercentageOnCard(double value) throws InvalidAttributeValueException;

    /**
     * Sets a value indicating whether the table will occupy the remaining space if the structure
     * rendered to a certain size.
     *
     * @param value If set true the table will occupy that remaining space.
     *              <br/><b>Note:</b> Works only when the ApplyCardLayout property set.</br>
     *              Default value is false.
     */
    void setShrinkTableWithStructure(boolean value);

    /**
     * Gets a value indicating whether the table will occupy the remaining space if the structure
     * rendered to a certain size.
     * If set true the table will occpy that remaining space.
     * <br/>Note: This works only when the ApplyCardLayout property set. Default value is false.
     */
    boolean getShrinkTableWithStructure();
}
