/*
 * Supplies the header and two alternating row cell formats for a property table. Three static
 * templates fix the styles: a bold 16 pt header with white text, and plain 14 pt rows on two light
 * backgrounds, all centred and 50 high. Each instance holds its own CellFormat objects, filled
 * from the templates by Assign, and the getters return those instead of the shared templates.
 */
package beldetia.formats.documents.jchemoffice;

import java.awt.Color;
import java.awt.Font;

 class DefinedCellFormats implements IPropertyTableCellFormats {

    private static class HeaderCellFormat extends CellFormat {
        HeaderCellFormat() {
            setForeColor(Color.WHITE);
            setBackColor(new Color(79, 129, 189));
            setAlignment(FontAlignment.MiddleCenter);
            setFont(new Font("Calibri", Font.BOLD, 16));
            setHeight(50);
        }
    }

    private static class Row1CellFormat extends CellFormat {
        Row1CellFormat() {
            setAlignment(FontAlignment.MiddleCenter);
            setBackColor(new Color(208, 216, 232));
            setFont(new Font("Calibri", Font.PLAIN, 14));
            setHeight(50);
        }
    }

    private static class Row2CellFormats extends CellFormat {
        Row2CellFormats() {
            setAlignment(FontAlignment.MiddleCenter);
            setBackColor(new Color(233, 237, 244));
            setFont(new Font("Calibri", Font.PLAIN, 14));
            setHeight(50);
        }
    }

    static ICellFormat Header = new HeaderCellFormat();
    static ICellFormat Row1 = new Row1CellFormat();
    static ICellFormat Row2 = new Row2CellFormats();

    /**
     * The field initialisers for _header, _row1 and _row2 run before this body, so the Assign
     * targets already exist even though they are declared below.
     */
    DefinedCellFormats() {
        _header.Assign(Header);
        _row1.Assign(Row1);
        _row2.Assign(Row2);

    }

    private final ICellFormat _header = new CellFormat();

    @Override
    public ICellFormat getHeader() {
        return _header;
    }

    private final ICellFormat _row1 = new CellFormat();

    @Override
    public ICellFormat getRow1() {
        return _row1;
    }

    private final ICellFormat _row2 = new CellFormat();

    @Override
    public ICellFormat getRow2() {
        return _row2;
    }
}
