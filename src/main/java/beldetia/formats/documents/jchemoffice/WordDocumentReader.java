package beldetia.formats.documents.jchemoffice;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.drawingml.x2006.picture.CTPicture;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements the IDocumentReader interface for Word documents.
 */
class WordDocumentReader extends DocumentReaderBase<XWPFDocument> implements IDocumentReader {
    /**
     * Creates a WordDocumentReader using the given document identified with
     * the given path.
     *
     * @param filePath
     *            Path to the Word document or one of its sections.
     */
    WordDocumentReader(String filePath) throws Exception {
        super(filePath);
    }

    /**
     * Creates a WordDocumentReader using the given document identified with
     * the given stream.
     *
     * @param inputStream
     *            Stream of the Word document or one of its sections.
     */
    WordDocumentReader(InputStream inputStream) throws Exception {
        super(inputStream);
    }

    /**
     * Load the Word document to be read.
     */
    @Override
    protected DocumentResource<XWPFDocument> loadDocument() throws IOException {
        return new DocumentResource<>(new XWPFDocument(getInputStream()), new WordXMLUtility());
    }

    /** Already found structure IDs. */
    private final List<String> _foundStructures = new ArrayList<>();

    @Override
    public ArrayList<MoleculeMap> getAllStructures() throws Exception {
        // Errors from an earlier call are dropped so that the collected causes describe only this
        // pass.
        getExceptions().clear();

        ArrayList<MoleculeMap> moleculeInfos = new ArrayList<>();


        // Structures inside table cells are read first and recorded in _foundStructures, so a
        // later body paragraph carrying the same structure ID is skipped and the cell text stays
        // the ID.
        for (XWPFTable table : getDocument().getObject().getTables()) {
            for (XWPFTableRow row : table.getRows()) {
                for (XWPFTableCell cell : row.getTableCells()) {
                    for (XWPFParagraph paragraph : cell.getParagraphs()) {
                        try {
                            // Each paragraph is wrapped in its own try so one bad structure only
                            // records a cause and the rest of the table is still read.
                            processRunsOfParagraph(moleculeInfos, getDocument().getObject().getPosOfTable(table), paragraph, cell.getText());
                        } catch (Throwable ex) {
                            getExceptions().addCause(ex);
                        }
                    }
                }
            }
        }

        // The body paragraphs are read through their XML structure nodes, covering drawings that
        // are not reached as embedded pictures.
        for (XWPFParagraph paragraph : getDocument().getObject().getParagraphs()) {
            try {
                NodeList nodes = getDocument().getXMLUtility().getStructureNodes(paragraph.getCTP().getDomNode());

                processStructureNodes(moleculeInfos, nodes, paragraph);
            } catch (Throwable ex) {
                getExceptions().addCause(ex);
            }
        }

        return moleculeInfos;
    }

    /**
     * Processes the run objects in the given table paragraph.
     *
     * @param moleculeInfos
     *            The molecule data and metadata fields are added to this list if successful.
     * @param originalTablePosition
     *            Before table processing is started previous table elements are removed e.g. blocks. The position of the current table is altered later.
     * @param paragraph
     *            The paragraph to process.
     * @param cellText
     *            The content of the cells of the table as a title for the molecules.
     * @throws Exception
     */
    private void processRunsOfParagraph(ArrayList<MoleculeMap> moleculeInfos, int originalTablePosition, XWPFParagraph paragraph, String cellText) throws Exception {
        for (XWPFRun run : paragraph.getRuns()) {
            // A null result means nothing new was read, and addIdText then does nothing.
            MoleculeMap newMap = processRun(moleculeInfos, originalTablePosition, run);
            addIdText(cellText, newMap);
        }
    }


    /**
     * Processes a run in the document and returns the related molecule data and data as a MoleculeMap.
     *
     * @param moleculeInfos
     *            A list of all MoleculeMaps. The information is added to this list.
     * @param originalTablePosition
     *            The position of the original table if it exists.
     * @param run
     *            The run to process.
     * @return Returns the information of the breakdown of the code as a MoleculeMap.
     * @throws Exception
     */
    private MoleculeMap processRun(ArrayList<MoleculeMap> moleculeInfos, int originalTablePosition, XWPFRun run) throws Exception {
        String code = null;
        // If a run holds several pictures, only the description of the last one is kept.
        for (XWPFPicture pic : run.getEmbeddedPictures()) {
            CTPicture ctPicture = pic.getCTPicture();
            code = ctPicture.getNvPicPr().getCNvPr().getDescr();

        }

        // Runs without an embedded picture description fall back to the docPr descr attribute of
        // the run's drawing.
        if (StringUtil.isNullOrEmpty(code)) {
            code = getDocPrDescr(run);
        }

        // The run's first text piece becomes the ID, and it may be null.
        String id = run.getText(0);
        return readMoleculeInfoFromBase64Code(moleculeInfos, originalTablePosition, code, id);
    }

