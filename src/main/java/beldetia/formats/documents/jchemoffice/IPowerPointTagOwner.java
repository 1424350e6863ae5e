/*
 * Contract for an object holding a tag id, its PowerPoint context and tags.
 */
package beldetia.formats.documents.jchemoffice;

interface IPowerPointTagOwner {
    String getTagId();
    void setTagId(String tagId);
    IPowerPointContext getContext();
    TagAttributesHandler getTags() throws Exception;
}
