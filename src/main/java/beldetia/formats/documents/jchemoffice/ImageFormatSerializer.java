/*
 * Parses image settings strings of the form "type:options" into one of a fixed set of image
 * formats and rewrites the type prefix. The constructor stores the string, falling back to the
 * default "emf:", and resolves the format once from the text before the first colon. An unknown or
 * missing type resolves to the format of the shared default instance, so every instance ends up
 * with a known format. The remaining methods derive new strings from the stored text and resolved
 * format without changing either.
 */
package beldetia.formats.documents.jchemoffice;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageFormatSerializer {

    private static final String DEFAULT_REPRESENTATION = "emf:";

    /**
     * Holder class, so the default instance is created only when getDefault first initializes it.
     */
    private static class DefaultHolder {
        public static final ImageFormatSerializer INSTANCE = new ImageFormatSerializer(DEFAULT_REPRESENTATION);
    }

    public static ImageFormatSerializer getDefault() {
        return DefaultHolder.INSTANCE;
    }

    public enum ImageFormat {
        jpeg, msbmp, pov, svg, emf, tiff, eps, png,
    }

    /**
     * Static lookup from lower-case type name to format, filled once in the static block and
     * shared by all instances.
     */
    private static final Map<String, ImageFormat> _graphicTypes = new HashMap<String, ImageFormat>();

    String _imageRepresentation;

    private final ImageFormat _imageFormat;

    static{
        _graphicTypes.put("jpeg", ImageFormat.jpeg);
        _graphicTypes.put("msbmp",ImageFormat.msbmp);
        _graphicTypes.put("pov",ImageFormat.pov);
        _graphicTypes.put("svg", ImageFormat.svg);
        _graphicTypes.put("emf",ImageFormat.emf);
        _graphicTypes.put("tiff",ImageFormat.tiff);
        _graphicTypes.put("eps", ImageFormat.eps);
        _graphicTypes.put("png", ImageFormat.png);
    }

    public ImageFormatSerializer(String imageRepresentation){
        _imageRepresentation = imageRepresentation;
        // Null or empty input becomes "emf:", so the split below always sees a non-empty string.
        if(StringUtil.isNullOrEmpty(_imageRepresentation)){
            _imageRepresentation = DEFAULT_REPRESENTATION;
        }
        _imageFormat = findImageFormat();
    }

    private ImageFormat findImageFormat() {
        String[] splitString = _imageRepresentation.split(":");
        // An input made only of colons, such as ":", splits into an empty array because trailing
        // empty strings are dropped.
        if(splitString.length == 0){
            return ImageFormatSerializer.getDefault().getImageType();
        }
        // Whitespace around the type is ignored: " svg :scale0.5" resolves to svg.
        String imageType = splitString[0].trim();
        for(String graphicType : _graphicTypes.keySet()){
            if(StringUtil.equals(graphicType, imageType)){
                return _graphicTypes.get(graphicType);
            }
        }
        return ImageFormatSerializer.getDefault().getImageType();
    }

    public String getRepresentation(){
        return _imageRepresentation;
    }

    /**
     * Returns the key set of the static map rather than a copy.
     */
    public static Set<String> getAvailableImageTypes() {
        return _graphicTypes.keySet();
    }

    public ImageFormat getImageType(){
        return _imageFormat;
    }

    public static ImageFormat getImageType(String key) {
        return _graphicTypes.get(key);
    }

    @Override
    public String toString() {
        // Gives only the type prefix, e.g. "emf:", never the options that follow it.
        return _imageFormat.toString() + ":";
    }

    /**
     * Rewrites the type prefix to png and leaves the options untouched, e.g. "emf:w100" becomes
     * "png:w100" and a png string is returned unchanged. A string whose unknown type fell back to
     * emf contains no "emf:", so it is also returned unchanged.
     */
    public String convertFormatForGridView() {
        if(ImageFormat.png.equals(_imageFormat)){
            return _imageRepresentation;
        }
        String regexp =  _imageFormat.toString() + ":";
        Pattern pattern = Pattern.compile(regexp);
        Matcher matcher = pattern.matcher(_imageRepresentation);
        if(matcher.find()){
            return matcher.replaceAll("png:");
        }
        // Second attempt for whitespace before the colon, e.g. "jpeg  :w10" becomes "png:w10".
        String regexpSpace =  _imageFormat + "\\s+:";
        Pattern pattern2 = Pattern.compile(regexpSpace);
        Matcher matcher2 = pattern2.matcher(_imageRepresentation);
        if(matcher2.find()){
            return matcher2.replaceAll("png:");
        }
        return _imageRepresentation;
    }
    
    /**
     * Replaces every occurrence of the resolved format name anywhere in the string, not only in
     * the prefix: "emf:w200" with png gives "png:w200".
     */
    public String replaceFormat(ImageFormat format) {
        return _imageRepresentation.replaceAll(_imageFormat.toString() , format.toString());
    }
}