    /**
     * Adds the text of the cell of the table to the id infoData of this table.
     *
     * @param cellText
     *            The text to add.
     * @param map
     *            The molecule map to alter. Can be null.
     */
    private static void addIdText(String cellText, MoleculeMap map) {
        if (map == null) {
            return;
        }

        // The cell text is only a fallback; an ID already taken from the run text is kept.
        if (StringUtil.isNullOrEmpty(map.getMoleculeData().getId()) && !StringUtil.isNullOrEmpty(cellText)) {
            map.getMoleculeData().setId(cellText);
        }
    }

    /**
     * Reads the Molecule info of the given code and adds this info to the given list.
     *
     * @param moleculeInfos
     *            The list to add the results if not null or empty.
     * @param originalTablePosition
     *            Before table processing is started, previous contents of the table e.g. blocks are removed. The position of the current table is altered in that case.
     * @param code
     *            The code with the molecule information.
     * @return Returns the molecule data read from the code, or null if there is none.
     */
    private MoleculeMap readMoleculeInfoFromBase64Code(ArrayList<MoleculeMap> moleculeInfos, int originalTablePosition, String code, String id) throws Exception {
        if (StringUtil.isNullOrEmpty(code)) {
            return null;
        }

        CodeGenerator codeGenerator = new CodeGenerator(code);
        if (!codeGenerator.isBeldeTiaCode()) {
            return null;
        }


        String moleculeFormat = codeGenerator.getMolFormat();
        // _foundStructures lives for the whole reader, so a structure ID is returned at most once
        // across all calls, including isObjectJCO, and a repeated ID yields null.
        if ((moleculeFormat != null) && !_foundStructures.contains(codeGenerator.getId())) {
            _foundStructures.add(codeGenerator.getId());
            String moleculeString = codeGenerator.getMolString();
            IMoleculeData moleculeData = new MoleculeData(moleculeString, moleculeFormat);

            if (!StringUtil.isNullOrEmpty(id)) {
                moleculeData.setId(id);
            }

            Location location = new Location();
            // The page count up to the given position, minus one, is stored as the page number, so
            // one page before it gives 0.
            location.setPageNumber(WordUtility.getPageCountOf(getDocument().getObject(), originalTablePosition) - 1);


            MoleculeMap molInfo = new MoleculeMap(moleculeData, location, codeGenerator.getRendeingSettings(), codeGenerator.getVersion());
            moleculeInfos.add(molInfo);

            return molInfo;
        }

        return null;
    }

    private String getDocPrDescr(XWPFRun run) {
        Node runNode = run.getCTR().getDomNode();
        // <wp:docPr id="7" name="Kép 7" descr="CHEMAXON_DATA_a592162cf33cee68_end_of_code" />
        Node docPrNode = getDocument().getXMLUtility().findChildNodeWithName(runNode, WordXMLUtility.DOCPR_NODE);
        if (docPrNode == null) {
            return null;
        }

        NamedNodeMap attributes = docPrNode.getAttributes();
        for (int attributeIndex = 0; attributeIndex < attributes.getLength(); attributeIndex++) {
            Node descrAttribute = attributes.item(attributeIndex);
            // <wp:docPr id="7" name="Kép 7"
            // descr="CHEMAXON_DATA_9645968ae98e4b0b_CHEMAXON_END_OF_CODE" />
            if (StringUtil.equals(descrAttribute.getLocalName(), WordXMLUtility.DESCR_ATTRIBUTE)) {
                return descrAttribute.getNodeValue();
            }
        }

        return null;
    }


    /**
     * Processes the structure nodes of part of the document.
     *
     * @param moleculeInfos
     *            Collects all the processed molecule data and metadata.
     * @param nodes
     *            The nodes to process.
     * @throws Exception
     */
    private void processStructureNodes(ArrayList<MoleculeMap> moleculeInfos, NodeList nodes, XWPFParagraph paragraph) throws Exception {
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);

            // docPr nodes carry no ID, while cNvPr nodes take their ID from the text of an
            // enclosing wgp group.
            if (StringUtil.equals(node.getLocalName(), WordXMLUtility.DOCPR_NODE)) {
                processStructuresNoId(moleculeInfos, node, paragraph);
            }

