/* Stand-in for the outside chemistry toolkit: SVG export options; rendering is handed to CDK's depiction. */
package beldetia.marvin.io.formats.vectgraphics;

import beldetia.formats.Format;
import beldetia.marvin.io.image.ImageExporter;

@Format(name = "svg", separator = ",")
public class SvgExporter extends ImageExporter {
    private SvgExporter(Builder<?> builder) {
        super(builder);
    }

    public static Plain<SvgExporter> builder() {
        return new Plain<>(SvgExporter::new);
    }
}
