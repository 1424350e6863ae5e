package beldetia.formats.documents.jchemoffice;

import static org.junit.jupiter.api.Assertions.*;

import beldetia.common.util.ArgumentException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.junit.jupiter.api.Test;

class PowerPointDocumentTest {

    /**
     * Molecules take their SMILES by position, so more than four ids run past this array.
     */
    private static final String[] SMILES = {"CCO", "c1ccccc1O", "CC(=O)O", "CCN"};

    private static IMoleculeData[] molecules(String... ids) throws Exception {
        IMoleculeData[] molecules = new IMoleculeData[ids.length];
        for (int index = 0; index < ids.length; index++) {
            // An empty id is allowed; threeASlideAsCards uses it for a picture that is not
            // grouped.
            molecules[index] = new MoleculeData(SMILES[index], "smiles", ids[index]);
            molecules[index].getMolecule().setProperty("Name", "m" + index);
            molecules[index].getMolecule().setProperty("Rank", Integer.toString(index));
        }
        return molecules;
    }

    /**
     * Writes the molecules through the writer and reads them back, checking structures, ids and
     * slides; returns the reader.
     */
    private static PowerPointDocumentReader writeAndRead(byte[] input, IMoleculeData[] molecules, ISettings settings,
            int perSlide, int slideCount, int... slides) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // An empty input array still yields a new presentation; the tests with new byte[0] expect
        // slides written.
        PowerPointDocumentWriter writer = new PowerPointDocumentWriter(new ByteArrayInputStream(input), output);
        writer.addStructures(molecules, settings, perSlide);
        // close() writes the presentation into output; reading before it would see no bytes.
        writer.close();

        try (XMLSlideShow show = new XMLSlideShow(new ByteArrayInputStream(output.toByteArray()))) {
            assertEquals(slideCount, show.getSlides().size());
        }
        PowerPointDocumentReader reader = new PowerPointDocumentReader(new ByteArrayInputStream(output.toByteArray()));
        assertTrue(reader.isDocumentJCO());
        List<MoleculeMap> maps = reader.getAllStructures();
        // The reader collects problems instead of throwing, so an empty cause list is the only
        // proof of a clean read.
        assertTrue(reader.getExceptions().getCauses().isEmpty());
        assertEquals(molecules.length, maps.size());
        for (int index = 0; index < molecules.length; index++) {
            assertEquals(molecules[index].getStructure(), maps.get(index).getMoleculeData().getStructure());
            assertEquals(molecules[index].getId(), maps.get(index).getMoleculeData().getId());
            // Page numbers count from zero, slide 0 being the first.
            assertEquals(slides[index], maps.get(index).getLocation().getPageNumber());
        }
        return reader;
    }

    /**
     * The slides go in before the presentation's own empty slide, which is kept.
     */
    @Test
    void oneASlideIntoAPresentationWithAnEmptySlide() throws Exception {
        ByteArrayOutputStream input = new ByteArrayOutputStream();
        try (XMLSlideShow show = new XMLSlideShow()) {
            show.createSlide();
            show.write(input);
        }
        // Three molecules one per slide plus the kept empty slide give 4 slides; pages 0 to 2 put
        // the new ones first.
        writeAndRead(input.toByteArray(), molecules("A", "B", "C"), new ReportSettings(), 1, 4, 0, 1, 2).close();
    }

    @Test
    void threeASlideInOneTable() throws Exception {
        // Four molecules at three per slide need two slides: three on page 0, the fourth on page
        // 1.
        writeAndRead(new byte[0], molecules("A", "B", "C", "D"), new ReportSettings(), 3, 2, 0, 0, 0, 1).close();
    }

    @Test
    void threeASlideAsCards() throws Exception {
        ReportSettings settings = new ReportSettings();
        settings.getCardLayoutSettings().setApplyCardLayout(true);
        // The second structure has no id and is placed as a single cell.
        PowerPointDocumentReader reader = writeAndRead(new byte[0], molecules("A", "", "C", "D"), settings, 3, 2, 0, 0, 0, 1);
        List<MoleculeMap> maps = reader.getAllStructures();
        // Landscape auto puts the first three cards in a row.
        assertTrue(maps.get(0).getLocation().getX() < maps.get(1).getLocation().getX());
        assertTrue(maps.get(1).getLocation().getX() < maps.get(2).getLocation().getX());
        assertEquals(maps.get(0).getLocation().getY(), maps.get(2).getLocation().getY());
        // The picture without an id is not grouped.
        XSLFShape picture = reader.getDocument().getObject().getSlides().get(0).getShapes().stream()
                .filter(shape -> shape instanceof XSLFPictureShape).findFirst().get();
        assertEquals(SMILES[1], reader.isObjectJCO(picture).getMoleculeData().getStructure());
        reader.close();
    }

    @Test
    void cardCountTheArrangementCannotHoldIsRefused() throws Exception {
        ReportSettings settings = new ReportSettings();
        settings.getCardLayoutSettings().setApplyCardLayout(true);
        // LandscapeVertical cannot hold four cards on a slide.
        settings.getCardLayoutSettings().setLayout(CardLayoutArrangement.LandscapeVertical);
        PowerPointDocumentWriter writer = new PowerPointDocumentWriter(new ByteArrayOutputStream());
        // The refusal comes wrapped in BatchProcessingException, with the ArgumentException as its
        // first cause.
        BatchProcessingException thrown = assertThrows(BatchProcessingException.class,
                () -> writer.addStructures(molecules("A", "B", "C", "D"), settings, 4));
        assertInstanceOf(ArgumentException.class, thrown.getCauses().get(0));
    }
}
