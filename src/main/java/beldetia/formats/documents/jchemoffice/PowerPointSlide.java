package beldetia.formats.documents.jchemoffice;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.openxmlformats.schemas.presentationml.x2006.main.CTCommonSlideData;

/**
 * A slide as the owner of its own tags (p:cSld/p:custDataLst) and as the context of its shapes.
 */
class PowerPointSlide implements IPowerPointTagOwner, IPowerPointContext {

    private final XSLFSlide _slide;

    /**
     * The index is the slide's position in the show; tags are found through the slide itself.
     */
    PowerPointSlide(XSLFSlide slide, int index) {
        // The index argument is not stored, so nothing here depends on the slide's order.
        _slide = slide;
    }

    @Override
    public String getTagId() {
        return TagHandlerUtility.getTagId(_slide.getXmlObject().getCSld().getCustDataLst());
    }

    @Override
    public void setTagId(String tagId) {
        CTCommonSlideData data = _slide.getXmlObject().getCSld();
        // The list is created when missing, so the first tag can always be set.
        TagHandlerUtility.setTagId(data.isSetCustDataLst() ? data.getCustDataLst() : data.addNewCustDataLst(), tagId);
    }

    @Override
    public IPowerPointContext getContext() {
        // A slide is its own context; a shape's context is its slide.
        return this;
    }

    @Override
    public TagAttributesHandler getTags() throws Exception {
        return TagHandlerUtility.getTags(this);
    }

    @Override
    public XMLSlideShow getDocument() {
        return _slide.getSlideShow();
    }

    @Override
    public XSLFSlide getSlide() {
        return _slide;
    }
}
