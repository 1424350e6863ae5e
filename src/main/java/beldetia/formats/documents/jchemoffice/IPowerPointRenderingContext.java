/*
 * Adds factories on top of the slide context: picture shapes from POI picture data, and text
 * boxes.
 */
package beldetia.formats.documents.jchemoffice;

import org.apache.poi.xslf.usermodel.XSLFPictureData;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFTextShape;

interface IPowerPointRenderingContext extends  IPowerPointContext {
    XSLFPictureShape createPicture(XSLFPictureData pictureData);
    XSLFTextShape createTextBox();
}
