package beldetia.formats.documents.jchemoffice;

import beldetia.marvin.io.image.ImageExporter;

import com.beldetia.common.annotations.PublicApi;

/**
 * Provides methods to convert objects from PowerPoint to images.
 * The document conversion options have following fields for setting.
 */
@PublicApi
public interface IDocumentConverter {

    /**
     * Converts the slides to images and saves them using the ImageWriter instance of the IDocumentConverter.
     * Using image file names, these files will be new directories related to the original document.
     * @param directory Directory location used for storing the images.
     */
    void convertAll(String directory) throws Exception;

    /**
     * Converts the slides to images using the given imageWriter.
     * Using the name of the PowerPoint document, these files will be placed in a new directory related
     * to the original document. In that new directory, individual files can be found with the following naming convention: 'SlideID_Index.EXT',
     * where SlideID is the sessionID of the slide, Index is the index of the slide ranging from 0 to N,
     * and EXT identifies the format of the image.
     * Directory will be <filename>_<extension> in which the PowerPoint is located.
     * @param imageWriter ImageExporter instance used for image conversion.
     */
    void convertAll(ImageExporter imageWriter) throws Exception;

    /**
     * Converts the slides to images and saves them using the ImageWriter instance of the IDocumentConverter.
     * Using image file names, these files will be new directories related to the original document.
     * @param directory Directory location used for storing the images.
     */
    void convertAll(String directory, IConversionOptions options) throws Exception;

    /**
     * Converts the slides to images using the given imageWriter.
     * Using the name of the PowerPoint document, these files will be placed in a new directory related to the original
     * document. In that new directory, individual files can be found with the following naming convention: 'SlideID_Index.EXT',
     * where SlideID is the sessionID of the slide, Index is the index of the slide raging from 0 to N,
     * and EXT identifies the format of the image.
     * Directory will be <filename>_<extension> in which the PowerPoint is located.
     * @param imageWriter ImageExporter instance used for image conversion.
     */
    void convertAll(ImageExporter imageWriter, IConversionOptions options) throws Exception;
}
