/*
 * Bundles the options for rendering structure images in reports: location, an image exporter or a
 * settings string, default cell size, validation flag, card layout, conditional colorings and
 * table cell formats. The image comes from either an exporter or a formatting string, and
 * whichever of setImageWriter and setImageSettings ran last decides the generation method. Both
 * paths reject a scale combined with a width or height through ScaleVersusWidthHeightLogic.
 * copyFrom rebuilds a whole object from any ISettings by going through the setters, so the same
 * checks apply to copied values.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.common.util.ArgumentException;
import beldetia.marvin.io.image.ImageExporter;

import com.beldetia.common.annotations.PublicApi;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the settings required for the image based rendering. Allows the
 * specification of the java's imaging plus the BeldeTia specific rendering
 * parameters
 *
 *
 */
@PublicApi
public class ReportSettings extends GenericOptions implements ISettings {

    private Location _location;
    private ImageExporter _imageWriter;

    /**
     * initializes the object with the defaults
     */
    public ReportSettings() {

        // Defaults are a new Location, the exporter for the default image type, and image-writer
        // generation.
        _location = new Location();
        _imageWriter = ImageGenerationObjectStore.getExporterFor(ImageFormatSerializer.getDefault().getImageType());
        _imageGenerationType = ImageGenerationType.ImageWriter;

    }

    /**
     * initializes the object
     *
     * @param location
     */
    public ReportSettings(final Location location) {
        this();

        // A null location keeps the default instead of being stored.
        if (location != null) {
            _location = location;
        }
    }

    /**
     * initializes the object
     *
     * @param location
     * @param imageWriter
     * @throws ArgumentException
     */
    public ReportSettings(final Location location, final ImageExporter imageWriter) throws ArgumentException {
        this(location);

        // A null writer keeps the default exporter rather than reaching the setter, which would
        // throw.
        if (imageWriter != null) {
            this.setImageWriter(imageWriter);
        }
    }

    /**
     * initializes the object
     *
     * @param location
     * @param settings
     *            e.g.: "PNG:height80,width250"
     * @throws ArgumentException
     */
    public ReportSettings(final Location location, final String settings) throws ArgumentException {
        this(location);

        if (settings != null) {
            this.setImageSettings(settings);
        }
    }

    /**
     * initializes the object derived from an other settings object
     *
     * @param settings
     * @throws ArgumentException 
     */
    public ReportSettings(final ISettings settings) throws ArgumentException {
        // Field initializers have already run, so copyFrom overwrites the defaults. A source with
        // a null writer or null image settings makes this constructor throw.
        copyFrom(settings);
    }

    /**
     *
     * initializes the object derived from an other settings object and setting
     * the location overriding the original value
     *
     * @param location
     * @param settings
     * @throws ArgumentException 
     */
    public ReportSettings(final Location location, final ISettings settings) throws ArgumentException {
        this(settings);

        // Assigned directly, so unlike the one-argument constructor, a null location is stored as
        // is.
        this._location = location;
    }

    private String _imageSettings = "";
    private ImageGenerationType _imageGenerationType;

    /**
     * Cell size defaults to 100 x 100 until it is set or copied.
     */
    private int _defaultStructureCellWidth = 100;

    private int _defaultStructureCellHeight = 100;

    /**
     * Handed to ImageRenderingSettings.fromSettingsSet when a settings string is parsed.
     */
    private boolean _doValidationOnRenderingSettings = true;

    private ICardLayout _cardLayoutSettings = new CardLayoutSettings();

    /**
     * PropertyColoring keeps Object's equals and hashCode, so this set tells colorings apart by
     * identity only.
     */
    private final HashSet<PropertyColoring> _propertyColorings = new HashSet<>();

    private final IPropertyTableCellFormats _tableCellFormats = new DefinedCellFormats();

    @Override
    public Location getLocation() {
        return _location;
    }

    @Override
    public void setLocation(Location location) {
        _location = location;
    }

    @Override
    public synchronized ImageExporter getImageWriter() {
        return this._imageWriter;
    }

    @Override
    public synchronized void setImageWriter(final ImageExporter imageWriter) throws ArgumentException {
        if (imageWriter == null) {
            // Null is refused with NullPointerException before any state changes.
            throw new NullPointerException(
                    "Image writer should be speicfied otherwice the report cannot be generated!");
        }

        // The scale check runs before the field is written, so a rejected exporter leaves the old
        // one in place.
        checkScaleVersusWidthHeight(imageWriter);

        this._imageWriter = imageWriter;

        setImageGeneration(ImageGenerationType.ImageWriter);
    }

    @Override
    public ImageGenerationType getImageGenerationMethod() {
        return _imageGenerationType;
    }

    private void setImageGeneration(final ImageGenerationType imageGenerationMethod) {
        this._imageGenerationType = imageGenerationMethod;
    }

    @Override
    public String getImageSettings() {
        return this._imageSettings;
    }

