package beldetia.formats.documents.jchemoffice;

import java.awt.Point;

/**
 * Represents the basic components on a PowerPoint Cell.
 */
interface IPowerPointCellComponents {
    /**
     * Getter and Setter methods for the top left location of PowerPoint cell.
     * @return Location of top left corner of the type Point.
     */
    Point getLocation();
    /**
     * Moves the cell's top left corner.
     */
    void setLocation(Point location);

    /**
     * Getter and setter methods for PowerPoint cell width.
     * @return Cell width in Pixels.
     */
    int getWidth();
    /**
     * Width in pixels.
     */
    void setWidth(int width);

    /**
     * Getter and setter methods for PowerPoint cell height.
     * @return Cell height in Pixels.
     */
    int getHeight();
    /**
     * Height in pixels.
     */
    void setHeight(int height);

    /**
     * Fixes the width to height ratio so later resizing keeps proportions.
     */
    void LockAspectRatio();

    /**
     * True when the cell holds a structure.
     */
    boolean hasStructure();
}
