/*
 * Immutable pair of a structure data string and its format name, both set once by the constructor.
 */
package beldetia.formats.documents.jchemexcel;

class StructureSheetData {
    private final String _format;
    private final String _structureData;
    
    /**
     * Argument order is structure data, then format.
     */
    StructureSheetData(String structureData, String format){
        _format = format;
        _structureData = structureData;
    }

    public String getFormat() {
        return _format;
    }

    public String getStructureData() {
        return _structureData;
    }
}
