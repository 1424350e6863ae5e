package beldetia.formats.documents.jchemoffice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;

/**
 * The shapes of a report slide tagged with a bookmark, looked up once until deleted or cleared.
 */
class TagCache {

    private final ITemplateWriterTasksAdapter<XMLSlideShow> _adapter;
    private final Map<String, List<PowerPointShape>> _shapes = new HashMap<>();

    TagCache(ITemplateWriterTasksAdapter<XMLSlideShow> adapter) {
        _adapter = adapter;
    }

    /**
     * Returns the shapes of the slide whose tags hold the bookmark, in slide order. The list is
     * built on the first call and the same list is returned until delete or clear, so later
     * changes to the slide are not seen. The key is e.g. "3:Title".
     */
    List<PowerPointShape> getShapes(int slideIndex, String bookmark) throws Exception {
        String key = slideIndex + ":" + bookmark;
        List<PowerPointShape> shapes = _shapes.get(key);
        if (shapes == null) {
            shapes = new ArrayList<>();
            XSLFSlide slide = _adapter.getDocuments().getReportDocument().getSlides().get(slideIndex);
            PowerPointSlide owner = new PowerPointSlide(slide, slideIndex);
            for (XSLFShape shape : slide.getShapes()) {
                PowerPointShape tagged = new PowerPointShape(shape, owner);
                if (tagged.getTags().find(bookmark) != null) {
                    shapes.add(tagged);
                }
            }
            // An empty list is cached too, so a slide without the bookmark is not scanned again.
            _shapes.put(key, shapes);
        }
        return shapes;
    }

    void delete(int slideIndex, String bookmark) {
        _shapes.remove(slideIndex + ":" + bookmark);
    }

    void clear() {
        _shapes.clear();
    }
}
