package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

/**
 * Stores the conversion option settings.
 */
@PublicApi
public interface IConversionOptions extends IGenericOptions {
    /**
     * Getter method for the KeepSize property.
     * If TRUE, the size of the document will be set as in the original document.
     * If FALSE, the size of the source document will be set to the default size.
     * Default value is TRUE.
     * @return KeepSize property
     */
    boolean getKeepSize();

    /**
     * Setter method for the KeepSize property.
     * If TRUE, the size of the document will be set as in the original document.
     * If FALSE, the size of the source document will be set to the default size.
     * Default value is TRUE.
     * @param value KeepSize property
     */
    void setKeepSize(boolean value);
}
