/*
 * An ImageExporter configured from an image settings string such as "emf:w200,scale0.5", which
 * also remembers a chosen ImageFormat. The static fromSettingsSet overloads either parse a string
 * into settings or rewrite a string's width, height and scale through
 * ImageRenderingSettingsParser. The parser validates the string by exporting a test molecule with
 * it, and failures surface as ArgumentException. getNewReportSettings applies a string to a fresh
 * ReportSettings and rewrites it with only a scale when the first attempt is rejected.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.common.util.ArgumentException;
import beldetia.formats.Format;
import beldetia.marvin.io.image.ImageExporter;

@Format(name = "emf", separator = ",")
public class ImageRenderingSettings extends ImageExporter {

    /**
     * Kept after construction because toString needs the builder's image format, which the
     * ImageExporter base does not store.
     */
    private final ImageRenderingSettingsBuilder _builder;

    public ImageRenderingSettings() {
        this(builder());
    }

    /**
     * Validation runs before parsing, so an export failure becomes an ArgumentException carrying
     * the export error message before any value reaches the builder.
     */
    private static ImageRenderingSettingsBuilder parseTarget(String imageSettingRepresentation, boolean validate) throws ArgumentException {
        ImageRenderingSettingsBuilder builder = ImageRenderingSettings.builder();
        ImageRenderingSettingsParser parser = new ImageRenderingSettingsParser(imageSettingRepresentation, builder, validate);
        if (!parser.validate()) {
            throw new ArgumentException(parser.getValidationError());
        }
        // parse copies only scale, w and h values into the builder, so any other option in the
        // string is not read here.
        parser.parse();
        return builder;
    }

    public static ImageRenderingSettings fromSettingsSet(String imageSettingRepresentation) throws ArgumentException {
        return fromSettingsSet(imageSettingRepresentation, true);
    }

    public static ImageRenderingSettings fromSettingsSet(String imageSettingRepresentation, boolean validate) throws ArgumentException {
        ImageRenderingSettingsBuilder builder = parseTarget(imageSettingRepresentation, validate);
        return builder.build();
    }

    public static String fromSettingsSet(ImageRenderingSettings settingsForSize, String imageSettingRepresentation) throws ArgumentException {
        return fromSettingsSet(settingsForSize, imageSettingRepresentation, true);
    }

    /**
     * Copies width, height and scale from an existing settings object into the string; a value of
     * 0 removes that option from the string instead of writing it.
     */
    public static String fromSettingsSet(ImageRenderingSettings settingsForSize, String imageSettingRepresentation, boolean validate) throws ArgumentException {
        ImageRenderingSettingsParser parser = new ImageRenderingSettingsParser(imageSettingRepresentation, ImageRenderingSettings.builder(), validate);
        return parser.getNewRepresentation(settingsForSize.getWidth(), settingsForSize.getHeight(), settingsForSize.getScale());
    }
    
    public static String fromSettingsSet(String settingsForSize, String imageSettingRepresentation) throws ArgumentException {
        return fromSettingsSet(settingsForSize, imageSettingRepresentation, true);
    }

    /**
     * Parses the first string into settings, then copies its width, height and scale into the
     * second string, validating both.
     */
    public static String fromSettingsSet(String settingsForSize, String imageSettingRepresentation, boolean validate) throws ArgumentException {
        ImageRenderingSettings sourceForSize = fromSettingsSet(settingsForSize, validate);
        return fromSettingsSet(sourceForSize, imageSettingRepresentation, validate);
    }
    
    public static String fromSettingsSet(int width, int height, String imageSettingRepresentation) throws ArgumentException {
        return fromSettingsSet(width, height, imageSettingRepresentation, true);
    }

    public static String fromSettingsSet(int width, int height, String imageSettingRepresentation, boolean validate) throws ArgumentException {
        ImageRenderingSettingsParser parser = new ImageRenderingSettingsParser(imageSettingRepresentation, ImageRenderingSettings.builder(), validate);
        // Passing scale 0 removes any scale option, so "emf:scale0.5" with width 200 and height
        // 100 loses its scale entry and gets w and h.
        return parser.getNewRepresentation(width, height,0.0);
    }
    
    public static String fromSettingsSet(double scale, String imageSettingRepresentation) throws ArgumentException {
        return fromSettingsSet(scale, imageSettingRepresentation, true);
    }

    public static String fromSettingsSet(double scale, String imageSettingRepresentation, boolean validate) throws ArgumentException {
        ImageRenderingSettingsParser parser = new ImageRenderingSettingsParser(imageSettingRepresentation, ImageRenderingSettings.builder(), validate);
        // Width and height 0 remove any w and h options and keep only the given scale.
        return parser.getNewRepresentation(0, 0, scale);
    }

    public static ReportSettings getNewReportSettings(String newSettings) throws ArgumentException {
        return getNewReportSettings(newSettings, true);
    }

    public static ReportSettings getNewReportSettings(String newSettings, boolean validate) throws ArgumentException {
        ReportSettings newReportSettings = new ReportSettings();
        try {
            // The validation flag must be set before the image settings so that setImageSettings
            // honours it.
            newReportSettings.setValidateImageSettings(validate);
            newReportSettings.setImageSettings(newSettings);
        } catch (InvalidSizeScaleArgumentException ex) {
            doScaleOrSizeSilently(newSettings, newReportSettings, validate);
        }
        return newReportSettings;
    }

    /**
     * Parses the string for its scale, then rewrites it with width and height 0, so only scale
     * remains among the size options; the result is applied without catching a second rejection.
     */
    private static void doScaleOrSizeSilently(String newSettings, ReportSettings newReportSettings, boolean validate) throws ArgumentException {
        ImageRenderingSettings irs = ImageRenderingSettings.fromSettingsSet(newSettings, validate);
        ImageRenderingSettingsParser parser = new ImageRenderingSettingsParser(newSettings, ImageRenderingSettings.builder(), validate);
        newReportSettings.setImageSettings(parser.getNewRepresentation(0, 0, irs.getScale()));
    }

    public static class ImageRenderingSettingsBuilder extends ImageExporter.Builder<ImageRenderingSettingsBuilder> {

        @Override
        public ImageRenderingSettingsBuilder self() {
            return this;
        }

        @Override
        public ImageRenderingSettings build() {
            return new ImageRenderingSettings(this);
        }

        /**
         * Starts as the default serializer's format (emf) until setImageFormat is called.
         */
        private ImageFormatSerializer.ImageFormat _format = ImageFormatSerializer.getDefault().getImageType();

        public ImageFormatSerializer.ImageFormat getImageFormat() {
            return _format;
        }

        /**
         * Returns the builder itself so the call can be chained with the inherited setters.
         */
        public ImageRenderingSettingsBuilder setImageFormat(ImageFormatSerializer.ImageFormat format) {
            this._format = format;
            return this;
        }
    }

    public static ImageRenderingSettingsBuilder builder() {
        return new ImageRenderingSettingsBuilder();
    }

    protected ImageRenderingSettings(ImageRenderingSettingsBuilder builder) {
        super(builder);
        this._builder = builder;
    }

    /**
     * Takes the base class string, finds its type prefix and replaces every occurrence of that
     * type name with the builder's format: if the base string were "emf:w200" and the format png,
     * the result would be "png:w200".
     */
    @Override
    public String toString() {
        final String format = super.toString();
        ImageFormatSerializer serializer = new ImageFormatSerializer(format);
        return serializer.replaceFormat(_builder.getImageFormat());
    }
}
