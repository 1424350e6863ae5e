package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

/**
 * Selects which kind of field an operation acts on.
 */
@PublicApi
public enum DataType {
    /**
     * The operation will affect structural fields.
     */
    Structure,
    /**
     * The operation will affect textual fields. 
     */
    Text;
}
