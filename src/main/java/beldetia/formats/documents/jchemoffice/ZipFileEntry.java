/*
 * Holds a key and value for a zip entry; a null key throws ArgumentException, and one leading
 * slash is dropped, so /a/b.png is stored as a/b.png.
 */
package beldetia.formats.documents.jchemoffice;

import beldetia.common.util.ArgumentException;

class ZipFileEntry {
    private final String _key;
    private final Object _value;

    ZipFileEntry(String key, Object value) throws ArgumentException {
        if (key == null)
            throw new ArgumentException(key + " cannot be empty value!");

        if (key.startsWith("/"))
            key = key.substring(1);

        this._key = key;
        this._value = value;
    }

    String getKey() {
        return _key;
    }

    Object getValue() {
        return _value;
    }
}
