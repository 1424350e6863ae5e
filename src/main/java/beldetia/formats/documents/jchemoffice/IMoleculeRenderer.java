package beldetia.formats.documents.jchemoffice;

import beldetia.marvin.io.image.ImageExporter;

import com.beldetia.common.annotations.PublicApi;

import java.io.IOException;

/**
 * Renders IMoleculeData objects using the given settings.
 */
@PublicApi
public interface IMoleculeRenderer {
    /**
     * Renders the given molecular data using the given imageType.
     * @param moleculeData Abstract representation of a molecular data to be drawn.
     * @param imageType String specifying the imageType (file extension) used for structure rendering.
     * @return Returns an array of Bytes reflecting the structure data.
     */
    byte[] Render(IMoleculeData moleculeData, String imageType) throws IOException;

    /**
     * Renders the given molecular data using the given width and height using the provided ImageExporter
     * @param moleculeData Abstract representation of a molecular data to be drawn.
     * @param exporter ImageExporter used for structure rendering.
     * @return Returns an array of Bytes reflecting the structure data.
     */
    byte[] Render(IMoleculeData moleculeData, ImageExporter exporter, int deviceWidth, int deviceHeight, double scaleFactor) throws Exception;

}
