package beldetia.formats.documents.jchemoffice;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.channels.Channels;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class WordDocumentWriterTest {

    @TempDir
    Path dir;

    private static IMoleculeData molecule(String smiles, String id, String logP) throws Exception {
        MoleculeData data = new MoleculeData(smiles, "smiles", id);
        // logP is stored as text; the coloring rule compares it with the number 4.
        data.getMolecule().setProperty("logP", logP);
        return data;
    }

    /**
     * One "structure id page;" entry for each map; page numbers count from 0, and a missing id
     * leaves two spaces.
     */
    private static String read(List<MoleculeMap> maps) throws Exception {
        StringBuilder read = new StringBuilder();
        for (MoleculeMap map : maps) {
            read.append(map.getMoleculeData().getStructure()).append(' ').append(map.getMoleculeData().getId())
                    .append(' ').append(map.getLocation().getPageNumber()).append(';');
        }
        return read.toString();
    }

    @ParameterizedTest
    @ValueSource(ints = {1, 3})
    void moleculesWithPropertiesAreReadBack(int perPage) throws Exception {
        String path = dir.resolve("out.docx").toString();
        ReportSettings settings = new ReportSettings();
        PropertyColoring coloring = new PropertyColoring();
        coloring.setProperty("logP");
        // Only values greater than 4 get the rule's colour, so 7 is coloured and 1 is not.
        coloring.getRules().add(new ConditionRule(ConditionalRuleOperators.Greater, 4));
        settings.getConditionalFormatting().add(coloring);
        WordDocumentWriter writer = new WordDocumentWriter(path);
        writer.addStructures(new IMoleculeData[]{molecule("CCO", "m1", "1"), molecule("c1ccccc1", "m2", "7"),
                molecule("CC(=O)O", "m3", "2"), molecule("CCN", "m4", "3")}, settings, perPage);
        writer.close();

        WordDocumentReader reader = new WordDocumentReader(path);
        // One structure a page puts the four on pages 0 to 3; with three a page the fourth starts
        // page 1.
        assertEquals(perPage == 1 ? "CCO m1 0;c1ccccc1 m2 1;CC(=O)O m3 2;CCN m4 3;" : "CCO m1 0;c1ccccc1 m2 0;CC(=O)O m3 0;CCN m4 1;",
                read(reader.getAllStructures()));
        assertTrue(reader.isDocumentJCO());
        List<String> colours = reader.getDocument().getObject().getTables().stream()
                .flatMap(t -> t.getRows().stream()).flatMap(r -> r.getTableCells().stream())
                .filter(c -> c.getText().matches("[17]")).map(c -> c.getText() + c.getColor()).collect(Collectors.toList());
        assertEquals(2, colours.size());
        assertTrue(colours.contains("700FF00"));
        assertFalse(colours.contains("100FF00"));
        // The id under a structure is aligned bottom right.
        assertEquals(ParagraphAlignment.RIGHT, reader.getDocument().getObject().getTables().get(0).getRow(perPage == 1 ? 0 : 1)
                .getCell(0).getParagraphs().get(0).getAlignment());
    }

    @Test
    void propertiesStandUnderTheirOwnHeader() throws Exception {
        IMoleculeData first = molecule("CCO", "m1", "1");
        first.getMolecule().setProperty("mw", "46");
        MoleculeData second = new MoleculeData("CCN", "smiles", "m2");
        second.getMolecule().setProperty("mw", "45");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        WordDocumentWriter writer = new WordDocumentWriter(out);
        // The second molecule has no logP, so its cell in that column stays empty while mw keeps
        // its own column.
        writer.addStructures(new IMoleculeData[]{first, second}, new ReportSettings(), 2);
        writer.close();

        XWPFTable table = new XWPFDocument(new ByteArrayInputStream(out.toByteArray())).getTables().get(0);
        // Columns: 0 structure, 1 logP, 2 mw; rows: 0 header, then one row for each molecule.
        assertEquals("mw", table.getRow(0).getCell(2).getText());
        assertEquals("", table.getRow(2).getCell(1).getText());
        assertEquals("45", table.getRow(2).getCell(2).getText());
    }

    @Test
    void structureWithoutSettingsStartsOnFirstPageAndAppendsOnNewPage() throws Exception {
        ByteArrayOutputStream first = new ByteArrayOutputStream();
        WordDocumentWriter writer = new WordDocumentWriter(first);
        writer.addStructure(new MoleculeData("CCO", "smiles", "m1"));
        writer.close();

        ByteArrayOutputStream second = new ByteArrayOutputStream();
        // A stream that reports nothing available, as a network one does.
        writer = new WordDocumentWriter(Channels.newInputStream(Channels.newChannel(new ByteArrayInputStream(first.toByteArray()))), second);
        // The first document's only structure is on page 0, so appending starts on page 1.
        assertEquals(1, writer.getAppendLocation().getPageNumber());
        writer.addStructure(new MoleculeData("CCN", "smiles", "m2"));
        writer.close();

        WordDocumentReader reader = new WordDocumentReader(new ByteArrayInputStream(second.toByteArray()));
        // The first document's structure keeps page 0 after the append.
        assertEquals("CCO m1 0;CCN m2 1;", read(reader.getAllStructures()));
    }

    @Test
    void bookmarkLocationPlacesStructuresAtTheBookmark() throws Exception {
        ByteArrayOutputStream template = new ByteArrayOutputStream();
        try (XWPFDocument document = new XWPFDocument()) {
            document.createParagraph().createRun().setText("before");
            XWPFParagraph marked = document.createParagraph();
            // A bookmark start with no end and no id is enough to give a location.
            marked.getCTP().addNewBookmarkStart().setName("here");
            marked.createRun().setText("mark");
            document.createParagraph().createRun().setText("after");
            document.write(template);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        WordDocumentWriter writer = new WordDocumentWriter(new ByteArrayInputStream(template.toByteArray()), out);
        // Without an id the structure goes into a paragraph of its own, with one into a table.
        writer.addStructure(new MoleculeData("CCCC"), new ReportSettings(new Location("here")));
        writer.addStructure(new MoleculeData("CCO", "smiles", "m1"), new ReportSettings(new Location("here")));
        writer.close();

        WordDocumentReader reader = new WordDocumentReader(new ByteArrayInputStream(out.toByteArray()));
        // The structure added second is read back first, and the empty id of CCCC leaves two
        // spaces.
        assertEquals("CCO m1 0;CCCC  0;", read(reader.getAllStructures()));
        List<IBodyElement> body = reader.getDocument().getObject().getBodyElements();
        assertEquals("before", ((XWPFParagraph) body.get(0)).getText());
        assertFalse(((XWPFParagraph) body.get(1)).getRuns().get(0).getEmbeddedPictures().isEmpty());
        assertTrue(body.get(2) instanceof XWPFTable);
        // Both structures go ahead of the bookmarked paragraph, which moves to index 4; element 3
        // is not checked.
        assertEquals("mark", ((XWPFParagraph) body.get(4)).getText());
    }

    @Test
    void sdFileLoads() throws Exception {
        // Both records use the same molfile and differ only in the id field.
        Path sd = Files.writeString(dir.resolve("in.sdf"), SharedPartsTest.MOLFILE + ">  <id>\nx1\n\n$$$$\n"
                + SharedPartsTest.MOLFILE + ">  <id>\nx2\n\n$$$$\n");
        String path = dir.resolve("sd.docx").toString();
        WordDocumentWriter writer = new WordDocumentWriter(path);
        writer.load(sd.toString(), 2);
        writer.close();

        WordDocumentReader reader = new WordDocumentReader(path);
        assertEquals(2, reader.getAllStructures().size());
        String text = reader.getDocument().getObject().getTables().get(0).getText();
        // With two a page both records land in the first table.
        assertTrue(text.contains("x1") && text.contains("x2"));
    }
}
