package beldetia.formats.documents.jchemoffice;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackagePart;
import org.apache.poi.openxml4j.opc.PackagePartName;
import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.openxml4j.opc.PackagingURIHelper;
import org.apache.poi.openxml4j.opc.TargetMode;
import org.apache.poi.sl.usermodel.PictureData;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.apache.xmlbeans.XmlObject;
import org.openxmlformats.schemas.drawingml.x2006.main.CTBlip;
import org.openxmlformats.schemas.drawingml.x2006.main.CTNonVisualDrawingProps;
import org.openxmlformats.schemas.presentationml.x2006.main.CTPicture;
import org.openxmlformats.schemas.presentationml.x2006.main.CTShape;

/**
 * Each fill of the template must leave no BELDETIA tag and put a rendered PNG where each structure
 * shape was; contents() checks both.
 */
class PowerPointDocumentTemplateWriterTest {

    /**
     * Every part created in the package needs a content type; this is the one for a slide's tags
     * list.
     */
    private static final String TAGS_TYPE = "application/vnd.openxmlformats-officedocument.presentationml.tags+xml";

    @TempDir
    Path dir;

    /**
     * Slide 0 holds the main structure and name; with a block, slide 1 (tagged as the block) holds
     * the component's and slide 2 the main ones again.
     */
    private static ByteArrayInputStream template(boolean block) throws Exception {
        try (XMLSlideShow show = new XMLSlideShow(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            addSlide(show, "MAIN");
            if (block) {
                XSLFSlide slide = addSlide(show, "COMPONENT");
                // The slide-level tag, not a shape tag, marks this slide as the block to copy once
                // per component.
                slide.getXmlObject().getCSld().addNewCustDataLst().addNewTags().setId(tagsPart(slide, "BELDETIA_REPEAT_BLOCK"));
                addSlide(show, "MAIN");
            }
            show.write(out);
            return new ByteArrayInputStream(out.toByteArray());
        }
    }

    private static XSLFSlide addSlide(XMLSlideShow show, String section) throws Exception {
        XSLFSlide slide = show.createSlide();
        // These settings only build the code stored in the placeholder's descr; the filled reports
        // carry the code of the written molecule instead.
        ReportSettings settings = new ReportSettings();
        settings.setImageSettings("png:w100,h100");
        String code = CodeGenerator.generateCode(new MoleculeData("C"), settings);
        if (section.equals("COMPONENT")) {
            // The block's placeholder is a picture, which a slide copy must keep tagged.
            XSLFPictureShape picture = slide.createPicture(show.addPicture(new byte[] {1, 2, 3}, PictureData.PictureType.PNG));
            picture.setAnchor(new Rectangle(10, 10, 100, 100));
            CTPicture shape = (CTPicture) picture.getXmlObject();
            shape.getNvPicPr().getCNvPr().setDescr(code);
            shape.getNvPicPr().getNvPr().addNewCustDataLst().addNewTags().setId(tagsPart(slide, "BELDETIA_STRUCTURE_" + section));
        } else {
            addShape(slide, code, "BELDETIA_STRUCTURE_" + section);
        }
        // A shape may carry several tags, here the numbered copy as well.
        addShape(slide, "", "BELDETIA_PROPERTY_" + section + "_NAME", "BELDETIA_PROPERTY_" + section + "_NAME1");
        return slide;
    }

    private static void addShape(XSLFSlide slide, String descr, String... tags) throws Exception {
        XSLFTextBox box = slide.createTextBox();
        box.setAnchor(new Rectangle(10, 10, 100, 100));
        // The box starts showing its tag name, and contents() expects that text replaced by the
        // molecule's name.
        box.setText(tags[0]);
        CTShape shape = (CTShape) box.getXmlObject();
        shape.getNvSpPr().getCNvPr().setDescr(descr);
        shape.getNvSpPr().getNvPr().addNewCustDataLst().addNewTags().setId(tagsPart(slide, tags));
    }

    private static String tagsPart(XSLFSlide slide, String... tags) throws Exception {
        OPCPackage pkg = slide.getSlideShow().getPackage();
        // getUnusedPartIndex gives the next free number, so each call gets its own tags part; one
        // slide holds several.
        PackagePartName name = PackagingURIHelper.createPartName("/ppt/tags/tag" + pkg.getUnusedPartIndex("/ppt/tags/tag#.xml") + ".xml");
        StringBuilder content = new StringBuilder("<p:tagLst xmlns:p=\"http://schemas.openxmlformats.org/presentationml/2006/main\">");
        for (String tag : tags) {
            // Tag names are written unescaped, which holds only because they contain letters,
            // digits and underscores.
            content.append("<p:tag name=\"").append(tag).append("\" val=\"BELDETIA_BOOKMARK\"/>");
        }
        try (OutputStream out = pkg.createPart(name, TAGS_TYPE).getOutputStream()) {
            out.write(content.append("</p:tagLst>").toString().getBytes(UTF_8));
        }
        // The relationship id goes into the custDataLst tags element, which is how the writer
        // reaches this part from the shape or slide.
        return slide.getPackagePart().addRelationship(name, TargetMode.INTERNAL, TagHandlerUtility.TAGS_RELATION).getId();
    }

    private static MoleculeData molecule(String smiles, String... components) throws Exception {
        MoleculeData molecule = new MoleculeData(smiles);
        // The name is the SMILES itself, so every expected entry reads "smiles smiles".
        molecule.getMolecule().setProperty("name", smiles);
        if (components.length > 0) {
            List<IMoleculeData> parts = new ArrayList<>();
            for (String component : components) {
                parts.add(molecule(component));
            }
            // Each substructure fills its own copy of the block slide, in this order.
            molecule.setSubStructures(parts.toArray(new IMoleculeData[0]));
        }
        return molecule;
    }

    /**
     * Per slide: the structure in the code of the picture filling the first shape, and the name
     * text of the second. No tag may be left.
     */
    private static List<String> contents(String file) throws Exception {
        List<String> found = new ArrayList<>();
        try (XMLSlideShow show = new XMLSlideShow(new FileInputStream(file))) {
            for (XSLFSlide slide : show.getSlides()) {
                List<XSLFShape> shapes = slide.getShapes();
                XmlObject picture = shapes.get(0).getXmlObject();
                PackagePart part = slide.getPackagePart();
                // Index 0 throws when the first shape has no blip, so a structure text box left
                // unfilled fails here.
                String embed = ((CTBlip) picture.selectPath("declare namespace a='http://schemas.openxmlformats.org/drawingml/2006/main' .//a:blip")[0]).getEmbed();
                assertEquals("image/png", part.getRelatedPart(part.getRelationship(embed)).getContentType());
                String descr = ((CTNonVisualDrawingProps) picture.selectPath("declare namespace p='http://schemas.openxmlformats.org/presentationml/2006/main' .//p:cNvPr")[0]).getDescr();
                // The cast fails if filling changes the shape order; the name box must stay
                // second.
                found.add(new CodeGenerator(descr).getMolString() + " "
                        + ((XSLFTextBox) shapes.get(1)).getText());
                // Every tags part still related to the slide must have lost all BELDETIA tags, not
                // only those on filled shapes.
                for (PackageRelationship tags : part.getRelationshipsByType(TagHandlerUtility.TAGS_RELATION)) {
                    assertFalse(new String(part.getRelatedPart(tags).getInputStream().readAllBytes(), UTF_8).contains("BELDETIA"));
                }
            }
        }
        return found;
    }

    @Test
    void eachMoleculeGetsAReportWithItsPictureAndProperties() throws Exception {
        PowerPointDocumentTemplateWriter writer = new PowerPointDocumentTemplateWriter(template(false), dir.toString());
        writer.addStructures(new IMoleculeData[]{molecule("CCO"), molecule("c1ccccc1")});

        String[] reports = writer.getReportedFiles();
        assertEquals(2, reports.length);
        assertEquals(List.of("CCO CCO"), contents(reports[0]));
        assertEquals(List.of("c1ccccc1 c1ccccc1"), contents(reports[1]));
    }

    @Test
    void eachComponentGetsACopyOfTheBlockSlide() throws Exception {
        PowerPointDocumentTemplateWriter writer = new PowerPointDocumentTemplateWriter(template(true), dir.toString());
        writer.addStructure(molecule("CCO.O", "CCO", "O"));

        // Main slide, one block copy per component in component order, then the trailing main
        // slide.
        assertEquals(List.of("CCO.O CCO.O", "CCO CCO", "O O", "CCO.O CCO.O"), contents(writer.getReportedFiles()[0]));
    }

    @Test
    void mergeBuildsOneMasterWithEveryReportsSlides() throws Exception {
        PowerPointDocumentTemplateWriter writer = new PowerPointDocumentTemplateWriter(template(true), dir.toString());
        writer.addStructures(new IMoleculeData[]{molecule("CCO.O", "CCO", "O"), molecule("CN.C", "CN", "C")});

        writer.merge("master", true);

        // Slides follow report order, each report's slides in its own order.
        assertEquals(List.of("CCO.O CCO.O", "CCO CCO", "O O", "CCO.O CCO.O", "CN.C CN.C", "CN CN", "C C", "CN.C CN.C"),
                contents(dir.resolve("master.pptx").toString()));
        // The directory holds only master.pptx, so merging with true leaves no per-molecule report
        // behind.
        assertEquals(1, dir.toFile().list().length);
    }

    @Test
    void repeatPageTemplateMergesIntoTheFilledPagesOnly() throws Exception {
        ByteArrayInputStream template;
        try (XMLSlideShow show = new XMLSlideShow(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // The cover has no tags and must appear neither in the reports nor in the master.
            show.createSlide().createTextBox().setText("Cover");
            addShape(addSlide(show, "MAIN"), "", "BELDETIA_REPEAT_PAGE");
            show.write(out);
            template = new ByteArrayInputStream(out.toByteArray());
        }
        PowerPointDocumentTemplateWriter writer = new PowerPointDocumentTemplateWriter(template, dir.toString());
        writer.addStructures(new IMoleculeData[]{molecule("CCO"), molecule("c1ccccc1")});
        // Each report holds only the filled repeat page; the cover slide is dropped.
        assertEquals(List.of("CCO CCO"), contents(writer.getReportedFiles()[0]));
        assertEquals(List.of("c1ccccc1 c1ccccc1"), contents(writer.getReportedFiles()[1]));

        writer.merge("master", true);

        assertEquals(List.of("CCO CCO", "c1ccccc1 c1ccccc1"), contents(dir.resolve("master.pptx").toString()));
    }
}
