package beldetia.formats.documents.jchemoffice;

import com.beldetia.common.annotations.PublicApi;

/**
 * Content of a table cell: a structure (the molecule data, tagged with its id) or a text.
 */
@PublicApi
public class CellData implements ICellData {

    /**
     * A new cell is empty text with no format and a null tag.
     */
    private Object _value = StringUtil.Empty;
    private DataType _type = DataType.Text;
    private String _format = StringUtil.Empty;
    private String _tag;

    @Override
    public void Assign(IMoleculeData moleculeData) {
        // The molecule is held by reference.
        _value = moleculeData;
        _type = DataType.Structure;
        _format = moleculeData.getFormat();
        // The tag follows the molecule's id. Assigning text afterwards leaves this tag unchanged.
        _tag = moleculeData.getId();
    }

    @Override
    public void Assign(String structure) {
        _value = structure;
        _type = DataType.Text;
        _format = StringUtil.Empty;
    }

    @Override
    public Object getValue() {
        return _value;
    }

    @Override
    public DataType getType() {
        return _type;
    }

    @Override
    public String getFormat() {
        return _format;
    }

    @Override
    public String getTag() {
        return _tag;
    }

    @Override
    public void setTag(String value) {
        _tag = value;
    }
}
