/*
 * String-keyed Hashtable of arbitrary objects; as a Hashtable it rejects null keys and null
 * values.
 */
package beldetia.formats.documents.jchemoffice;

import java.util.Hashtable;

class ReplaceableContent extends Hashtable<String, Object> {
    private static final long serialVersionUID = 1L;

    public ReplaceableContent() {

    }
}
