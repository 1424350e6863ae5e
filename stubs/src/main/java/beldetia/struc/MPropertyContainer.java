/* Stand-in for the outside chemistry toolkit: molecule properties, kept in the order they were added. */
package beldetia.struc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MPropertyContainer {
    private final Map<String, MProp> props = new LinkedHashMap<>();

    void set(String key, Object value) {
        props.put(key, new MProp(value));
    }

    public String[] getKeys() {
        return props.keySet().toArray(new String[0]);
    }

    public String getKey(int index) {
        return getKeys()[index];
    }

    public MProp get(String key) {
        return props.get(key);
    }

    public Object getObject(String key) {
        MProp p = props.get(key);
        return p == null ? null : p.getPropValue();
    }

    public int size() {
        return props.size();
    }

    public List<MProp> getPropList() {
        return new ArrayList<>(props.values());
    }

    public void clear() {
        props.clear();
    }
}
