package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

/**
 * Defines document types.
 */
@PublicApi
public enum DocumentType {
    //! PowerPoint document.
    PPT,
    //! MS Word
    Word
}
