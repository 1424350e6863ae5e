/*
 * Fills a PowerPoint slide-show template. Bookmarks are tags on shapes, and a TagCache looks them
 * up per slide. The adapter writes text or structure pictures into those shapes, renames or
 * removes tags, and removes slides. Each tag edit returns a package entry, which is stored in the
 * document resources. Each tag change also drops the cache entry for that slide and bookmark.
 * While any slide is marked as kept, deleteSection and deleteAllExceptBookmark only queue indices,
 * and closeReport removes the queued slides before it clears all state and closes the base report.
 */
package beldetia.formats.documents.jchemoffice;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.poi.openxml4j.opc.PackageRelationship;
import org.apache.poi.openxml4j.opc.PackageRelationshipTypes;
import org.apache.poi.openxml4j.opc.TargetMode;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFPictureData;
import org.apache.poi.xslf.usermodel.XSLFSlide;

/**
 * Template to PowerPoint document writer
 */
class PowerPointDocumentTemplateWriterAdapter extends DocumentTemplateWriterAdapterBase<XMLSlideShow> {

  /**
   * Slide indices queued for removal at closeReport; as a set, a slide queued twice is still
   * removed once.
   */
  final Set<Integer> _removeableSlideIndices = new HashSet<>();
  /**
   * Slides that deleteExtraSections must keep; while this set is non-empty, deleteSection queues
   * indices instead of removing slides at once.
   */
  final Set<Integer> _nonDeletableItems = new HashSet<>();
  /**
   * Shape lookup per slide and bookmark; entries are dropped after each tag edit so that later
   * lookups see the current tags.
   */
  final TagCache _cachedTagInContext;

  PowerPointDocumentTemplateWriterAdapter(InputStream template, String targetFolder) throws Exception {
    super(template, targetFolder, new PowerPointXMLUtility());
    _cachedTagInContext = new TagCache(this);
  }

  @Override
  protected XMLSlideShow openDocument(InputStream stream) throws IOException {
    return new XMLSlideShow(stream);
  }

  @Override
  public int getSectionCount() {
    // Each section is one slide of the report.
    return getDocuments().getReportDocument().getSlides().size();
  }

  private List<PowerPointShape> getShapes(int sectionIndex, String bookmark) throws Exception {
    return _cachedTagInContext.getShapes(sectionIndex, bookmark);
  }

  @Override
  public boolean addProperty(int sectionIndex, String bookmark, String value) throws Exception {
    List<PowerPointShape> shapes = getShapes(sectionIndex, bookmark);
    if (shapes.isEmpty()) {
      return false;
    }

    for (PowerPointShape shape : shapes) {
      shape.setText(value);
    }
    return true;
  }

  @Override
  public boolean addStructure(int sectionIndex, String bookmark, IMoleculeData structure) throws Exception {
    List<PowerPointShape> shapes = getShapes(sectionIndex, bookmark);
    if (shapes.isEmpty()) {
      return false;
    }

    for (PowerPointShape shape : shapes) {
      processOneStructure(shape, structure);
    }
    return true;
  }

  @Override
  protected String generateDocumentPictureAndReturnId(IDocumentShape shape, MolConverter converter) throws Exception {
    // Stores the image bytes as a picture part, then links the shape's own slide to that part,
    // because the returned relationship id only resolves within that slide's package part.
    XSLFPictureData data = getDocuments().getReportDocument().addPicture(converter.getImageData(),
        ImageGenerationObjectStore.getPPTImageTypeFor(converter.getImageFormat()));

    PackageRelationship prs = ((PowerPointShape) shape).getContext().getSlide().getPackagePart().addRelationship(
        data.getPackagePart().getPartName(), TargetMode.INTERNAL,
        PackageRelationshipTypes.IMAGE_PART);

    return prs.getId();
  }

  @Override
  public void deleteBookmark(int sectionIndex, String bookmark) throws Exception {
    List<PowerPointShape> shapes = getShapes(sectionIndex, bookmark);
    // The tag that delete removes from each shape holding the bookmark.
    Tags.CellTags tags = new Tags.CellTags(new Tag[]{new Tag(bookmark, "DELETE")});

    for (PowerPointShape shape : shapes) {
      // delete hands back the changed tags part, or null when nothing needs saving.
      saveTagsPart(shape.getTags().delete(tags));
    }
    _cachedTagInContext.delete(sectionIndex, bookmark);
  }

  @Override
  public void deleteBookmark(int sectionIndex, String bookmark, boolean content) throws Exception {
    if (!content) {
      // Content kept: only the tag goes, and the delegate already drops the cache entry.
      deleteBookmark(sectionIndex, bookmark);
    } else {
      List<PowerPointShape> shapes = getShapes(sectionIndex, bookmark);
      for (PowerPointShape shape : shapes) {
        // Content removed: the shapes themselves are deleted and their tags are left untouched.
        shape.delete();
      }
    }
    _cachedTagInContext.delete(sectionIndex, bookmark);
  }

  private void saveTagsPart(ZipFileEntry saving) {
    // A null entry means the tags part has nothing to store.
    if (saving == null) {
      return;
    }
    getDocuments().getResources().put(saving.getKey(), saving.getValue());
  }

