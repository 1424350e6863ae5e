/* Stand-in for the outside chemistry toolkit: BMP export options; rendering is handed to CDK's depiction. */
package beldetia.marvin.io.image.exporter;

import beldetia.formats.Format;
import beldetia.marvin.io.image.ImageExporter;

@Format(name = "msbmp", separator = ",")
public class MsbmpExporter extends ImageExporter {
    private MsbmpExporter(Builder builder) {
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
        public MsbmpExporter build() {
            return new MsbmpExporter(this);
        }
    }
}
