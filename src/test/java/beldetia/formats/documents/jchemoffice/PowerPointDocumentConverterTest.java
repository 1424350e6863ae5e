package beldetia.formats.documents.jchemoffice;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.poi.sl.usermodel.PictureData.PictureType;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PowerPointDocumentConverterTest {

    private static final String[] SMILES = {"CCO", "c1ccccc1O"};

    @TempDir
    Path dir;

    @Test
    void picturesAreRenderedAnewAtTheSettingsSize() throws Exception {
        String file = dir.resolve("structures.pptx").toString();
        PowerPointDocumentWriter writer = new PowerPointDocumentWriter(file);
        // Written at 100 x 100 first so the change to the converted size is visible.
        writer.addStructures(new IMoleculeData[]{new MoleculeData(SMILES[0], "smiles"), new MoleculeData(SMILES[1], "smiles")},
                ImageRenderingSettings.getNewReportSettings("png:w100,h100"));
        writer.close();

        // The anchors are expected to follow the new size, so these options must not keep the
        // original size.
        ConversionOptions options = new ConversionOptions(false);
        // With factor 1 the image pixels equal the settings size of 300 x 200.
        options.setDPIFactor(1);
        new PowerPointDocumentConverter(file).convertAll("png:w300,h200", options);

        List<XSLFPictureShape> pictures = new ArrayList<>();
        try (XMLSlideShow show = new XMLSlideShow(new FileInputStream(file))) {
            show.getSlides().forEach(slide -> slide.getShapes().stream().filter(XSLFPictureShape.class::isInstance)
                    .forEach(shape -> pictures.add((XSLFPictureShape) shape)));
            assertEquals(2, pictures.size());
            for (XSLFPictureShape picture : pictures) {
                assertEquals(PictureType.PNG, picture.getPictureData().getType());
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture.getPictureData().getData()));
                assertEquals(new Rectangle(300, 200), new Rectangle(image.getWidth(), image.getHeight()));
                assertEquals(300, picture.getAnchor().getWidth());
                assertEquals(200, picture.getAnchor().getHeight());
            }
        }
        List<String> read = new ArrayList<>();
        for (MoleculeMap map : new PowerPointDocumentReader(file).getAllStructures()) {
            read.add(map.getMoleculeData().getStructure());
            // The settings read back carry a marginSize of 7.0 that the conversion string did not
            // give.
            assertEquals("png:w300,h200,marginSize7.0", map.getImageRenderingSettings());
        }
        // Structures come back in the order they were written.
        assertEquals(List.of(SMILES), read);
    }
}
