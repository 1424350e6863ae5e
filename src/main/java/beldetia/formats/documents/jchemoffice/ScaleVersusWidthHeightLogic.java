/*
 * Checks an image exporter for the forbidden mix of a positive scale with a positive width or
 * height, and can copy its size into report cell defaults.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.marvin.io.image.ImageExporter;

final class ScaleVersusWidthHeightLogic {

    private final ImageExporter _imageRS;

    ScaleVersusWidthHeightLogic(final ImageExporter imageRS) {
        this._imageRS = imageRS;
    }

    boolean areSettingsValid() {
        // Example: scale 2 with width and height 0 is valid, and scale 2 with width 300 is not.
        // With no scale, any size is allowed.
        return !this.hasScale() || !this.hasSize();
    }

    private boolean hasSize() {
        return this.hasWidth() || this.hasHeight();
    }

    private boolean hasHeight() {
        return this._imageRS.getHeight() > 0;
    }

    private boolean hasWidth() {
        return this._imageRS.getWidth() > 0;
    }

    private boolean hasScale() {
        return this._imageRS.getScale() > 0;
    }

    void setDefaultsOn(final ReportSettings settings) {
        // A scale zeroes both cell dimensions. Otherwise only a positive width or height replaces
        // the current default.
        if (this.hasScale()) {
            settings.setDefaultStructureCellHeight(0);
            settings.setDefaultStructureCellWidth(0);
        } else {
            if (this.hasWidth()) {
                settings.setDefaultStructureCellWidth(this._imageRS.getWidth());
            }

            if (this.hasHeight()) {
                settings.setDefaultStructureCellHeight(this._imageRS.getHeight());
            }
        }
    }

}
