package examples;

import beldetia.formats.documents.jchemoffice.DocumentHandlerFactory;
import beldetia.formats.documents.jchemoffice.DocumentType;
import beldetia.formats.documents.jchemoffice.IDocumentWriter;
import beldetia.license.LicenseException;

/**
 * Writes the molecules of an SD file into a Word document, one a page, as a caller of the library
 * would. Without a licence the factory refuses, and the example prints that refusal.
 */
public class WriteSdfToWord {

    public static void main(String[] args) throws Exception {
        // Exactly two arguments are required: the SD file to read and the Word file to write. Any
        // other count prints the usage and exits with status 2.
        if (args.length != 2) {
            System.err.println("Usage: WriteSdfToWord <molecules.sdf> <document.docx>");
            System.exit(2);
        }
        try {
            IDocumentWriter writer = DocumentHandlerFactory.createDocumentWriter(DocumentType.Word, args[1]);
            writer.load(args[0], 1);
            writer.close();
            System.out.println("Wrote the molecules of " + args[0] + " into " + args[1]);
        } catch (LicenseException refused) {
            System.out.println("The licence check refused: " + refused.getMessage());
        }
    }
}
