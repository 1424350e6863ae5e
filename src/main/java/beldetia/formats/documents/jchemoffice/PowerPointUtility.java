package beldetia.formats.documents.jchemoffice;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.openxmlformats.schemas.presentationml.x2006.main.CTCommonSlideData;

/**
 * Slide helpers for the PowerPoint writer. A slide is flagged as kept though empty by the name of
 * its common slide data.
 */
final class PowerPointUtility {

    private static final String EMPTY_SLIDE_ID = "EMPTYSLIDE";

    static void FlagEmptySlide(XSLFSlide slide) {
        // This overwrites any name the slide had. RemoveEmptySlideFlag later unsets the name
        // rather than restoring it.
        slide.getXmlObject().getCSld().setName(EMPTY_SLIDE_ID);
    }

    /**
     * "EMPTYSLIDE" for a flagged slide, otherwise the slide's own name or null.
     */
    static String GetEmptySlideId(XSLFSlide slide) {
        return slide.getXmlObject().getCSld().getName();
    }

    static void RemoveEmptySlideFlag(XSLFSlide slide) {
        CTCommonSlideData data = slide.getXmlObject().getCSld();
        // Only the flag is removed; a name the slide set itself stays.
        if (EMPTY_SLIDE_ID.equals(data.getName())) {
            data.unsetName();
        }
    }

    static void setSlideOrder(XMLSlideShow show, XSLFSlide slide, int position) {
        show.setSlideOrder(slide, position);
    }
}
