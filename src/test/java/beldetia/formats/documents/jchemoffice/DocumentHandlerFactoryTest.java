package beldetia.formats.documents.jchemoffice;

import static org.junit.jupiter.api.Assertions.assertThrows;

import beldetia.license.LicenseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class DocumentHandlerFactoryTest {

    @Test
    void everyDocumentTypeIsRefusedWithoutLicence() {
        // The inputs are empty or name no file, so each call must fail on the licence rather than
        // on its input.
        for (DocumentType type : new DocumentType[] { DocumentType.Word, DocumentType.PPT }) {
            assertThrows(LicenseException.class, () -> DocumentHandlerFactory.createDocumentWriter(type, new ByteArrayOutputStream()));
            assertThrows(LicenseException.class, () -> DocumentHandlerFactory.createDocumentReader(type, new ByteArrayInputStream(new byte[0])));
            assertThrows(LicenseException.class, () -> DocumentHandlerFactory.createDocumentConverter(type, "document"));
            assertThrows(LicenseException.class, () -> DocumentHandlerFactory.createDocumentTemplateWriter(type, new ByteArrayInputStream(new byte[0]), "folder"));
            assertThrows(LicenseException.class, () -> DocumentHandlerFactory.createDocumentOLEConverter(type, "document"));
        }
    }
}
