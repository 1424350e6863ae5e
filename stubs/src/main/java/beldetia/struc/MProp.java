/* Stand-in for the outside chemistry toolkit: one molecule property value. */
package beldetia.struc;

public class MProp {
    private final Object value;

    MProp(Object value) {
        this.value = value;
    }

    public Object getPropValue() {
        return value;
    }
}
