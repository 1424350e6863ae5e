/*
 * Conversion options that add a keep-size flag to those of GenericOptions.
 */
package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

@PublicApi
public class ConversionOptions extends GenericOptions implements IConversionOptions {

    private boolean _keepSize;

    /**
     * Keeping size is the default, so converters render each image from the object's existing
     * width and height.
     */
    public ConversionOptions() {
        setKeepSize(true);
    }

    public ConversionOptions(boolean keepSize) {
        setKeepSize(keepSize);
    }

    @Override
    public boolean getKeepSize() {
        return _keepSize;
    }

    @Override
    public void setKeepSize(boolean keepSize) {
        this._keepSize = keepSize;
    }

}
