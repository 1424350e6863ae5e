package beldetia.formats.documents.jchemoffice;

import beldetia.common.util.ArgumentException;

import com.beldetia.common.annotations.PublicApi;

/**
 * How the cards of one page are arranged: in a row (horizontal), in a column (vertical) or in a
 * grid (auto), on a landscape or a portrait page. Each arrangement holds its columns times rows
 * cards a page.
 */
@PublicApi
public enum CardLayoutArrangement {
    /**
     * Arguments are columns, then rows. LandscapeAuto is 3 columns by 2 rows, so 6 cards a page.
     */
    LandscapeAuto(3, 2),
    LandscapeHorizontal(3, 1),
    LandscapeVertical(1, 3),
    PortraitAuto(2, 3),
    PortraitHorizontal(3, 1),
    PortraitVertical(1, 4);

    private final int _columns;
    private final int _rows;

    CardLayoutArrangement(int columns, int rows) {
        _columns = columns;
        _rows = rows;
    }

    int getColumns() {
        return _columns;
    }

    int getRows() {
        return _rows;
    }

    /**
     * Refuses a card count a page of this arrangement can't lay out.
     */
    public void ValidatePageCountAgainstLaout(int count) throws ArgumentException {
        // Both ends are inclusive. PortraitVertical accepts 1 to 4, and 0 or a negative count is
        // always refused.
        if (count < 1 || count > _columns * _rows) {
            throw new ArgumentException(String.format("%s layout can place 1 to %d structures a page, not %d!", name(), _columns * _rows, count));
        }
    }
}
