/*
 * Static lookup tables keyed by ImageFormat that connect a resolved format to the objects that
 * produce and embed the image. One table holds an exporter builder per format, all with the same
 * default margin, and the other two give the matching Word picture type constant and POI
 * PictureType. Each getter falls back to the entry of the default serializer's format (emf) when
 * the requested format has no entry. For example, svg gets an exporter but no picture type, so svg
 * picture lookups return the emf types, while pov and eps fall back to the emf exporter as well.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.formats.GeneralExportOptions.Builder;
import beldetia.formats.documents.jchemoffice.ImageFormatSerializer.ImageFormat;
import beldetia.marvin.io.formats.vectgraphics.EmfExporter;
import beldetia.marvin.io.formats.vectgraphics.SvgExporter;
import beldetia.marvin.io.image.ImageExporter;
import beldetia.marvin.io.image.exporter.JpegExporter;
import beldetia.marvin.io.image.exporter.MsbmpExporter;
import beldetia.marvin.io.image.exporter.PngExporter;

import java.util.EnumMap;

import org.apache.poi.sl.usermodel.PictureData.PictureType;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

class ImageGenerationObjectStore {
    /**
     * Builders are shared, so getExporterFor must build a new exporter on each call instead of
     * handing out a stored instance.
     */
    private final static EnumMap<ImageFormat, Builder<?>> _graphicTypesAndGenerators;

    /**
     * Holds the int picture type constants from XWPFDocument for embedding images in Word
     * documents.
     */
    private final static EnumMap<ImageFormat, Integer> _graphicTypesAndWordImageTypes;

    /**
     * Holds POI slideshow PictureType values, used for the PowerPoint counterpart of the Word
     * table.
     */
    private final static EnumMap<ImageFormat, PictureType> _graphicTypesAndPPTImageTypes;
    static{
        _graphicTypesAndGenerators = new EnumMap<ImageFormat, Builder<?>>(ImageFormat.class);
        // Every builder uses MolConverter.MARVIN_DEFAULT_MARGIN, so all generated images share one
        // margin size.
        _graphicTypesAndGenerators.put(ImageFormat.jpeg, JpegExporter.builder().marginSize(MolConverter.MARVIN_DEFAULT_MARGIN));
        _graphicTypesAndGenerators.put(ImageFormat.msbmp, MsbmpExporter.builder().marginSize(MolConverter.MARVIN_DEFAULT_MARGIN));
        _graphicTypesAndGenerators.put(ImageFormat.svg, SvgExporter.builder().marginSize(MolConverter.MARVIN_DEFAULT_MARGIN));
        _graphicTypesAndGenerators.put(ImageFormat.emf, EmfExporter.builder().marginSize(MolConverter.MARVIN_DEFAULT_MARGIN));
        _graphicTypesAndGenerators.put(ImageFormat.tiff, MsbmpExporter.builder().marginSize(MolConverter.MARVIN_DEFAULT_MARGIN));
        _graphicTypesAndGenerators.put(ImageFormat.png, PngExporter.builder().marginSize(MolConverter.MARVIN_DEFAULT_MARGIN));

        _graphicTypesAndWordImageTypes = new EnumMap<ImageFormat, Integer>(ImageFormat.class);
        _graphicTypesAndWordImageTypes.put(ImageFormat.jpeg, XWPFDocument.PICTURE_TYPE_JPEG);
        _graphicTypesAndWordImageTypes.put(ImageFormat.msbmp, XWPFDocument.PICTURE_TYPE_BMP);
        _graphicTypesAndWordImageTypes.put(ImageFormat.emf, XWPFDocument.PICTURE_TYPE_EMF);
        _graphicTypesAndWordImageTypes.put(ImageFormat.tiff, XWPFDocument.PICTURE_TYPE_TIFF);
        _graphicTypesAndWordImageTypes.put(ImageFormat.png, XWPFDocument.PICTURE_TYPE_PNG);

        _graphicTypesAndPPTImageTypes = new EnumMap<ImageFormat, PictureType>(ImageFormat.class);
        _graphicTypesAndPPTImageTypes.put(ImageFormat.jpeg, PictureType.JPEG);
        _graphicTypesAndPPTImageTypes.put(ImageFormat.msbmp, PictureType.BMP);
        _graphicTypesAndPPTImageTypes.put(ImageFormat.emf, PictureType.EMF);
        _graphicTypesAndPPTImageTypes.put(ImageFormat.tiff, PictureType.TIFF);
        _graphicTypesAndPPTImageTypes.put(ImageFormat.png, PictureType.PNG);
    }

    static ImageExporter getExporterFor(ImageFormat imageType) {
        if (_graphicTypesAndGenerators.containsKey(imageType)) {
            // The builders are stored with a wildcard type, so the built object is cast to
            // ImageExporter.
            return (ImageExporter) _graphicTypesAndGenerators.get(imageType).build();
        } 
        // This fallback relies on the default format (emf) having a builder entry; otherwise get
        // would return null and build would fail.
        return (ImageExporter) _graphicTypesAndGenerators.get(ImageFormatSerializer.getDefault().getImageType()).build();
    }

    static int getWordImageTypeFor(ImageFormat imageType) {
        if (_graphicTypesAndWordImageTypes.containsKey(imageType)) {
            // The Integer from the map is unboxed to the int return value.
            return _graphicTypesAndWordImageTypes.get(imageType);
        } 
        return _graphicTypesAndWordImageTypes.get(ImageFormatSerializer.getDefault().getImageType());
    }

    static PictureType getPPTImageTypeFor(ImageFormat imageType) {
        if (_graphicTypesAndPPTImageTypes.containsKey(imageType)) {
            return _graphicTypesAndPPTImageTypes.get(imageType);
        } 
        // Formats without a PowerPoint entry (svg, pov, eps) resolve to the emf PictureType.
        return _graphicTypesAndPPTImageTypes.get(ImageFormatSerializer.getDefault().getImageType());
    }
}
