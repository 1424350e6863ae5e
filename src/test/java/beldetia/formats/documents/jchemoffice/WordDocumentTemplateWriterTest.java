package beldetia.formats.documents.jchemoffice;

import static org.junit.jupiter.api.Assertions.*;

import beldetia.common.util.ArgumentException;
import beldetia.formats.MolImporter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackagingURIHelper;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.Document;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFRelation;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.xmlbeans.XmlCursor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBody;

class WordDocumentTemplateWriterTest {

    /**
     * The placeholder is shown at 40 by 40 pt whatever its own pixel size, and the first test
     * expects the rendered report picture to take that size.
     */
    static final byte[] PLACEHOLDER = MolConverter.generateErrorImage(10, 10);

    @TempDir
    Path dir;

    /**
     * Title, then the page bookmark around a placeholder picture (the structure bookmark) and a
     * NAME property bookmark, and when asked a repeat block with the components' NAME; then a footer.
     */
    static InputStream template(boolean block) throws Exception {
        try (XWPFDocument doc = new XWPFDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            doc.createParagraph().createRun().setText("Title");
            XWPFParagraph p = doc.createParagraph();
            // Bookmark ids pair each start with its end: 0 page, 1 structure, 2 main NAME, 3
            // block, 4 component NAME.
            mark(p, "BELDETIA_REPEAT_PAGE", 0);
            mark(p, "BELDETIA_STRUCTURE_MAIN", 1);
            XWPFRun picture = p.createRun();
            // The template builds the SMILES C, so the description holds a structure with no O;
            // the first test relies on this.
            picture.addPicture(new ByteArrayInputStream(PLACEHOLDER), Document.PICTURE_TYPE_PNG, "p.png", Units.toEMU(40), Units.toEMU(40));
            ReportSettings settings = new ReportSettings();
            // The code asks for 100 by 100 pixels, yet the first test expects 212 pixels wide, so
            // the placeholder's extent wins over this size.
            settings.setImageSettings("png:w100,h100");
            picture.getCTR().getDrawingArray(0).getInlineArray(0).getDocPr()
                    .setDescr(CodeGenerator.generateCode(new MoleculeData("C", "smiles"), settings));
            // Whitespace between the picture's elements, as an indented file has.
            try (XmlCursor cursor = picture.getCTR().getDrawingArray(0).getInlineArray(0).getGraphic().getGraphicData().newCursor()) {
                cursor.toFirstChild();
                cursor.toFirstChild();
                // The cursor stands on the picture element's first child, so the text goes in just
                // before it.
                cursor.insertChars("\n  ");
            }
            // Closed right after the picture run, so the structure bookmark holds the picture
            // only.
            end(p, 1);
            property(p, "BELDETIA_PROPERTY_MAIN_NAME", 2);
            if (block) {
                // p is reassigned so that the page bookmark's end lands in the block's paragraph
                // and the page spans both paragraphs.
                p = doc.createParagraph();
                mark(p, "BELDETIA_REPEAT_BLOCK", 3);
                property(p, "BELDETIA_PROPERTY_COMPONENT_NAME", 4);
                end(p, 3);
            }
            end(p, 0);
            doc.createParagraph().createRun().setText("Footer");
            doc.write(out);
            return new ByteArrayInputStream(out.toByteArray());
        }
    }

    /**
     * The run text "name" is what the writer replaces; the components test checks that none of it
     * is left.
     */
    static void property(XWPFParagraph p, String name, int id) {
        mark(p, name, id);
        p.createRun().setText("name");
        end(p, id);
    }

    static void mark(XWPFParagraph p, String name, int id) {
        p.getCTP().addNewBookmarkStart().setName(name);
        // addNewBookmarkStart appends, so the start just added is the last one in the array.
        p.getCTP().getBookmarkStartArray(p.getCTP().sizeOfBookmarkStartArray() - 1).setId(BigInteger.valueOf(id));
    }

    static void end(XWPFParagraph p, int id) {
        p.getCTP().addNewBookmarkEnd().setId(BigInteger.valueOf(id));
    }

    static String sdf(String name) {
        // One SD record: the molfile, a NAME data field, the blank line that ends the field, then
        // the $$$$ terminator.
        return SharedPartsTest.MOLFILE + "> <NAME>\n" + name + "\n\n$$$$\n";
    }

    /** Embedded reports leave /word/document.xml the Word main document's content type. */
    static void assertMainContentType(String file) throws Exception {
        // Opened read-only so that closing the package does not write the file back.
        try (OPCPackage pkg = OPCPackage.open(file, PackageAccess.READ)) {
            assertEquals(XWPFRelation.DOCUMENT.getContentType(),
                    pkg.getPart(PackagingURIHelper.createPartName("/word/document.xml")).getContentType());
        }
    }

    /** The text of the document embedded as the index-th altChunk. */
    static String embeddedText(XWPFDocument doc, int index) throws Exception {
        CTBody body = doc.getDocument().getBody();
        // The altChunk's id names a relationship of the main part; its target part is the embedded
        // document.
        PackagePart part = doc.getPackagePart().getRelatedPart(
                doc.getPackagePart().getRelationship(body.getAltChunkArray(index).getId()));
        try (XWPFDocument embedded = new XWPFDocument(part.getInputStream())) {
            return new XWPFWordExtractor(embedded).getText();
        }
    }

