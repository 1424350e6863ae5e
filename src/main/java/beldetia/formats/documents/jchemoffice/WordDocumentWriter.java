/*
 * Writes molecule reports into Word documents by adapting the shared writer base to Apache POI's
 * XWPFDocument. loadDocument opens a blank document or parses the input stream, and load switches
 * the page to landscape first when more than one structure goes on a page. Before tables are added
 * to an existing document, insertNewSectionTo puts a page break at the target page; a
 * bookmark-named location skips that step. createTableAdapter chooses how each table model is
 * rendered. getLastLocation and getAppendLocation both place new content at the start of the page
 * after the last one.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.common.util.ArgumentException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.xmlbeans.XmlCursor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBody;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageSz;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STPageOrientation;
import org.w3c.dom.Node;

/**
 * MoleculeWriterBase implementation for word document format
 */
class WordDocumentWriter extends MoleculeWriterBase<XWPFDocument> {

    /**
     * Page size is given in twentieths of a point, 1440 per inch, so 15840 / 1440 = 11 in; a width
     * larger than the height gives the landscape shape.
     */
    private static final BigInteger _width = new BigInteger("15840"); // 11 in
    private static final BigInteger _height = new BigInteger("12240"); // 8.5 in

    WordDocumentWriter(String filePath) throws IOException {
        super(filePath);
    }

    protected WordDocumentWriter(InputStream inputStream, OutputStream outputStream) throws IOException {
        super(inputStream, outputStream);
    }

    protected WordDocumentWriter(OutputStream outputStream) throws IOException {
        super(outputStream);
    }

    @Override
    protected WriterDocumentResource<XWPFDocument> loadDocument() throws IOException {
        // A new document starts from an empty XWPFDocument; any other document is parsed from
        // getInputStream(). Either way it is paired with its own WordXMLUtility.
        if (IsDocumentNew()) {
            return new WriterDocumentResource<>(
                    new XWPFDocument(),
                    new WordXMLUtility());
        }
        return new WriterDocumentResource<>(
                new XWPFDocument(getInputStream()),
                new WordXMLUtility());
    }

    @Override
    protected void addMultipleStructureTables(IMoleculeData[] molecules, ISettings settings, int structurePerPage, int size, Location newLocation) throws ArgumentException, IOException {
        // Only an existing document gets a page break at the target page before the base class
        // lays out the tables; a new document is written from its start.
        if (!IsDocumentNew()) {
            insertNewSectionTo(newLocation);
        }
        super.addMultipleStructureTables(molecules, settings, structurePerPage, size, newLocation);
    }

    @Override
    protected Location addSingleStructureTable(IMoleculeData[] molecules, ISettings settings, boolean keepOnAddingProperties, Location newLocation, int loop) throws IOException, ArgumentException {
        XWPFParagraph start = null;
        // On page 0 a temporary page break is put into the first paragraph while the tables are
        // added, and it is taken out again before returning.
        if (newLocation.getPageNumber() == 0) {
            start = WordUtility.getParagraphOnPage(getDocument().getObject(), 0);
            start = WordUtility.createPageBreakInParagraph(getDocument().getObject(), start);
        }
        ITableModel tableModel;
        // When keepOnAddingProperties is set, the properties table is added first, and the
        // location it returns becomes the position of the structure table.
        if (keepOnAddingProperties) {
            tableModel = createTableModelForProperties(settings, molecules[loop].getMolecule().properties(), newLocation, true);
            newLocation = addTable(tableModel);
        }
        // The structure table holds only molecules[loop], so each call renders one molecule.
        tableModel = createTableModel(new IMoleculeData[]{molecules[loop]}, new ReportSettings(newLocation, settings), false);
        newLocation = addTable(tableModel);
        addNewSectionTo(newLocation);

        WordUtility.removePagebreakFromParagraph(start);
        return newLocation;
    }

