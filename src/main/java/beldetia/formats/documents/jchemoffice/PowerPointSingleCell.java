package beldetia.formats.documents.jchemoffice;

import org.apache.poi.xslf.usermodel.XMLSlideShow;

/**
 * A one-cell table holding a structure without an id: laid out as a table, it is the structure's
 * picture alone at the Location.
 */
class PowerPointSingleCell extends PowerPointTable {

    PowerPointSingleCell(XMLSlideShow show, ITableModel tableModel) {
        // It adds no behaviour; only its type sets it apart from a full table.
        super(show, tableModel);
    }
}
