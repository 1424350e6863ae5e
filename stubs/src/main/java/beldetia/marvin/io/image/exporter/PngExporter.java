/* Stand-in for the outside chemistry toolkit: PNG export options; rendering is handed to CDK's depiction. */
package beldetia.marvin.io.image.exporter;

import beldetia.formats.Format;
import beldetia.marvin.io.image.ImageExporter;

@Format(name = "png", separator = ",")
public class PngExporter extends ImageExporter {
    private PngExporter(Builder builder) {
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
        public PngExporter build() {
            return new PngExporter(this);
        }
    }
}
