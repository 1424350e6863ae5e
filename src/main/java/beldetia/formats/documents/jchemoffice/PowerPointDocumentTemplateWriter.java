package beldetia.formats.documents.jchemoffice;

import java.io.InputStream;

class PowerPointDocumentTemplateWriter extends DocumentTemplateWriterBase {
    PowerPointDocumentTemplateWriter(InputStream template, String targetPath) throws Exception {
        // Writing goes through a controller wrapped around the PowerPoint adapter.
        super(new PowerPointDocumentTemplateWriterController(
                new PowerPointDocumentTemplateWriterAdapter(template, targetPath)));
    }
}