  @Override
  public void renameBookmark(int sectionIndex, String bookmarkFrom, String bookmarkTo) throws Exception {
    List<PowerPointShape> shapes = getShapes(sectionIndex, bookmarkFrom);

    Tags.CellTags tagsFrom = new Tags.CellTags(new Tag[]{new Tag(bookmarkFrom)});
    Tags.CellTags tagsTo = new Tags.CellTags(new Tag[]{new Tag(bookmarkTo)});

    for (PowerPointShape shape : shapes) {
      // The old tag is removed before the new one is merged, and each changed part is saved.
      saveTagsPart(shape.getTags().delete(tagsFrom));
      saveTagsPart(shape.getTags().mergeWith(tagsTo));
    }
    // Both names are invalidated: the old name no longer matches these shapes, and the new one now
    // does.
    _cachedTagInContext.delete(sectionIndex, bookmarkFrom);
    _cachedTagInContext.delete(sectionIndex, bookmarkTo);
  }

  @Override
  public boolean hasBookmark(int sectionIndex, String bookmark) throws Exception {
    // The repeat-block marker is a slide-level tag, so it is checked on the slide itself rather
    // than through the shape lookup.
    if ("BELDETIA_REPEAT_BLOCK".equals(bookmark)) {
      return TagHandlerUtility.isSlideTagged(new PowerPointSlide(
              getDocuments().getReportDocument().getSlides().get(sectionIndex), sectionIndex), bookmark);
    }
    List<PowerPointShape> shapes = getShapes(sectionIndex, bookmark);
    return shapes.size() > 0;
  }

  @Override
  public boolean repeatBlock(int sectionIndex, String bookmark) throws Exception {
    // cloning is only allowed during merge of components block
    return false;
  }

  @Override
  public void deleteBlock(int sectionIndex, String bookmark) throws Exception {
    // Removes the repeat-block slide tag whatever bookmark is passed.
    Tags.CellTags tags = new Tags.CellTags(new Tag[]{new Tag("BELDETIA_REPEAT_BLOCK")});
    saveTagsPart(new PowerPointSlide(
            getDocuments().getReportDocument().getSlides().get(sectionIndex), sectionIndex).getTags().delete(tags));
  }

  @Override
  protected String getFileExtension() throws IOException {
    DocumentFileTypeDetector detector = new DocumentFileTypeDetector(getDocuments().getObject());
    // A template that is not PowerPoint stops report generation with an IOException.
    if (detector.getType() != DocumentType.PPT) {
      throw new IOException("PowerPoint document report cannot be generated with another type of template.");
    }
    StringBuilder builder = new StringBuilder();
    // For example, a macro-enabled template gives "potm" and a plain presentation gives "pptx".
    builder.append(detector.isTemplate() ? "pot" : "ppt");
    builder.append(detector.isMacroEnabled() ? "m" : "x");
    return builder.toString();
  }

  @Override
  public boolean mergeBlock(int sectionIndex, String bookmark, InputStream value) throws Exception {
    List<PowerPointShape> shapes = getShapes(sectionIndex, bookmark);
    if (shapes.isEmpty()) {
      return false;
    }

    // The slide is marked as kept even though false is returned, so later deleteSection calls only
    // queue their indices.
    _nonDeletableItems.add(sectionIndex);
    // not yet supported for PowerPoint
    return false;
  }

  @Override
  public void deleteAllExceptBookmark(int sectionIndex, String bookmark) throws Exception {
    List<XSLFSlide> list = getDocuments().getReportDocument().getSlides();
    List<PowerPointShape> shapes = getShapes(sectionIndex, bookmark);
    // A slide is marked as kept only when it holds the bookmark.
    if (shapes.size() > 0)
    {
      _nonDeletableItems.add(sectionIndex);
    }
    // Every other slide is queued; for example, with 5 slides and section 2, the queue becomes
    // {0,1,3,4}.
    for (int count = list.size() - 1; count > sectionIndex; count--) {
      _removeableSlideIndices.add(count);
    }

    for (int count = sectionIndex -1; count >= 0; count--) {
      _removeableSlideIndices.add(count);
    }
  }

  @Override
  public void closeReport() throws IOException {
    // Must run before the sets are cleared, because it reads both of them.
    deleteExtraSections();
    _removeableSlideIndices.clear();
    _nonDeletableItems.clear();
    _cachedTagInContext.clear();
    super.closeReport();
  }

  private void deleteExtraSections() {
    try {
      // With no kept slide, nothing is removed here, and closeReport then discards the queue.
      if (_nonDeletableItems.isEmpty()) {
        return;
      }

      if (_removeableSlideIndices.size() > 0)
      {
        Integer [] list = new Integer[_removeableSlideIndices.size()];
        list = _removeableSlideIndices.toArray(list);

        List<Integer> sortedList = Arrays.asList(list);
        // Sorted ascending, then walked backward, so removing a slide never shifts an index still
        // waiting; for example, {0,1,3,4} is removed in the order 4, 3, 1, 0.
        Collections.sort(sortedList);
        for (int count = sortedList.size() - 1; count >= 0 ; count--)
        {
          Integer item = sortedList.get(count);
          if (!_nonDeletableItems.contains(item))
          {
            getDocuments().getReportDocument().removeSlide(item);
          }
        }
      }
    }
    catch (Exception ex) {
      // A failure prints its message and skips the remaining removals; closeReport still clears
      // state and closes.
      System.out.println(ex.getMessage());
    }

  }

  /**
   * While slides are queued, the section is queued too, so that the queued indices stay valid.
   */
  @Override
  public void deleteSection(int index) {
    if (!_nonDeletableItems.isEmpty()) {
      _removeableSlideIndices.add(index);
      return;
    }
    getDocuments().getReportDocument().removeSlide(index);
  }

}
