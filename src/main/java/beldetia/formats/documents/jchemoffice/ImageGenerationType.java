package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

/**
 * How images are produced: by an image writer or from a formatting string.
 */
@PublicApi
public enum ImageGenerationType {

    ImageWriter,
    FormattingString;
}
