package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

import javax.management.InvalidAttributeValueException;

/**
 * Card layout options with their defaults: landscape auto layout, visible header, the property
 * table at the bottom, half of the card for the structure, not applied.
 */
@PublicApi
public class CardLayoutSettings implements ICardLayout {

    private CardLayoutArrangement _layout = CardLayoutArrangement.LandscapeAuto;
    private boolean _headerVisible = true;
    /**
     * Off by default.
     */
    private boolean _applyCardLayout;
    private PropertyTablePosition _tablePosition = PropertyTablePosition.Bottom;
    /**
     * A fraction of the card, not a percentage: 0.5 is half, 1 is the whole card.
     */
    private double _structurePercentageOnCard = 0.5;
    /**
     * Off by default.
     */
    private boolean _shrinkTableWithStructure;

    @Override
    public CardLayoutArrangement getLayout() {
        return _layout;
    }

    @Override
    public void setLayout(CardLayoutArrangement value) {
        // Not checked, so null is stored as given.
        _layout = value;
    }

    @Override
    public boolean getHeaderVisible() {
        return _headerVisible;
    }

    @Override
    public void setHeaderVisible(boolean value) {
        _headerVisible = value;
    }

    @Override
    public boolean getApplyCardLayout() {
        return _applyCardLayout;
    }

    @Override
    public void setApplyCardLayout(boolean value) {
        _applyCardLayout = value;
    }

    @Override
    public PropertyTablePosition getTablePosition() {
        return _tablePosition;
    }

    @Override
    public void setTablePosition(PropertyTablePosition value) {
        _tablePosition = value;
    }

    @Override
    public double getStructurePercentageOnCard() {
        return _structurePercentageOnCard;
    }

    @Override
    public void setStructurePercentageOnCard(double value) throws InvalidAttributeValueException {
        // Both limits are accepted, so 0 and 1 are valid values.
        if (value < 0 || value > 1) {
            throw new InvalidAttributeValueException("The structure percentage on the card should be between 0.00 and 1.00!");
        }
        _structurePercentageOnCard = value;
    }

    @Override
    public void setShrinkTableWithStructure(boolean value) {
        _shrinkTableWithStructure = value;
    }

    @Override
    public boolean getShrinkTableWithStructure() {
        return _shrinkTableWithStructure;
    }
}
