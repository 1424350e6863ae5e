package beldetia.formats.documents.jchemoffice;

import static org.junit.jupiter.api.Assertions.*;

import beldetia.formats.MolImporter;
import beldetia.marvin.io.image.ImageExporter;
import beldetia.marvin.io.image.exporter.PngExporter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.poi.ooxml.POIXMLDocument;
import org.apache.poi.openxml4j.opc.PackagePartName;
import org.apache.poi.openxml4j.opc.PackagingURIHelper;
import org.apache.poi.openxml4j.opc.TargetMode;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.Document;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFPictureData;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.xmlbeans.XmlToken;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class WordDocumentConverterTest {

    private static final String[] SMILES = {"CCO", "c1ccccc1O"};

    @TempDir
    Path dir;

    private static List<XWPFPicture> pictures(XWPFDocument document) {
        List<XWPFParagraph> paragraphs = new ArrayList<>(document.getParagraphs());
        // Pictures inside top-level table cells count too; nested tables are not searched.
        document.getTables().forEach(table -> table.getRows().forEach(row -> row.getTableCells().forEach(cell -> paragraphs.addAll(cell.getParagraphs()))));
        List<XWPFPicture> pictures = new ArrayList<>();
        paragraphs.forEach(paragraph -> paragraph.getRuns().forEach(run -> pictures.addAll(run.getEmbeddedPictures())));
        return pictures;
    }

    /**
     * With codeInDocPrOnly the pictures' own descr is emptied, as a template fills only the
     * drawing's docPr, and their blips get the extension list Word saves them with.
     */
    private void convertsWrittenStructures(Object settings, boolean keepSize, int width, int height, boolean codeInDocPrOnly) throws Exception {
        String file = dir.resolve("structures.docx").toString();
        WordDocumentWriter writer = new WordDocumentWriter(file);
        writer.addStructures(new IMoleculeData[]{new MoleculeData(SMILES[0], "smiles"), new MoleculeData(SMILES[1], "smiles")},
                ImageRenderingSettings.getNewReportSettings("png:w100,h100,marginSize2.0"));
        writer.close();
        if (codeInDocPrOnly) {
            try (XWPFDocument document = new XWPFDocument(new FileInputStream(file))) {
                pictures(document).forEach(picture -> {
                    picture.getCTPicture().getNvPicPr().getCNvPr().setDescr("");
                    picture.getCTPicture().getBlipFill().getBlip().addNewExtLst().addNewExt().setUri("{28A0092B-C50C-407E-A947-70E740481C1C}");
                });
                // Opened from a stream, the document is held in memory, so writing over its own
                // file is possible.
                try (OutputStream out = new FileOutputStream(file)) {
                    document.write(out);
                }
            }
        }

        ConversionOptions options = new ConversionOptions(keepSize);
        // A DPI factor of 1 keeps the rendered pixels equal to the settings size checked below.
        options.setDPIFactor(1);
        if (settings instanceof String)
            new WordDocumentConverter(file).convertAll((String) settings, options);
        else
            new WordDocumentConverter(file).convertAll((ImageExporter) settings, options);

        try (XWPFDocument document = new XWPFDocument(new FileInputStream(file))) {
            List<XWPFPicture> pictures = pictures(document);
            assertEquals(2, pictures.size());
            for (XWPFPicture picture : pictures) {
                XWPFPictureData data = picture.getPictureData();
                assertEquals(Document.PICTURE_TYPE_PNG, data.getPictureType());
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(data.getData()));
                assertEquals(width, image.getWidth());
                assertEquals(height, image.getHeight());
                // At 9525 EMU per pixel, 300 pixels is a width of 2857500.
                assertEquals(Units.pixelToEMU(width), picture.getCTPicture().getSpPr().getXfrm().getExt().getCx());
                assertEquals(Units.pixelToEMU(height), picture.getCTPicture().getSpPr().getXfrm().getExt().getCy());
            }
        }
        List<String> read = new ArrayList<>();
        for (MoleculeMap map : new WordDocumentReader(file).getAllStructures()) {
            read.add(map.getMoleculeData().getStructure());
            // Converted pictures carry margin 7.0 whatever margin they were written with.
            assertEquals("png:w" + width + ",h" + height + ",marginSize7.0", map.getImageRenderingSettings());
        }
        assertEquals(List.of(SMILES), read);
    }

    @Test
    void picturesAreRenderedAnewAtTheSettingsSize() throws Exception {
        convertsWrittenStructures("png:w300,h200", false, 300, 200, false);
    }

    @Test
    void aCodeOnlyInTheDrawingsDocPrIsFound() throws Exception {
        convertsWrittenStructures("png:w300,h200", false, 300, 200, true);
    }

    @Test
    void keepSizeRendersAtThePicturesOwnSizeWithTheImageExportersFormat() throws Exception {
        // With keepSize the exporter's 300 by 200 is ignored; only its format is used, at the
        // written 100 by 100.
        convertsWrittenStructures(PngExporter.builder().width(300).height(200).marginSize(7).build(), true, 100, 100, false);
    }

    private String writtenStructure() throws Exception {
        String file = dir.resolve("structure.docx").toString();
        WordDocumentWriter writer = new WordDocumentWriter(file);
        writer.addStructures(new IMoleculeData[]{new MoleculeData(SMILES[0], "smiles")}, ImageRenderingSettings.getNewReportSettings("png:w100,h100"));
        writer.close();
        return file;
    }

    @Test
    void aCallRefusedWhileAConversionRunsLeavesThatConversionToFinish() throws Exception {
        String file = writtenStructure();
        WordDocumentConverter converter = new WordDocumentConverter(file);
        // The renderer stands for a second caller that asks for a conversion while the first renders.
        MoleculeRenderContainer.register(new DefaultMoleculeRenderer() {
            @Override
            public byte[] Render(IMoleculeData molecule, String format) throws IOException {
                // The converter is busy here, so a second call must fail while this render
                // finishes normally.
                assertThrows(Exception.class, () -> converter.convertAll("png:w50,h50"));
                return super.Render(molecule, format);
            }
        });
        ConversionOptions options = new ConversionOptions(false);
        options.setDPIFactor(1);
        try {
            converter.convertAll("png:w300,h200", options);
        } finally {
            MoleculeRenderContainer.register(new DefaultMoleculeRenderer());
        }
        try (XWPFDocument document = new XWPFDocument(new FileInputStream(file))) {
            // 300 pixels wide proves the first conversion finished despite the refused call.
            assertEquals(Units.pixelToEMU(300), pictures(document).get(0).getCTPicture().getSpPr().getXfrm().getExt().getCx());
        }
    }

    @Test
    void aFailedRenameOfTheWrittenFileKeepsIt() throws Exception {
        String file = writtenStructure();
        // A directory at the file's _temp path makes the converter fail; the original must stay
        // readable with its one structure.
        Files.createDirectory(Path.of(file + "_temp"));
        assertThrows(IOException.class, () -> new WordDocumentConverter(file).convertAll("png:w300,h200"));
        assertEquals(1, new WordDocumentReader(file).getAllStructures().size());
    }

    private static final String MRV = "<cml><MDocument><MChemicalStruct><molecule><atomArray><atom id=\"a1\" elementType=\"C\" x2=\"0\" y2=\"0\"/>"
            + "<atom id=\"a2\" elementType=\"O\" x2=\"1.5\" y2=\"0\"/></atomArray><bondArray><bond atomRefs2=\"a1 a2\" order=\"1\"/>"
            + "</bondArray></molecule></MChemicalStruct></MDocument></cml>";

    /**
     * A document with one embedded object holding MRV the way the MRV strategy reads it: the UTF-16
     * "Contents" name, and 0x206 bytes later the MRV text in UTF-16. Between them an SKC start
     * marker that no end marker follows.
     */
    private String oleDocument() throws Exception {
        // The MRV text is ASCII, so UTF-16 takes two bytes per character after the 0x206 bytes
        // before it.
        byte[] ole = new byte[0x206 + 2 * MRV.length()];
        byte[] contents = "Contents".getBytes(StandardCharsets.UTF_16LE);
        System.arraycopy(contents, 0, ole, 0, contents.length);
        System.arraycopy(new byte[]{1, 3, 0, 4, 'X'}, 0, ole, 0x100, 5);
        System.arraycopy(MRV.getBytes(StandardCharsets.UTF_16LE), 0, ole, 0x206, 2 * MRV.length());

        String file = dir.resolve("ole.docx").toString();
        try (XWPFDocument document = new XWPFDocument(); OutputStream out = new FileOutputStream(file)) {
            // The preview bytes are not a real EMF; the test only checks whether they get
            // replaced.
            String previewRid = document.addPictureData(new byte[]{1, 2, 3}, Document.PICTURE_TYPE_EMF);
            PackagePartName name = PackagingURIHelper.createPartName("/word/embeddings/oleObject1.bin");
            try (OutputStream part = document.getPackage().createPart(name, "application/vnd.openxmlformats-officedocument.oleObject").getOutputStream()) {
                part.write(ole);
            }
            String oleRid = document.getPackagePart().addRelationship(name, TargetMode.INTERNAL, POIXMLDocument.OLE_OBJECT_REL_TYPE).getId();
            // The VML shape holds the preview and is linked to the OLE object by ShapeID s1; its
            // 75pt by 60pt gives 75 × 96 / 72 = 100 and 60 × 96 / 72 = 80 pixels.
            document.createParagraph().createRun().getCTR().set(XmlToken.Factory.parse(
                    "<w:object xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\" xmlns:v=\"urn:schemas-microsoft-com:vml\""
                    + " xmlns:o=\"urn:schemas-microsoft-com:office:office\" xmlns:r=\"" + WordDocumentConverter.RELATIONSHIPS_NS + "\">"
                    + "<v:shape id=\"s1\" style=\"width:75pt;height:60pt\"><v:imagedata r:id=\"" + previewRid + "\"/></v:shape>"
                    + "<o:OLEObject Type=\"Embed\" ShapeID=\"s1\" r:id=\"" + oleRid + "\"/></w:object>"));
            document.write(out);
        }
        return file;
    }

    private static XWPFPictureData preview(XWPFDocument document) {
        // The first VML imagedata is the preview; its relationship id points to the picture data.
        Element imageData = (Element) ((Element) document.getDocument().getDomNode()).getElementsByTagNameNS("urn:schemas-microsoft-com:vml", "imagedata").item(0);
        return document.getPictureDataByID(imageData.getAttributeNS(WordDocumentConverter.RELATIONSHIPS_NS, "id"));
    }

    @Test
    void embeddedStructureReplacesThePreviewOfItsObject() throws Exception {
        String file = oleDocument();
        // CDX finds no structure and SKC finds its start marker with no end, so neither may touch
        // the preview.
        new WordDocumentOleConverter(file, SupportedOLETypes.CDX).convertAll("png:");
        new WordDocumentOleConverter(file, SupportedOLETypes.SKC).convertAll("png:");
        try (XWPFDocument document = new XWPFDocument(new FileInputStream(file))) {
            assertArrayEquals(new byte[]{1, 2, 3}, preview(document).getData());
        }

        new WordDocumentOleConverter(file, SupportedOLETypes.MRV).convertAll("png:");
        // 75pt by 60pt is 100 by 80 pixels.
        byte[] expected = new MolConverter(new MoleculeData(MolImporter.importMol(MRV)), ImageRenderingSettings.getNewReportSettings("png:w100,h80")).getImageData();
        try (XWPFDocument document = new XWPFDocument(new FileInputStream(file))) {
            // With no size in the settings, the picture is rendered at the object's size and must
            // equal a direct render byte for byte.
            assertArrayEquals(expected, preview(document).getData());
        }
    }
}
