/*
 * Adapts a Word template, opened with Apache POI, to the report-writing task API. Bookmarks are
 * looked up in the report document, then filled with text, structure pictures or whole embedded
 * documents, or renamed or deleted. Word is handled as a single section, so every sectionIndex
 * argument goes unused.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.w3c.dom.NodeList;

/**
 * Implements the API to write Word documents for Java.
 */
class WordDocumentTemplateWriterAdapter extends DocumentTemplateWriterAdapterBase<XWPFDocument> {
    /**
     * Creates a new Word document template writer adapter using the given template.
     *
     * @param template
     *            The template stream to read from and write reports to this report directory.
     * @throws Exception
     */
    WordDocumentTemplateWriterAdapter(InputStream template, String targetFolder) throws Exception {
        super(template, targetFolder, new WordXMLUtility());
    }

    @Override
    protected XWPFDocument openDocument(InputStream stream) throws IOException {
        return new XWPFDocument(stream);

    }

    /**
     * Word reports have one section, so callers that loop over sections make a single pass with
     * index 0.
     */
    @Override
    public int getSectionCount() {
        return 1;
    }

    @Override
    public boolean addProperty(int sectionIndex, String bookmark, String value) throws Exception {
        Bookmark bm = getBookmark(bookmark);
        if (bm == null) {
            return false;
        }

        // The value goes into the first range whose setText succeeds, and every later range is
        // deleted. For example, with ranges A, B and C, where A refuses and B accepts, A stays, B
        // gets the value and C is deleted.
        boolean rangeSet = false;
        List<WordRange> ranges = bm.getRanges();
        for (WordRange rng : ranges) {
            if (!rangeSet) {
                rangeSet = rng.setText(value);
            } else {
                rng.delete();
            }
        }

        // This is reached only when no range accepted setText, so none was deleted. The text is
        // then appended to the first range, and false is left only when the bookmark has no
        // ranges.
        if (!rangeSet) {
            ranges = bm.getRanges();
            if (ranges.size() > 0) {
                WordRange rng = ranges.get(0);
                rng.addText(value);
                rangeSet = true;
            }
        }

        return rangeSet;
    }

    @Override
    public boolean addStructure(int sectionIndex, String bookmark, IMoleculeData molecule) throws Exception {
        Bookmark bm = getBookmark(bookmark);

        if (bm == null) {
            return false;
        }

        List<WordRange> ranges = bm.getRanges();
        // Only ranges that hold a drawing are searched. Each structure node found there is wrapped
        // as a shape over the report document and passed to processOneStructure. True is returned
        // once the bookmark exists, even if no drawing was found.
        for (WordRange rng : ranges) {
            if (rng.hasDrawing()) {
                NodeList structures = rng.getStructureNodes();
                for (int index = 0; index < structures.getLength(); index++) {
                    WordShape shape = new WordShape(structures.item(index), getDocuments().toReportDocumentResource());

                    processOneStructure(shape, molecule);
                }
            }
        }

        return true;
    }

    @Override
    protected String generateDocumentPictureAndReturnId(IDocumentShape shape, MolConverter converter) throws Exception {
        // Stores the rendered image in the report document, using the Word picture type for the
        // converter's format, and returns the id that POI gives the new picture part.
        return getDocuments().getReportDocument().addPictureData(
                converter.getImageData(), ImageGenerationObjectStore.getWordImageTypeFor(converter.getImageFormat()));
    }

    @Override
    public void deleteBookmark(int sectionIndex, String bookmark) throws Exception {
        Bookmark bm = getBookmark(bookmark);
        if (bm != null) {
            bm.delete();
        }
    }





    @Override
    public void deleteBookmark(int sectionIndex, String bookmark, boolean content) throws Exception {
        // With content false, the whole bookmark goes through Bookmark.delete; with content true,
        // only deleteContent is called.
        if (!content) {
            deleteBookmark(sectionIndex, bookmark);
        } else {
            Bookmark bm = getBookmark(bookmark);
            if (bm != null) {
                bm.deleteContent();
            }
        }
    }

    @Override
    public void deleteAllExceptBookmark(int sectionIndex, String bookmark) throws Exception {
        Bookmark bm = getBookmark(bookmark);
        if (bm != null) {
            bm.deleteExceptContent();
        }
    }


    @Override
    public void renameBookmark(int sectionIndex, String bookmarkFrom, String bookmarkTo) throws Exception {
        Bookmark bm = getBookmark(bookmarkFrom);
        if (bm != null) {
            bm.rename(bookmarkTo);
        }
    }

    @Override
    public boolean hasBookmark(int sectionIndex, String bookmark) throws Exception {
        Bookmark bm = getBookmark(bookmark);

        return bm != null;
    }

    @Override
    public boolean repeatBlock(int sectionIndex, String bookmark) throws Exception {
        return false;
    }

    @Override
    public void deleteBlock(int sectionIndex, String bookmark) throws Exception {
    }

    @Override
    protected String getFileExtension() throws IOException {
        // Rejects any template that is not Word. For example, a macro-enabled template gives dotm
        // and a plain document gives docx.
        DocumentFileTypeDetector detector = new DocumentFileTypeDetector(getDocuments().getObject());
        if (detector.getType() != DocumentType.Word) {
            throw new IOException("Word document report cannot be generated with another type of template.");
        }

        StringBuilder builder = new StringBuilder();
        builder.append(detector.isTemplate() ? "dot" : "doc");
        builder.append(detector.isMacroEnabled() ? "m" : "x");

        return builder.toString();
    }

    private Bookmark getBookmark(String bookmark) throws Exception {
        // A new handler is built on every lookup, so it sees the report document as earlier edits
        // left it.
        Bookmarks bmHandler = new Bookmarks(getDocuments().toReportDocumentResource());

        return bmHandler.findBookmark(bookmark);
    }

    @Override
    public void deleteSection(int index) {}


    /**
     * Sizes the buffer from available() and fills it with one read. If fewer bytes arrive than the
     * buffer holds, an ArrayStoreException is thrown instead of returning a partial buffer.
     */
    private byte[] readFileBinary(InputStream document) throws IOException {
        byte[] embeddedDocument = new byte[document.available()];
        int size = document.read(embeddedDocument);
        if (size != embeddedDocument.length) {
            throw new ArrayStoreException("Unable to store the embedded document stream in the buffer for data embedding.");
        }

        return embeddedDocument;
    }

    @Override
    public boolean mergeBlock(int sectionIndex, String bookmark, InputStream value) throws Exception {
        Bookmark bm = getBookmark(bookmark);
        if (bm == null) {
            return false;
        }

        boolean rangeSet = false;
        List<WordRange> ranges = bm.getRanges();
        // As in addProperty, the first range that accepts the embedded document keeps it and later
        // ranges are deleted. False means the bookmark is missing or no range took the document.
        for (WordRange rng : ranges) {
            if (!rangeSet) {
                rangeSet = rng.embedDocument(readFileBinary(value));
            } else {
                rng.delete();
            }
        }

        return rangeSet;
    }
}
