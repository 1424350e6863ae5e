package beldetia.formats.documents.jchemexcel;

import static org.junit.jupiter.api.Assertions.*;

import beldetia.formats.documents.jchemoffice.MoleculeData;
import beldetia.license.LicenseException;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/**
 * Reader tests on workbooks built in memory, with no files on disk.
 */
class WorkbookReaderTest {

    /**
     * row() writes any value starting with this prefix as a formula.
     */
    private static final String F = "_xll.JChemExcel.Functions.";

    /**
     * A workbook as JChemExcelAPIState leaves it: a header, ethanol with an id and two properties,
     * phenol with one property and ethanol again as a second structure cell; the hidden structure
     * sheet holds each hash once.
     */
    private static IWorkbookReader jcxl() throws Exception {
        XSSFWorkbook wb = new XSSFWorkbook();
        // POI cannot parse these add-in functions, so formula validation is turned off to let
        // setCellFormula accept them.
        wb.setCellFormulaValidation(false);
        XSSFSheet data = wb.createSheet("Data");
        row(data, 0, "Structure", "Name", "pH");
        // pH is written as a number, which row() cannot do; it is expected back as the string
        // "7.5".
        row(data, 1, F + "JCIDSYSStructure(\"H1\",\"id1\",false)", "ethanol").createCell(2).setCellValue(7.5);
        // The null leaves C3 empty, so phenol has no pH; D3 refers to ethanol's hash again.
        row(data, 2, F + "JCSYSStructure(\"H2\")", "phenol", null, F + "JCSYSStructure(\"H1\")");
        XSSFSheet structures = wb.createSheet("__JChemStructureSheet");
        row(structures, 0, "Hash", "StructureStringLength", "StructureStringFormat", "StructureString");
        row(structures, 1, "H1", "1", "smiles", "JChemExcel" + encode("CCO"));
        row(structures, 2, "H2", "1", "smiles", "JChemExcel" + encode("Oc1ccccc1"));
        // Index 1 is the structure sheet; being hidden, it is left out of getSheetNames.
        wb.setSheetHidden(1, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        return WorkbookHandlerFactory.createWorkbookReader(new ByteArrayInputStream(out.toByteArray()));
    }

    /** Cells from column 0; a value starting with the function prefix is written as a formula. */
    private static XSSFRow row(XSSFSheet sheet, int index, String... values) {
        XSSFRow row = sheet.createRow(index);
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null) continue;
            if (values[i].startsWith(F)) row.createCell(i).setCellFormula(values[i]);
            else row.createCell(i).setCellValue(values[i]);
        }
        return row;
    }

    /** The structure string as JChemExcelAPIState stores it (its encoder is private to that state). */
    private static String encode(String structure) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Four-byte length prefix with the low byte first, e.g. "CCO" gives 3, 0, 0, 0. Only the
        // low byte is set, so this holds for strings shorter than 256 characters.
        out.write(new byte[] {(byte) structure.length(), 0, 0, 0});
        // The gzip stream is closed before toByteArray so its trailer is in the output.
        try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
            zip.write(structure.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static List<IMoleculeMap> list(Iterable<IMoleculeMap> maps) {
        List<IMoleculeMap> list = new ArrayList<>();
        maps.forEach(list::add);
        return list;
    }

    @Test
    void structuresComeBackWithIdsPropertiesAndLocations() throws Exception {
        IWorkbookReader reader = jcxl();
        assertTrue(reader.isDocumentJCXL());
        assertEquals(List.of("Data"), reader.getSheetNames());
        // With header detection on, row 0 names the properties and structures start at row 1.
        reader.setDetectHeader(true);
        List<IMoleculeMap> maps = list(reader.readAllSheets());
        // Rows 1 and 2 give one map each; the second structure cell in row 2 does not get a map of
        // its own.
        assertEquals(2, maps.size());

        IMoleculeMap first = maps.get(0);
        assertEquals("CCO", first.getMoleculeData().getStructure());
        assertEquals("smiles", first.getMoleculeData().getFormat());
        assertEquals("id1", first.getMoleculeData().getId());
        Molecule ethanol = first.getMoleculeData().getMolecule();
        assertEquals("ethanol", ethanol.properties().getObject("Name"));
        assertEquals("7.5", ethanol.properties().getObject("pH"));
        assertEquals("Data", first.getLocation().getSheetName());
        assertEquals(0, first.getLocation().getColumnIndex());
        assertEquals(1, first.getLocation().getRowIndex());

        IMoleculeMap second = maps.get(1);
        assertEquals("Oc1ccccc1", second.getMoleculeData().getStructure());
        assertEquals(2, second.getLocation().getRowIndex());
        Molecule phenol = second.getMoleculeData().getMolecule();
        assertEquals("phenol", phenol.properties().getObject("Name"));
        // The extra structure cell comes back as a property; with no header text above it, its
        // name is "column D".
        assertEquals("CCO", ((MoleculeData) phenol.properties().getObject("column D")).getStructure());
    }

    @Test
    void rangeAndStructuresOnlyReading() throws Exception {
        IWorkbookReader reader = jcxl();
        // Starting at row 2 and column 1 skips ethanol's row and column A, leaving only D3's
        // structure.
        reader.setStartRowIndex(2);
        reader.setStartColumnIndex(1);
        reader.setIsReadStructuresOnly(true);
        List<IMoleculeMap> maps = list(reader.readActiveSheet());
        assertEquals(1, maps.size());
        assertEquals(3, maps.get(0).getLocation().getColumnIndex());
        assertEquals("CCO", maps.get(0).getMoleculeData().getStructure());
        // Structures-only reading attaches no properties.
        assertEquals(0, maps.get(0).getMoleculeData().getMolecule().properties().size());
    }

    @Test
    void plainWorkbookIsNotJcxl() throws Exception {
        XSSFWorkbook wb = new XSSFWorkbook();
        row(wb.createSheet("Plain"), 0, "Name", "ethanol");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        WorkbookReader reader = new WorkbookReader(new ByteArrayInputStream(out.toByteArray()));
        assertFalse(reader.isDocumentJCXL());
        // A workbook without the structure sheet is not JCXL and yields no maps.
        assertTrue(list(reader.readAllSheets()).isEmpty());
    }

    @Test
    void structureSheetWithOnlyItsHeaderHoldsNoStructures() throws Exception {
        XSSFWorkbook wb = new XSSFWorkbook();
        wb.setCellFormulaValidation(false);
        row(wb.createSheet("Data"), 0, F + "JCSYSStructure(\"H1\")");
        row(wb.createSheet("__JChemStructureSheet"), 0, "Hash", "StructureStringLength", "StructureStringFormat", "StructureString");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        WorkbookReader reader = new WorkbookReader(new ByteArrayInputStream(out.toByteArray()));
        // A formula whose hash is missing from the structure sheet yields no map rather than an
        // error.
        assertTrue(list(reader.readAllSheets()).isEmpty());
    }

    @Test
    void entryPointsRefuseWithoutLicence() {
        // Both entry points refuse a null licence in their constructors.
        assertThrows(LicenseException.class, () -> new JChemExcelAPI(new XSSFWorkbook(), null));
        assertThrows(LicenseException.class, () -> new StructureToJC4XL(new XSSFWorkbook(), null));
    }
}