            if (StringUtil.equals(node.getLocalName(), WordXMLUtility.CNVPR_NODE)) {
                processStructuresWithId(moleculeInfos, node, paragraph);
            }
        }
    }

    /**
     * Processes a paragraph in the document with a structure added.
     *
     * @param moleculeInfos
     *            Collects all the processed molecule data and metadata.
     * @param node
     *            The node to process.
     * @throws Exception
     */
    private void processStructuresNoId(ArrayList<MoleculeMap> moleculeInfos, Node node, XWPFParagraph paragraph) throws Exception {
        // Starting from an empty string means a missing descr attribute skips the read.
        String code = "";
        // <wp:docPr id="2" name="Kép 2" descr="CHEMAXON_DATA_9645968ae98e4b0b_CHEMAXON_END_OF_CODE" />
        NamedNodeMap attributes = node.getAttributes();
        for (int attributeIndex = 0; attributeIndex < attributes.getLength(); attributeIndex++) {
            Node descrAttribute = attributes.item(attributeIndex);

            if (StringUtil.equals(descrAttribute.getLocalName(), WordXMLUtility.DESCR_ATTRIBUTE)) {
                code = descrAttribute.getNodeValue();
                break;
            }
        }

        if (!StringUtil.isNullOrEmpty(code)) {
            readMoleculeInfoFromBase64Code(moleculeInfos, getDocument().getObject().getPosOfParagraph(paragraph), code, null);
        }
    }

    /**
     * Processes a paragraph in the document with a structure added.
     *
     * @param moleculeInfos
     *            Collects all the processed molecule data and metadata.
     * @param node
     *            The node to process.
     * @param paragraph
     *            The paragraph containing the node.
     * @throws Exception
     */
    private void processStructuresWithId(ArrayList<MoleculeMap> moleculeInfos, Node node, XWPFParagraph paragraph) throws Exception {
        // A null code is passed on unchanged; the read then returns null without adding anything.
        String code = null;


        NamedNodeMap attributes = node.getAttributes();
        for (int attributeIndex = 0; attributeIndex < attributes.getLength(); attributeIndex++) {
            Node descrAttribute = attributes.item(attributeIndex);

            if (StringUtil.equals(descrAttribute.getLocalName(), WordXMLUtility.DESCR_ATTRIBUTE)) {
                code = descrAttribute.getNodeValue();
                break;
            }
        }

        String id = getId(node);

        readMoleculeInfoFromBase64Code(moleculeInfos, getDocument().getObject().getPosOfParagraph(paragraph), code, id);
    }

    private String getId(Node cNvPrNode) {
        // The search upward stops at the document node, so a shape outside a group gets an empty
        // ID.
        Node wgpNode = getDocument().getXMLUtility().findParentNodeWithName(cNvPrNode, WordXMLUtility.WGP_NODE, WordXMLUtility.WORD_MAIN_NODE);
        if (wgpNode == null) {
            return StringUtil.Empty;
        }

        Node tNode = getDocument().getXMLUtility().findChildNodeWithName(wgpNode, "t");
        if (tNode == null) {
            return StringUtil.Empty;
        }

        String id = "";
        Node idNode = tNode.getFirstChild();
        if (idNode != null) {
            // Only the first child is read, so text split into several nodes is cut to its first
            // piece.
            id = idNode.getNodeValue();
        }

        return id;
    }

    @Override
    public boolean isDocumentJCO() {
        return DocumentUtility.isJCODocument(getDocument());
    }


    @Override
    public MoleculeMap isObjectJCO(Object range) {
        // Only paragraphs and runs are accepted; anything else fails at once with
        // ClassCastException.
        if (!(range instanceof XWPFParagraph) && !(range instanceof XWPFRun)) {
            throw new ClassCastException("The given object is not a valid docx shape!");
        }


        ArrayList<MoleculeMap> moleculeInfos = new ArrayList<>();

        if (range instanceof XWPFParagraph) {
            XWPFParagraph paragraph = (XWPFParagraph) range;
            try {
                // Position 0 is passed because the object is not located in the document; errors
                // are dropped so a failed check gives MoleculeMap.Empty.
                processRunsOfParagraph(moleculeInfos, 0, paragraph, "");
            } catch (Exception ignore) {
            }

            try {
                NodeList nodes = getDocument().getXMLUtility().getStructureNodes(paragraph.getCTP().getDomNode());

                processStructureNodes(moleculeInfos, nodes, paragraph);
            } catch (Exception ignore) {
            }
        }

        if (range instanceof XWPFRun) {
            XWPFRun run = (XWPFRun) range;
            try {
                processRun(moleculeInfos, 0, run);
            } catch (Exception ignore) {
            }

        }


        // Only the first structure found is returned, even if the range holds several.
        if (moleculeInfos.size() > 0) {
            return moleculeInfos.get(0);
        }

        return MoleculeMap.Empty;
    }
}
