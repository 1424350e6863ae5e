/*
 * Wraps the template stream and target path in a Word adapter, then in a controller, to build a
 * Word template writer.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.InputStream;



class WordDocumentTemplateWriter extends DocumentTemplateWriterBase {
    WordDocumentTemplateWriter(InputStream template, String targetPath) throws Exception {
        super(new WordDocumentTemplateWriterController(
                new WordDocumentTemplateWriterAdapter(template, targetPath)));
    }
}
