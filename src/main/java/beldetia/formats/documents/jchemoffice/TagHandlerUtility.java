package beldetia.formats.documents.jchemoffice;

import org.apache.poi.openxml4j.opc.PackagePart;
import org.openxmlformats.schemas.presentationml.x2006.main.CTCustomerDataList;

/**
 * Finds the tags part of a shape or slide through the r:id of its p:custDataLst/p:tags.
 */
class TagHandlerUtility {

    static final String TAGS_RELATION = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/tags";

    static boolean isSlideTagged(PowerPointSlide slide, String name) throws Exception {
        return slide.getTags().find(name) != null;
    }

    /**
     * A null tag id hands the handler a null part. The r:id is resolved against the slide's
     * relationships even when the owner is a shape.
     */
    static TagAttributesHandler getTags(IPowerPointTagOwner owner) throws Exception {
        String id = owner.getTagId();
        PackagePart slidePart = owner.getContext().getSlide().getPackagePart();
        return new TagAttributesHandler(id == null ? null : slidePart.getRelatedPart(slidePart.getRelationship(id)));
    }

    static String getTagId(CTCustomerDataList list) {
        // Null when there is no list or it has no tags element.
        return list == null || !list.isSetTags() ? null : list.getTags().getId();
    }

    /**
     * Reuses an existing tags element or creates one; the list itself must not be null.
     */
    static void setTagId(CTCustomerDataList list, String tagId) {
        (list.isSetTags() ? list.getTags() : list.addNewTags()).setId(tagId);
    }
}
