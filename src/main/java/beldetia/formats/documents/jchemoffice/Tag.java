/*
 * A named value, optionally tied to a PowerPoint shape. The shape is null unless the
 * three-argument constructor is used.
 */
package beldetia.formats.documents.jchemoffice;

class Tag{

    private final String _name;
    private final String _value;
    private PowerPointShape _shape;

    static final String CXN = "BELDETIA_BOOKMARK";

    Tag(final String name)
    {
        this._name = name;

        // Without a given value, the CXN marker string becomes the value.
        this._value = CXN;
    }


    Tag(final String name, final String value)
    {
        this._name = name;
        this._value = value;
    }

    Tag(final String name, final String value, final PowerPointShape shape)
    {
        this._name = name;
        this._value = value;
        this._shape = shape;
    }

    public String getName() {

        return this._name;

    }

    public String getValue()
    {
        return this._value;
    }

    public PowerPointShape getShape() {

        return this._shape;

    }



}
