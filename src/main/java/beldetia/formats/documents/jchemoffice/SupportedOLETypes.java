package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

/**
 * Describes the supported OLE structure object types supported by ChemOffice
 * and Marvin.
 */
@PublicApi
public enum SupportedOLETypes {

    /**
     * Values are bit flags; ALL is 7, the union 1|2|4 of the others.
     */
    MRV(1), SKC(2), CDX(4), ALL(7);

    private final int num;

    SupportedOLETypes(final int num) {
        this.num = num;
    }

    public int getNum() {
        return this.num;
    }

}