    @Override
    public void setImageSettings(final String settings) throws ArgumentException {
        if (settings == null) {
            throw new NullPointerException(
                    "Image settings should be filled out with a valid image settings string literal: "
                            + "emf:marginSize1.6,wireThickness0.03333333333333333,ballstick,bondl14.4,atsiz0.35714285714285715,bondHashSpacing0.1388888888888889,boldbondw2.0,atomFont:Arial-PLAIN-10,bondw0.09350649350649351!");
        }

        // The string is parsed first, using the current validation flag. The parsed result then
        // goes through the same scale check as an exporter.
        ImageRenderingSettings imageRS = ImageRenderingSettings.fromSettingsSet(settings,
                this.getValidateImageSettings());

        checkScaleVersusWidthHeight(imageRS);

        // Only the stored copy gets a default margin; the parse above used the string as given.
        this._imageSettings = withDefaultMargin(settings);

        setImageGeneration(ImageGenerationType.FormattingString);
    }

    private String withDefaultMargin(String settings) {
        // Adds marginSize7.0 when no margin is named, with a comma separator unless the string
        // ends with a colon. Example: "PNG:height80,width250" becomes
        // "PNG:height80,width250,marginSize7.0", and "PNG:" becomes "PNG:marginSize7.0".
        if (settings == null || settings.isEmpty()) {
            return settings;
        }

        if (!settings.contains("marginSize")) {

            if (!(":".equals(settings.substring(settings.length() - 1)))) {
                settings = settings + ",";
            }

            settings = settings + "marginSize7.0";

        }

        return settings;
    }

    private void checkScaleVersusWidthHeight(final ImageExporter imageRS) throws ArgumentException {
        final ScaleVersusWidthHeightLogic svwhLogic = new ScaleVersusWidthHeightLogic(imageRS);

        // Rejects settings that give both a positive scale and a positive width or height.
        if (!svwhLogic.areSettingsValid()) {
            throw new InvalidSizeScaleArgumentException();
        }
    }

    @Override
    public void copyFrom(final ISettings settings) throws ArgumentException {
        // Assigning via the properties allows all checks to be done on them
        // without the need of
        // duplicated check logic!

        this.setValidateImageSettings(settings.getValidateImageSettings());

        // The validation flag is copied first, so that setImageSettings below parses with the
        // source's flag.
        this.setLocation(settings.getLocation());
        this.setImageWriter(settings.getImageWriter());
        this.setImageSettings(settings.getImageSettings());

        // setImageWriter and setImageSettings each overwrite the generation method, so the
        // source's method must be restored after both have run.
        this.setImageGeneration(settings.getImageGenerationMethod());

        this.setDefaultStructureCellWidth(settings.getDefaultStructureCellWidth());
        this.setDefaultStructureCellHeight(settings.getDefaultStructureCellHeight());

        this.setDPIFactor(settings.getDPIFactor());

        // The card layout object is shared with the source, not copied.
        this.setCardLayoutSettings(settings.getCardLayoutSettings());
        copyConditionalSettingsFrom(settings);

        copyCellFormats(settings);
    }

    private void copyConditionalSettingsFrom(final ISettings settings) {
        // Cleared first so the result matches the source exactly; the PropertyColoring objects
        // themselves are shared.
        this._propertyColorings.clear();

        this._propertyColorings.addAll(settings.getConditionalFormatting());
    }

    private void copyCellFormats(final ISettings settings) {
        // Formats are assigned into this object's own header and row formats, because the field is
        // final and cannot be replaced.
        this._tableCellFormats.getHeader().Assign(settings.getTableCellFormats().getHeader());
        this._tableCellFormats.getRow1().Assign(settings.getTableCellFormats().getRow1());
        this._tableCellFormats.getRow2().Assign(settings.getTableCellFormats().getRow2());
    }

    @Override
    public void setDefaultStructureCellWidth(final int width) {
        this._defaultStructureCellWidth = width;
    }

    @Override
    public int getDefaultStructureCellWidth() {
        return this._defaultStructureCellWidth;
    }

    @Override
    public void setDefaultStructureCellHeight(final int height) {
        this._defaultStructureCellHeight = height;
    }

    @Override
    public int getDefaultStructureCellHeight() {
        return this._defaultStructureCellHeight;
    }

    @Override
    public boolean getValidateImageSettings() {
        return this._doValidationOnRenderingSettings;
    }

    @Override
    public void setValidateImageSettings(final boolean validate) {
        this._doValidationOnRenderingSettings = validate;
    }

    @Override
    public ICardLayout getCardLayoutSettings() {
        return this._cardLayoutSettings;
    }

    @Override
    public void setCardLayoutSettings(final ICardLayout layout) {
        this._cardLayoutSettings = layout;
    }

    @Override
    public Set<PropertyColoring> getConditionalFormatting() {
        // Returns the live set, so callers add or remove colorings on it directly.
        return this._propertyColorings;
    }

    @Override
    public IPropertyTableCellFormats getTableCellFormats() {
        return this._tableCellFormats;
    }
}
