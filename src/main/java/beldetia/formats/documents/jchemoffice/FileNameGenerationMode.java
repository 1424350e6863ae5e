/*
 * Chooses how report file names are made: a random UUID or the structure's name.
 */
package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

@PublicApi
public enum FileNameGenerationMode {
    GUID,

    StructureToFileName
}
