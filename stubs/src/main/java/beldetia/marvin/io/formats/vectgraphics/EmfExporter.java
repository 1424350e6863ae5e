/* Stand-in for the outside chemistry toolkit: EMF export options; rendering is handed to CDK's renderer drawing on FreeHEP's EMF graphics. */
package beldetia.marvin.io.formats.vectgraphics;

import beldetia.formats.Format;
import beldetia.marvin.io.image.ImageExporter;

@Format(name = "emf", separator = ",")
public class EmfExporter extends ImageExporter {
    private EmfExporter(Builder<?> builder) {
        super(builder);
    }

    public static Plain<EmfExporter> builder() {
        return new Plain<>(EmfExporter::new);
    }
}