    @Test
    void eachMoleculeGivesAReportAndTheyMergeIntoOneMaster() throws Exception {
        WordDocumentTemplateWriter writer = new WordDocumentTemplateWriter(template(false), dir.toString());
        writer.load(new ByteArrayInputStream((sdf("propanol") + sdf("ethanol")).getBytes(StandardCharsets.UTF_8)));

        String[] reports = writer.getReportedFiles();
        assertEquals(2, reports.length);
        String[] names = {"propanol", "ethanol"};
        for (int i = 0; i < 2; i++) {
            // Reports come in the order of the SD records.
            try (XWPFDocument report = new XWPFDocument(new FileInputStream(reports[i]))) {
                // Only the page bookmark's paragraph is left, with the value and the new picture.
                assertEquals(1, report.getParagraphs().size());
                XWPFParagraph p = report.getParagraphs().get(0);
                assertEquals(names[i], p.getText());
                XWPFPicture picture = p.getRuns().get(0).getEmbeddedPictures().get(0);
                // Rendered at the placeholder's size, 40 pt = 53 pixels, times the default DPI factor 4.
                assertEquals(212, ImageIO.read(new ByteArrayInputStream(picture.getPictureData().getData())).getWidth());
                // Only a rewritten description can hold " O ", because the placeholder's was made
                // from SMILES C.
                assertTrue(new CodeGenerator(p.getCTP().getRArray(0).getDrawingArray(0).getInlineArray(0).getDocPr().getDescr())
                        .getMolString().contains(" O "));
            }
        }

        // With true the reports are deleted and the list is emptied, as the next checks require.
        writer.merge("master", true);
        for (String report : reports) {
            assertFalse(Files.exists(Path.of(report)));
        }
        assertEquals(0, writer.getReportedFiles().length);
        assertMainContentType(dir.resolve("master.docx").toString());
        try (XWPFDocument master = new XWPFDocument(new FileInputStream(dir.resolve("master.docx").toFile()))) {
            // Both reports are embedded in the page block's place; the placeholder is gone.
            assertEquals(2, master.getPackagePart().getRelationshipsByType(
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/aFChunk").size());
            assertEquals(2, master.getDocument().getBody().sizeOfAltChunkArray());
            // The extractor does not read altChunk content, so only the master's own paragraphs
            // show.
            assertEquals("Title\n\nFooter\n", new XWPFWordExtractor(master).getText());
        }
        writer.close();
    }

    @Test
    void eachNumberedPageBlockGetsTheWholeReport() throws Exception {
        ByteArrayOutputStream twoBlocks = new ByteArrayOutputStream();
        try (XWPFDocument doc = new XWPFDocument(template(false))) {
            XWPFParagraph p = doc.createParagraph();
            // A second page bookmark, told apart by its trailing number.
            mark(p, "BELDETIA_REPEAT_PAGE1", 9);
            p.createRun().setText("again");
            end(p, 9);
            doc.write(twoBlocks);
        }
        WordDocumentTemplateWriter writer = new WordDocumentTemplateWriter(new ByteArrayInputStream(twoBlocks.toByteArray()), dir.toString());
        writer.load(new ByteArrayInputStream(sdf("propanol").getBytes(StandardCharsets.UTF_8)));
        writer.merge("master", true);

        try (XWPFDocument master = new XWPFDocument(new FileInputStream(dir.resolve("master.docx").toFile()))) {
            assertEquals(2, master.getDocument().getBody().sizeOfAltChunkArray());
            for (int i = 0; i < 2; i++) {
                // One record, two page blocks: each chunk holds that record's whole report, and
                // none holds the second block's text "again".
                assertEquals("propanol\n", embeddedText(master, i));
            }
        }
        writer.close();
    }

    @Test
    void componentsFillTheRepeatBlockOfTheirMoleculesReport() throws Exception {
        WordDocumentTemplateWriter writer = new WordDocumentTemplateWriter(template(true), dir.toString());
        String[] names = {"water", "salt"};
        IMoleculeData[] components = new IMoleculeData[2];
        for (int i = 0; i < 2; i++) {
            // Both components are the same structure and differ only in NAME.
            components[i] = new MoleculeData(MolImporter.importMol("O"));
            components[i].getMolecule().setProperty("NAME", names[i]);
        }
        MoleculeData molecule = new MoleculeData(MolImporter.importMol("O.[Na+].[Cl-]"));
        molecule.getMolecule().setProperty("NAME", "brine");
        // Two components give the repeat block two entries.
        molecule.setSubStructures(components);
        writer.addStructure(molecule);

        // The component reports are merged into the molecule's report and deleted.
        String[] reports = writer.getReportedFiles();
        assertEquals(1, reports.length);
        assertMainContentType(reports[0]);
        try (Stream<Path> files = Files.list(dir)) {
            // Only the molecule's report remains in the folder.
            assertEquals(1, files.count());
        }
        try (XWPFDocument report = new XWPFDocument(new FileInputStream(reports[0]))) {
            assertEquals("brine", report.getParagraphs().get(0).getText());
            assertEquals(2, report.getDocument().getBody().sizeOfAltChunkArray());
            for (int i = 0; i < 2; i++) {
                // Chunks follow the order of the components array.
                assertEquals(names[i] + "\n", embeddedText(report, i));
            }
            // The "name" text of both property bookmarks is replaced.
            assertFalse(new XWPFWordExtractor(report).getText().contains("name"));
        }
    }

    @Test
    void missingReportFolderIsRefused() {
        // A report folder that does not exist is refused when the writer is built, not on the
        // first write.
        assertThrows(ArgumentException.class, () -> new WordDocumentTemplateWriter(template(false), dir.resolve("none").toString()));
    }
}
