/*
 * Counts pages in a Word document by the page breaks in its paragraphs and finds or creates
 * paragraphs at a given page. Page numbers are zero-based here: a paragraph counts for page n once
 * the running count, starting at one, exceeds n. getParagraphOnPage appends page-break paragraphs
 * until the wanted page exists; the other helpers insert or remove a break around a paragraph.
 */
package beldetia.formats.documents.jchemoffice;

import java.util.List;

import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.xmlbeans.XmlCursor;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTEmpty;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBrType;

final class WordUtility {

    /**
     * A run with break elements counts only those of page type; only a run without any breaks
     * counts its last-rendered page break markers, so no run is counted both ways.
     */
    private static int getRunPageCountByBreaks(XWPFParagraph paragraph) {
        int count = 0;
        for (XWPFRun run : paragraph.getRuns()) {
            List<CTBr> brList = run.getCTR().getBrList();
            if (brList != null && !brList.isEmpty()) {
                for (CTBr br : brList)
                    if (br.getType() == STBrType.PAGE)
                        count++;
            } else {
                List<CTEmpty> lastRenderedPageBreakList = run.getCTR().getLastRenderedPageBreakList();
                if (lastRenderedPageBreakList != null)
                    count += lastRenderedPageBreakList.size();
            }
        }
        return count;
    }

    /*
     * Return the count of pages of the document
     */
    static int getPageCountOf(XWPFDocument document) {
        int count = 1;
        for (XWPFParagraph paragraph : document.getParagraphs())
            count += getRunPageCountByBreaks(paragraph);
        return count;
    }

    /*
     *Return page count up to given position.
     */
    static int getPageCountOf(XWPFDocument document, int originalPosition) {
        int count = 1;
        for (XWPFParagraph paragraph : document.getParagraphs()) {
            count += getRunPageCountByBreaks(paragraph);
            int pos = document.getPosOfParagraph(paragraph);
            // The paragraph at or past originalPosition still has its breaks counted before the
            // loop stops.
            if (pos >= originalPosition)
                break;
        }
        return count;
    }

    /**
     * Returns the first paragraph whose running count passes pageIndex. Example: with paragraphs
     * holding 0, 1 and 1 page breaks, the counts run 1, 2, 3, so index 2 gives the third paragraph
     * and index 3 gives null.
     */
    static XWPFParagraph getLastParagraphByCountOfPages(XWPFDocument document, int pageIndex) {
        // An empty document gets a new paragraph for page 0, so that page always has one.
        if (pageIndex == 0 && document.getParagraphs().isEmpty())
            return document.createParagraph();
        int count = 1;
        for (XWPFParagraph paragraph : document.getParagraphs()) {
            count += getRunPageCountByBreaks(paragraph);
            if (count > pageIndex)
                return paragraph;
        }
        return null;
    }

    /**
     * Travels pages till the destination page, appending page breaks while the page does not exist yet.
     *
     * @param wordDoc    main document.
     * @param pageNumber destination page
     * @return XWPFParagraph found on the destination page.
     */
    public static XWPFParagraph getParagraphOnPage(XWPFDocument wordDoc, int pageNumber) {
        XWPFParagraph paragraph = getLastParagraphByCountOfPages(wordDoc, pageNumber);
        if (paragraph != null)
            return paragraph;
        // Each pass adds one page: asking for page 2 of a one-page document appends two break
        // paragraphs and returns the second.
        paragraph = wordDoc.createParagraph();
        XWPFRun run = paragraph.createRun();
        run.addBreak(BreakType.PAGE);
        return getParagraphOnPage(wordDoc, pageNumber);
    }

    /*
     * Create new paragraph with pagebreak before current paragraph
     */
    public static XWPFParagraph createPageBreakInParagraph(XWPFDocument wordDoc, XWPFParagraph paragraph) {
        XmlCursor xmlCursor = paragraph.getCTP().newCursor();
        XWPFParagraph newParagraph = wordDoc.insertNewParagraph(xmlCursor);
        XWPFRun run = newParagraph.createRun();
        run.addBreak(BreakType.PAGE);
        return newParagraph;
    }

    /**
     * Remove pagebreak by removing the first run
     *
     * @param paragraph Parent of the target run.
     */
    public static void removePagebreakFromParagraph(XWPFParagraph paragraph) {
        // Removes the first run whatever it holds; a null paragraph is ignored.
        if (paragraph != null)
            paragraph.removeRun(0);
    }

}
