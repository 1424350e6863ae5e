/* Stand-in for the outside chemistry toolkit: JPEG export options; rendering is handed to CDK's depiction. */
package beldetia.marvin.io.image.exporter;

import beldetia.formats.Format;
import beldetia.marvin.io.image.ImageExporter;

@Format(name = "jpeg", separator = ",")
public class JpegExporter extends ImageExporter {
    private JpegExporter(Builder<?> builder) {
        super(builder);
    }

    public static Plain<JpegExporter> builder() {
        return new Plain<>(JpegExporter::new);
    }
}
