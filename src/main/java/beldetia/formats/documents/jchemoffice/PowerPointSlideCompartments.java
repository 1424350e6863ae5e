package beldetia.formats.documents.jchemoffice;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xslf.usermodel.XMLSlideShow;

/**
 * Splits a slide into as many cards as the card layout's arrangement holds: a grid for auto, a row
 * for horizontal, a column for vertical, with one margin around and between the cards. A card's
 * structure part takes the layout's percentage of its height, its table part the rest, on top or
 * at the bottom.
 */
class PowerPointSlideCompartments {

    private static final int MARGIN = 10;

    private final List<Compartment> _compartments = new ArrayList<>();

    static class Compartment {
        private final Rectangle _structurePart;
        private final Rectangle _tablePart;

        Compartment(Rectangle structurePart, Rectangle tablePart) {
            _structurePart = structurePart;
            _tablePart = tablePart;
        }

        Rectangle getStructurePart() {
            return _structurePart;
        }

        Rectangle getTablePart() {
            return _tablePart;
        }
    }

    PowerPointSlideCompartments(XMLSlideShow show, ICardLayout cardLayout) {
        int columns = cardLayout.getLayout().getColumns();
        int rows = cardLayout.getLayout().getRows();
        Dimension page = show.getPageSize();
        // Columns and rows must be above zero. Example: a page 720 wide with 2 columns gives (720
        // - 3 * 10) / 2 = 345 per card. Integer division drops any remainder.
        int width = (page.width - (columns + 1) * MARGIN) / columns;
        int height = (page.height - (rows + 1) * MARGIN) / rows;
        // The percentage is used as a fraction: a card 250 high at 0.4 gives 100 to the structure
        // and 150 to the table.
        int structureHeight = (int) (height * cardLayout.getStructurePercentageOnCard());
        boolean tableOnTop = cardLayout.getTablePosition() == PropertyTablePosition.Top;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                int x = MARGIN + column * (width + MARGIN);
                int y = MARGIN + row * (height + MARGIN);
                _compartments.add(new Compartment(
                        new Rectangle(x, tableOnTop ? y + height - structureHeight : y, width, structureHeight),
                        new Rectangle(x, tableOnTop ? y : y + structureHeight, width, height - structureHeight)));
            }
        }
    }

    /**
     * The cards run row by row.
     */
    Compartment getCompartment(int index) {
        return _compartments.get(index);
    }

    int getMargin() {
        return MARGIN;
    }
}
