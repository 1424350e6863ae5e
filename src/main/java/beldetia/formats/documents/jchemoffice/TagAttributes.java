/*
 * A NamedNodeMap whose every map method forwards to the parent node's attribute map. That map is
 * fetched again on each call, so reads and writes always act on the parent's current attributes.
 * Changes made through either view show in the other.
 */
package beldetia.formats.documents.jchemoffice;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class TagAttributes implements NamedNodeMap {

    private final Node _parent;

    TagAttributes(final Node parent)
    {
        this._parent = parent;
    }

    Node getParent()
    {
        return this._parent;
    }

    @Override
    public Node getNamedItem(String name) {

        // DOM returns null from getAttributes for nodes that are not elements. With such a parent,
        // every forwarding method here throws NullPointerException.
        return this._parent.getAttributes().getNamedItem(name);

    }

    @Override
    public Node setNamedItem(Node arg) throws DOMException {

        return this._parent.getAttributes().setNamedItem(arg);

    }

    @Override
    public Node removeNamedItem(String name) throws DOMException {

        return this._parent.getAttributes().removeNamedItem(name);

    }

    @Override
    public Node item(int index) {

        return this._parent.getAttributes().item(index);

    }

    @Override
    public int getLength() {

        return this._parent.getAttributes().getLength();

    }

    @Override
    public Node getNamedItemNS(String namespaceURI, String localName) throws DOMException {

        return this._parent.getAttributes().getNamedItemNS(namespaceURI, localName);

    }

    @Override
    public Node setNamedItemNS(Node arg) throws DOMException {

        return this._parent.getAttributes().setNamedItemNS(arg);

    }

    @Override
    public Node removeNamedItemNS(String namespaceURI, String localName) throws DOMException {

        return this._parent.getAttributes().removeNamedItemNS(namespaceURI, localName);

    }



}
