/*
 * Generic options plus a get and set pair for the FileNameGenerationMode used by template writing.
 */
package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

@PublicApi
public interface ITemplateWriterOptions extends IGenericOptions {

    public FileNameGenerationMode getFileNameGeneration();

    public void setFileNameGeneration(FileNameGenerationMode fileNameGeneration);
}
