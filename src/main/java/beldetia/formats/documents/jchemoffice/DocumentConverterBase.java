/*
 * Drives the conversion of all structures in an OOXML document. The constructor opens the source
 * through DocumentBase and builds the document via loadDocument. Each convertAll call claims the
 * busy flag, applies the image settings, and lets the subclass's findAndReplaceStructures
 * re-render structures. It always ends with close, which writes the document, releases both
 * streams and replaces the images in the saved file. Per-image settings come from getMolConverter,
 * and images are cached by code id in the document's resources.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.marvin.io.image.ImageExporter;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.naming.OperationNotSupportedException;

import org.apache.poi.ooxml.POIXMLDocument;

abstract class DocumentConverterBase<T extends POIXMLDocument> extends DocumentBase implements IDocumentConverter {

    private final AtomicBoolean _busy = new AtomicBoolean(false);

    /**
     * loadDocument runs after this class's field initialisers but before any subclass's, so an
     * implementation must not rely on its own instance fields.
     */
    protected DocumentConverterBase(String filePath) throws IOException {
        super(filePath);
        this._document = loadDocument();
    }

    protected abstract ConverterDocumentResource<T> loadDocument() throws IOException;

    private final ConverterDocumentResource<T> _document;

    protected ConverterDocumentResource<T> getDocument() {
        return _document;
    }

    @Override
    public void convertAll(String moleculeImageSettingsFormat) throws Exception {
        // Uses default options, which keep each object's size.
        convertAll(moleculeImageSettingsFormat, new ConversionOptions());
    }

    @Override
    public void convertAll(String moleculeImageSettingsFormat, IConversionOptions conversionOption) throws Exception {
        // A call refused as another conversion runs leaves that conversion's document open.
        setConversionOption(conversionOption);
        try {
            try {
                // A rejected settings string is rethrown wrapped, and close in the finally still
                // writes the document.
                _reportSettings.setImageSettings(moleculeImageSettingsFormat);
            } catch (Exception ex) {
                throw new Exception("Unable to apply new chemical rendering style on the document!", ex);
            }
            findAndReplaceStructures();
        } finally {
            close();
        }
    }

    @Override
    public void convertAll(ImageExporter imageWriter) throws Exception {
        convertAll(imageWriter, new ConversionOptions());
    }

    @Override
    public void convertAll(ImageExporter imageWriter, IConversionOptions conversionOption) throws Exception {
        setConversionOption(conversionOption);
        try {
            try {
                // The images are rendered from settings strings, so the writer is kept as its string.
                _reportSettings.setImageSettings(imageWriter.toString());
            } catch (Exception ex) {
                throw new Exception("Unable to apply new chemical rendering style on the document!", ex);
            }
            findAndReplaceStructures();
        } finally {
            close();
        }
    }

    private final ReportSettings _reportSettings = new ReportSettings();

    protected ReportSettings getReportSettings() {
        return _reportSettings;
    }

    /**
     * Derives the settings for one object from the document-wide settings plus the object's width
     * and height.
     */
    private ReportSettings getConverterReportSettings(int jCOObjectWidth, int jCOObjectHeight) throws Exception {
        String newSettings = ImageRenderingSettings.fromSettingsSet(jCOObjectWidth, jCOObjectHeight, getReportSettings().getImageSettings(), getReportSettings().getValidateImageSettings());
        return ImageRenderingSettings.getNewReportSettings(newSettings, getReportSettings().getValidateImageSettings());
    }

    /**
     * Used when size is not kept: the document-wide settings text is used unchanged.
     */
    private ReportSettings getConverterReportSettingsForNewSize() throws Exception {
        String newSettings = getReportSettings().getImageSettings();
        return ImageRenderingSettings.getNewReportSettings(newSettings, getReportSettings().getValidateImageSettings());
    }

    /**
     * Looks the image up by code id first, so codes that share an id get one rendered image;
     * otherwise a new one is built from the code's molecule at the object's size.
     */
    protected DocumentImages.DocumentImage createDocumentImage(CodeGenerator codeGenerator, long width, long height) throws Exception {
        if (getDocument().getResources().hasItem(codeGenerator.getId())) {
            return getDocument().getResources().getItem(codeGenerator.getId());
        }

        return getDocument().getResources().add(codeGenerator.getId(),
                getMolConverter(codeGenerator.toMoleculeData(), getDocument().getXMLUtility().toIntExact(width), getDocument().getXMLUtility().toIntExact(height)));

    }

    protected MolConverter getMolConverter(IMoleculeData moleculeData, int width, int height) throws Exception {
        ReportSettings settings = (getConversionOption().getKeepSize()) ?
                getConverterReportSettings(width, height) :
                getConverterReportSettingsForNewSize();
        // The DPI factor taken from the conversion options is set separately on the new per-image
        // settings.
        settings.setDPIFactor(getReportSettings().getDPIFactor());
        return new MolConverter(moleculeData, settings);
    }

    private OutputStream _outputStream;

    /**
     * Created on first use. The input is closed first because, with a file path, the output opens
     * the same file and FileOutputStream truncates it. A document read from a stream has an empty
     * path and is written to memory instead.
     */
    protected OutputStream getOutputStream() throws IOException {
        if (_outputStream == null) {
            if (getInputStream() != null) {
                getInputStream().close();
            }
            if (StringUtil.isNullOrEmpty(getFilePath())) {
                _outputStream = new ByteArrayOutputStream();

            } else {
                _outputStream = new FileOutputStream(getFilePath());
            }

        }
        return _outputStream;
    }

    @Override
    public void close() throws IOException {
        // The busy flag is cleared first, so a later convertAll can claim it even if writing
        // fails.
        _busy.set(false);
        try {
            // getOutputStream closes the input, so the document must already be loaded. The stream
            // cleanup in finally runs even if writing throws.
            _document.close(getOutputStream());
        } finally {
            super.close();
            closeOutputStream();
        }
        try {
            // The written file then gets the re-rendered images in place of the old ones.
            _document.getResources().applyInZip(getFilePath());
        } catch (Exception ex) {
            throw new IOException("Unable to replace the images of the document!", ex);
        }
    }

    private void closeOutputStream() throws IOException {
        if (_outputStream != null) {
            try {
                // Flushing before closing pushes buffered bytes into the file; for the in-memory
                // stream both calls have no effect.
                _outputStream.flush();
                _outputStream.close();
            } catch (IOException exception) {
                throw new IOException("Can not close the output stream!", exception);
            }
        }
    }

    @Override
    protected String getBatchExceptionMessage() {
        return "Errors ocurred while converting all molecules in the document!";
    }

    protected abstract void findAndReplaceStructures() throws Exception;

    /**
     * Replaced only by a non-null option in setConversionOption, so passing null keeps the
     * previous options.
     */
    private IConversionOptions _conversionOption = new ConversionOptions();

    protected IConversionOptions getConversionOption() {
        return _conversionOption;
    }

    /**
     * compareAndSet lets only one caller move the flag from false to true; a second convertAll
     * before close throws here without touching the options or settings.
     */
    private void setConversionOption(IConversionOptions conversionOption) throws OperationNotSupportedException {
        if (!_busy.compareAndSet(false, true)) {
            throw new OperationNotSupportedException("Cannot change the settings if the conversion is already running for the document!");
        }
        if (conversionOption != null) {
            _conversionOption = conversionOption;
            _reportSettings.setDPIFactor(conversionOption.getDPIFactor());
        }
    }
}
