package beldetia.formats.documents.jchemoffice;

import static org.junit.jupiter.api.Assertions.*;

import beldetia.common.util.ArgumentException;
import beldetia.formats.MolImporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class SharedPartsTest {

    /**
     * Three atoms C, C, O with two single bonds, which is ethanol, the same molecule as "CCO"; the
     * leading newline is a blank name line.
     */
    static final String MOLFILE = "\n  test\n\n  3  2  0  0  0  0  0  0  0  0999 V2000\n"
            + "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "    1.2990    0.7500    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "    2.5981    0.0000    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "  1  2  1  0\n  2  3  1  0\nM  END\n";

    @Test
    void imageSettingsAreReadAndRewritten() throws Exception {
        ImageRenderingSettings size = ImageRenderingSettings.fromSettingsSet("png:w300,h200");
        assertEquals(300, size.getWidth());
        assertEquals(200, size.getHeight());
        assertEquals(1.5, ImageRenderingSettings.fromSettingsSet("emf:scale1.5").getScale());

        // Giving a width and height replaces the old size but keeps the png format.
        assertEquals("png:w120,h80", ImageRenderingSettings.fromSettingsSet(120, 80, "png:w300,h200"));
        // A scale replaces width and height rather than joining them.
        assertEquals("png:scale2.0", ImageRenderingSettings.fromSettingsSet(2.0, "png:w300,h200"));
        assertEquals("png:scale0.5", ImageRenderingSettings.fromSettingsSet(0.5, "png:w300,h200"));

        assertThrows(ArgumentException.class, () -> ImageRenderingSettings.fromSettingsSet("nosuchformat:w10"));
        assertThrows(InvalidSizeScaleArgumentException.class, () -> new ReportSettings().setImageSettings("png:w300,h200,scale2.0"));
        // The report settings built from such a string keep the scale alone.
        assertEquals("png:scale2.0,marginSize7.0", ImageRenderingSettings.getNewReportSettings("png:w300,h200,scale2.0").getImageSettings());
    }

    @Test
    void molConverterRendersPngAndEmfAtTheAskedSize() throws Exception {
        ReportSettings settings = new ReportSettings();
        // A DPI factor of 1 makes the bounds equal the asked pixels.
        settings.setDPIFactor(1);
        settings.setImageSettings("png:w300,h200");
        MolConverter png = new MolConverter(new MoleculeData("c1ccccc1O"), settings);
        assertEquals(ImageFormatSerializer.ImageFormat.png, png.getImageFormat());
        assertEquals(new Rectangle(300, 200), png.getImageBounds());

        settings.setImageSettings("emf:w300,h200");
        MolConverter emf = new MolConverter(new MoleculeData("c1ccccc1O"), settings);
        Rectangle bounds = emf.getImageBounds();
        // EMF bounds may be off by up to 2 units.
        assertEquals(300, bounds.width, 2);
        assertEquals(200, bounds.height, 2);

        // An EMF whose drawing does not start at the origin is sized by its header's bounds.
        MoleculeRenderContainer.register(new DefaultMoleculeRenderer() {
            @Override
            public byte[] Render(IMoleculeData molecule, String format) throws IOException {
                // In the EMF header the bounds start at byte 8 as left, top, right, bottom: 10,
                // 10, 310, 210 gives 300 by 200.
                return ByteBuffer.wrap(super.Render(molecule, format)).order(ByteOrder.LITTLE_ENDIAN).putInt(8, 10).putInt(12, 10).putInt(16, 310).putInt(20, 210).array();
            }
        });
        try {
            assertEquals(new Dimension(300, 200), new MolConverter(new MoleculeData("c1ccccc1O"), settings).getImageBounds().getSize());
        } finally {
            // The registration is global, so the default must come back even when the assertion
            // fails or later tests render oddly.
            MoleculeRenderContainer.register(new DefaultMoleculeRenderer());
        }

        // An invalid molecule gets the error picture, a PNG whose size the bounds give.
        MolConverter invalid = new MolConverter(new MoleculeData("C1CC(", "smiles"), settings);
        BufferedImage error = ImageIO.read(new ByteArrayInputStream(invalid.getImageData()));
        assertEquals(new Rectangle(error.getWidth(), error.getHeight()), invalid.getImageBounds());
    }

    @Test
    void codeIsReadBackWithStructureFormatSettingsAndVersion() throws Exception {
        ReportSettings settings = new ReportSettings();
        settings.setImageSettings("png:w300,h200");
        String code = CodeGenerator.generateCode(new MoleculeData(MOLFILE, "mol"), settings);

        CodeGenerator read = new CodeGenerator(code);
        assertTrue(read.isBeldeTiaCode());
        assertEquals("mol", read.getMolFormat());
        // The molfile comes back byte for byte, blank first line included.
        assertEquals(MOLFILE, read.getMolString());
        assertEquals("png:w300,h200,marginSize7.0", read.getRendeingSettings());
        assertEquals(com.beldetia.version.VersionInfo.getVersion(), read.getVersion());
        assertFalse(new CodeGenerator("some other picture").isBeldeTiaCode());
    }

    @Test
    void moleculeDataReadsSmilesAndMolfile() throws Exception {
        MoleculeData smiles = new MoleculeData("CCO");
        // 46.07 is ethanol's molar mass; the molfile gives the same with its hydrogens implicit.
        assertEquals(46.07, smiles.getMolecule().getMass(), 0.01);
        assertEquals("smiles", smiles.getFormat());

        MoleculeData molfile = new MoleculeData(MOLFILE);
        assertEquals(46.07, molfile.getMolecule().getMass(), 0.01);
        assertEquals("mol", molfile.getFormat());

        // A molecule given as an object is its only copy, and stays after createMolecule.
        MoleculeData parsed = new MoleculeData(MolImporter.importMol("CCO"));
        parsed.createMolecule();
        assertEquals(46.07, parsed.getMolecule().getMass(), 0.01);
    }

    @Test
    void conditionRulesAndPropertyColoring() {
        ConditionRule greater = new ConditionRule(ConditionalRuleOperators.Greater, 10);
        assertTrue(greater.check("10.5"));
        // Greater is strict, and a non-numeric value fails instead of throwing.
        assertFalse(greater.check("10"));
        assertFalse(greater.check("abc"));

        ConditionRule text = new ConditionRule(ConditionalRuleOperators.Equal, "active");
        assertTrue(text.check("active"));
        // A numeric text becomes a threshold.
        assertTrue(new ConditionRule(ConditionalRuleOperators.Equal, "2").check("2.0"));
        // With a non-numeric rule value, an ordering operator throws rather than comparing text.
        assertThrows(IllegalArgumentException.class, () -> new ConditionRule(ConditionalRuleOperators.LessOrEqual, "b").check("a"));

        PropertyColoring coloring = new PropertyColoring();
        // With no rules nothing validates.
        assertFalse(coloring.validateWith("11"));
        coloring.getRules().add(greater);
        coloring.getRules().add(new ConditionRule(ConditionalRuleOperators.Less, 20));
        assertTrue(coloring.validateWith("11"));
        // 25 passes Greater 10 but not Less 20, so every rule must hold.
        assertFalse(coloring.validateWith("25"));
        assertEquals(Color.GREEN, coloring.getValueColor());
        // A transparent color still gives its six RGB digits.
        assertEquals("ff0000", StringUtil.getColorString(new Color(255, 0, 0, 0)));
    }

    @Test
    void batchExceptionIsThrownOnlyWithCauses() throws Exception {
        BatchProcessingException exceptions = new BatchProcessingException("batch failed");
        // With no causes nothing is thrown.
        exceptions.throwThemWhenNeed();
        exceptions.addCause(new IllegalStateException("first"));
        BatchProcessingException thrown = assertThrows(BatchProcessingException.class, exceptions::throwThemWhenNeed);
        assertTrue(thrown.getMessage().startsWith("batch failed"));
        assertTrue(thrown.getMessage().contains("first"));
        // Clearing the causes makes the same instance silent again.
        exceptions.clear();
        exceptions.throwThemWhenNeed();
    }
}
