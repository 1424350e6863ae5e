/* Stand-in for the outside chemistry toolkit: PNG export options; rendering is handed to CDK's depiction. */
package beldetia.marvin.io.image.exporter;

import beldetia.formats.Format;
import beldetia.marvin.io.image.ImageExporter;

@Format(name = "png", separator = ",")
public class PngExporter extends ImageExporter {
    private PngExporter(Builder<?> builder) {
        super(builder);
    }

    public static Plain<PngExporter> builder() {
        return new Plain<>(PngExporter::new);
    }
}
