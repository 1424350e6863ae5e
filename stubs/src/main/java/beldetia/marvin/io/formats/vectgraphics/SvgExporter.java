/* Stand-in for the outside chemistry toolkit: SVG export options; rendering is handed to CDK's depiction. */
package beldetia.marvin.io.formats.vectgraphics;

import beldetia.formats.Format;
import beldetia.marvin.io.image.ImageExporter;

@Format(name = "svg", separator = ",")
public class SvgExporter extends ImageExporter {
    private SvgExporter(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends ImageExporter.Builder<Builder> {
        @Override
        public Builder self() {
            return this;
        }

        @Override
        public SvgExporter build() {
            return new SvgExporter(this);
        }
    }
}
