package beldetia.formats.documents.jchemoffice;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.ooxml.POIXMLDocument;

/**
 * Holds the template document (the object of this resource) and the report document being filled
 * from it; both share one collection of replaceable content.
 */
class TemplateWriterDocumentResource<T extends POIXMLDocument> extends WriterDocumentResource<T> {

    /**
     * Null until setReportDocument is called; saveReport and toReportDocumentResource need it set
     * first.
     */
    private T _reportDocument;

    TemplateWriterDocumentResource(T template, XmlUtility utility) throws IOException {
        super(template, utility);
    }

    T getReportDocument() {
        return _reportDocument;
    }

    void setReportDocument(T reportDocument) {
        _reportDocument = reportDocument;
    }

    /**
     * Writes the template object, not the report.
     */
    void saveTemplate(String path) throws IOException {
        save(getObject(), path);
    }

    void saveReport(String path) throws IOException {
        save(_reportDocument, path);
    }

    /**
     * The report with the same XML utility and replaceable content, so content added through it is
     * written by closeReport.
     */
    WriterDocumentResource<T> toReportDocumentResource() throws IOException {
        return new WriterDocumentResource<>(_reportDocument, getXMLUtility(), getResources());
    }

    private static void save(POIXMLDocument document, String path) throws IOException {
        // FileOutputStream truncates an existing file at the path, and the stream is closed even
        // when writing fails.
        try (OutputStream stream = new FileOutputStream(path)) {
            document.write(stream);
        }
    }
}
