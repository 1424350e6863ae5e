package beldetia.formats.documents.jchemoffice;

import beldetia.common.util.ArgumentException;

import com.beldetia.common.annotations.PublicApi;

/**
 * How the cards of one page are arranged: in a row (horizontal), in a column (vertical) or in a
 * grid (auto), on a landscape or a portrait page. Each arrangement holds at most a given number
 * of cards a page.
 */
@PublicApi
public enum CardLayoutArrangement {
    LandscapeAuto(6),
    LandscapeHorizontal(4),
    LandscapeVertical(3),
    PortraitAuto(6),
    PortraitHorizontal(3),
    PortraitVertical(4);

    private final int _maxCardCount;

    CardLayoutArrangement(int maxCardCount) {
        _maxCardCount = maxCardCount;
    }

    /**
     * Refuses a card count a page of this arrangement can't lay out.
     */
    public void ValidatePageCountAgainstLaout(int count) throws ArgumentException {
        if (count < 1 || count > _maxCardCount) {
            throw new ArgumentException(String.format("%s layout can place 1 to %d structures a page, not %d!", name(), _maxCardCount, count));
        }
    }
}