    @Override
    protected ITableAdapter createTableAdapter(ITableModel tableModel) throws IOException {
        // Any failure while building an adapter is rethrown wrapped in an IOException.
        try {
            // Only a single cell without an id tag is rendered in place as a WordSingleCell;

            // everything else becomes a full table.
            if (isSingleCellTable(tableModel) && hasNoIdTagInTheSingleCell(tableModel)) {
                return new WordSingleCell(getDocument(), tableModel);
            }
            return new WordTable(getDocument(), tableModel);
        } catch (Exception ex) {
            throw new IOException(ex);
        }
    }

    @Override
    public void load(String filePath, int structurePerPage) throws IOException {
        // Orientation is set before the base load runs.
        setOrientation(structurePerPage);
        super.load(filePath, structurePerPage);
    }

    @Override
    public void load(InputStream stream, int structurePerPage) throws IOException {
        setOrientation(structurePerPage);
        super.load(stream, structurePerPage);
    }

    private void setOrientation(int structurePerPage) throws IOException {
        // A value of 1 or less leaves the page setup alone; a larger value switches the body
        // section to landscape, 11 x 8.5 in.
        if (structurePerPage > 1) {
            CTBody body = getDocument().getObject().getDocument().getBody();
            CTSectPr section = body.getSectPr();
            // A body without section properties or page size gets them created, so the orientation
            // and size can always be written.
            if (section == null) {
                section = body.addNewSectPr();
            }
            CTPageSz pageSize = section.getPgSz();
            if (pageSize == null) {
                pageSize = section.addNewPgSz();
            }
            pageSize.setOrient(STPageOrientation.LANDSCAPE);
            pageSize.setH(_height);
            pageSize.setW(_width);
        }
    }

    @Override
    protected Location getLastLocation() throws IOException {
        // Appending starts at column 0, row 0 on the page after the last one; an empty body starts
        // on page 0.
        int lastPage = getDocument().getObject().getBodyElements().isEmpty() ? 0 : WordUtility.getPageCountOf(getDocument().getObject());
        return new Location(0, 0, lastPage);
    }

    @Override
    protected void signDocumentAsJCODocument() throws IOException {
        DocumentUtility.signAsJCODocument(getDocument().getObject());
    }

    @Override
    public Location getAppendLocation() throws IOException {
        return getLastLocation();
    }

    @Override
    protected void insertNewSectionTo(Location location) throws IOException {
        // A location with a name is placed by a bookmark, not by page, so no page break is added
        // for it.
        if(location.hasName()){
            return;
        }
        // On page 0 a body that starts with a table first gets a paragraph in front of it, so
        // there is a paragraph on page 0 to hold the break.
        if (location.getPageNumber() == 0) {
            ensureFreeParagraphOnFirstpageWorkaround();
        }
        XWPFParagraph targetParagraph
                = WordUtility.getLastParagraphByCountOfPages(getDocument().getObject(), location.getPageNumber());
        // When no paragraph is found for the page, nothing is inserted.
        if (targetParagraph != null) {
            WordUtility.createPageBreakInParagraph(getDocument().getObject(), targetParagraph);
        }
    }

    /**
     * Checks the DOM path w:document, then w:body, then the first body child. Only when that child
     * is a w:tbl is a new paragraph inserted before the document's first table. Errors are printed
     * and never thrown, so the caller goes on.
     */
    private void ensureFreeParagraphOnFirstpageWorkaround() throws IOException {
        try {
            Node node = getDocument().getObject().getDocument().getDomNode();
            if (!"w:document".equals(node.getNodeName())) {
                return;
            }
            node = node.getFirstChild();
            if (!"w:body".equals(node.getNodeName())) {
                return;
            }
            Node childnode = node.getFirstChild();
            if (childnode != null && !"w:p".equals(childnode.getNodeName()) && "w:tbl".equals(childnode.getNodeName())) {
                XmlCursor cur = getDocument().getObject().getTables().get(0).getCTTbl().newCursor();
                getDocument().getObject().insertNewParagraph(cur);
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    @Override
    protected void addCardLayout(IMoleculeData[] molecules, ISettings settings, int structurePerPage, int size, Location newLocation) throws IOException {
        // Every call throws, so card layouts cannot be written to Word.
        throw new UnsupportedOperationException("Card layoout not supported in Word yet.");
    }
}
