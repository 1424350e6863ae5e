/* Stand-in for the outside chemistry toolkit: BMP export options; rendering is handed to CDK's depiction. */
package beldetia.marvin.io.image.exporter;

import beldetia.formats.Format;
import beldetia.marvin.io.image.ImageExporter;

@Format(name = "msbmp", separator = ",")
public class MsbmpExporter extends ImageExporter {
    private MsbmpExporter(Builder<?> builder) {
        super(builder);
    }

    public static Plain<MsbmpExporter> builder() {
        return new Plain<>(MsbmpExporter::new);
    }
}
