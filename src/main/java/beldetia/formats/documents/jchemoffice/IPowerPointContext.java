/*
 * Gives PowerPoint helpers access to the POI slide show and its current slide.
 */
package beldetia.formats.documents.jchemoffice;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFSlide;

interface IPowerPointContext {
    XMLSlideShow getDocument();
    XSLFSlide getSlide();
}
