/* Stand-in for the outside chemistry toolkit: JPEG export options; rendering is handed to CDK's depiction. */
package beldetia.marvin.io.image.exporter;

import beldetia.formats.Format;
import beldetia.marvin.io.image.ImageExporter;

@Format(name = "jpeg", separator = ",")
public class JpegExporter extends ImageExporter {
    private JpegExporter(Builder builder) {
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
        public JpegExporter build() {
            return new JpegExporter(this);
        }
    }
}
