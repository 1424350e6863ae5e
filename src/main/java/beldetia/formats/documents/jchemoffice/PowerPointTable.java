package beldetia.formats.documents.jchemoffice;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFPictureData;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextShape;

/**
 * Lays a table model out on the slide of its Location (page = slide index, x and y on the slide),
 * one shape a cell, row below row. A column is as wide as its widest cell format and a row as high
 * as its highest, the default structure cell size standing in for a format without one; with a
 * size set, they are scaled to fill it. Positions and sizes are in points, the slide's units.
 */
class PowerPointTable implements ITableAdapter, IPowerPointRenderingContext {

    private final XMLSlideShow _show;
    private final ITableModel _tableModel;
    private final XSLFSlide _slide;
    private Location _nextLocation;
    private int _targetWidth;
    private int _targetHeight;

    /**
     * Slides missing up to the Location's page are added.
     */
    PowerPointTable(XMLSlideShow show, ITableModel tableModel) {
        _show = show;
        _tableModel = tableModel;
        int page = getLocation().getPageNumber();
        // Page numbers are zero based, so page 2 needs three slides.
        while (show.getSlides().size() <= page) {
            show.createSlide();
        }
        _slide = show.getSlides().get(page);
    }

    @Override
    public void adapt() throws IOException {
        int[] widths = new int[_tableModel.getColumnCount()];
        int[] heights = new int[_tableModel.getRowCount()];
        for (int row = 0; row < heights.length; row++) {
            for (int column = 0; column < widths.length; column++) {
                ICellFormat format = _tableModel.getItem(row, column).getFormat();
                widths[column] = Math.max(widths[column], format.getWidth());
                heights[row] = Math.max(heights[row], format.getHeight());
            }
        }
        // Columns whose cells all have width zero take the default structure width before scaling.
        fit(widths, _targetWidth, _tableModel.getSettings().getDefaultStructureCellWidth());
        fit(heights, _targetHeight, _tableModel.getSettings().getDefaultStructureCellHeight());

        Location location = getLocation();
        int y = location.getY();
        for (int row = 0; row < heights.length; row++) {
            List<IPowerPointCellComponents> cells = new ArrayList<>();
            int x = location.getX();
            int rowHeight = 0;
            for (int column = 0; column < widths.length; column++) {
                IPowerPointCellComponents cell = new PowerPointTableCell(this, _tableModel.getItem(row, column),
                        new Rectangle(x, y, widths[column], heights[row]));
                cells.add(cell);
                // The row's height is the tallest drawn cell. It can differ from heights[row] when
                // a picture takes its image's size.
                rowHeight = Math.max(rowHeight, cell.getHeight());
                x += widths[column];
            }
            // A structure keeps its image's proportions; the text cells take the row's height.
            for (IPowerPointCellComponents cell : cells) {
                if (cell.hasStructure()) {
                    cell.LockAspectRatio();
                } else {
                    cell.setHeight(rowHeight);
                }
            }
            // Rows stack by their drawn height, not by the fitted one.
            y += rowHeight;
        }
        // The next table starts at the same x, directly below this one on the same slide.
        _nextLocation = new Location(location.getX(), y, location.getPageNumber());
    }

    /**
     * Zero sizes take the default; a target above zero scales all sizes to add up to it.
     */
    private static void fit(int[] sizes, int target, int defaultSize) {
        int sum = 0;
        for (int index = 0; index < sizes.length; index++) {
            if (sizes[index] == 0) {
                sizes[index] = defaultSize;
            }
            sum += sizes[index];
        }
        // Example: sizes 100 and 300 with a target of 200 become 50 and 150. Integer division can
        // leave the total a little short. A zero sum with a target above zero throws
        // ArithmeticException.
        for (int index = 0; target > 0 && index < sizes.length; index++) {
            sizes[index] = sizes[index] * target / sum;
        }
    }

    @Override
    public Location getLocation() {
        return _tableModel.getSettings().getLocation();
    }

    /**
     * The place below the table, after adapt.
     */
    @Override
    public Location getNextLocation() {
        return _nextLocation;
    }

    @Override
    public void setSize(int width, int height) {
        _targetWidth = width;
        _targetHeight = height;
    }

    @Override
    public XMLSlideShow getDocument() {
        return _show;
    }

    @Override
    public XSLFSlide getSlide() {
        return _slide;
    }

    @Override
    public XSLFPictureShape createPicture(XSLFPictureData pictureData) {
        return _slide.createPicture(pictureData);
    }

    @Override
    public XSLFTextShape createTextBox() {
        return _slide.createTextBox();
    }
}
