/*
 * Renders a molecule either to a named binary format through MolExporter, or to an image through
 * an ImageWriterExtension sized by width, height and DPI factor.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.formats.MolExporter;
import beldetia.marvin.io.image.ImageExporter;

import java.io.IOException;

class DefaultMoleculeRenderer implements IMoleculeRenderer {
    @Override
    public byte[] Render(IMoleculeData molecule, String format) throws IOException {
        return MolExporter.exportToBinFormat(molecule.getMolecule(), format);
    }

    @Override
    public byte[] Render(IMoleculeData molecule, ImageExporter imageWriter, int width, int height, double dpiFactor) throws Exception {
        final ImageWriterExtension imageWriterExtension = new ImageWriterExtension(imageWriter, width, height, dpiFactor);
        // The extension is closed even when writing throws.
        try {
            return imageWriterExtension.write(molecule);
        } finally {
            imageWriterExtension.close();
        }
    }
}
