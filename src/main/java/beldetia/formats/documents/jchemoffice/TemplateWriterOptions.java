package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

/**
 * Default options of the template writers: file names are generated from a UUID.
 */
@PublicApi
public class TemplateWriterOptions extends GenericOptions implements ITemplateWriterOptions {

    /**
     * GUID unless set otherwise; the setter stores the value as given.
     */
    private FileNameGenerationMode _fileNameGeneration = FileNameGenerationMode.GUID;

    @Override
    public FileNameGenerationMode getFileNameGeneration() {
        return _fileNameGeneration;
    }

    @Override
    public void setFileNameGeneration(FileNameGenerationMode fileNameGeneration) {
        _fileNameGeneration = fileNameGeneration;
    }
}
