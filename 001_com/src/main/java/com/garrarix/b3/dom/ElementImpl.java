package com.garrarix.b3.dom;

import com.valmeren.xml.util.DOMWriter;

import java.util.TreeMap;

/**
 * An element: tag, namespace URI, attributes (kept sorted by name) and children.
 */
public class ElementImpl extends NodeImpl implements Element {

    private final String m_tagName;
    private String m_namespaceURI;
    /**
     * TreeMap keeps the names sorted for getAttributeNames; not final so copyOwnData can give a
     * copy its own map.
     */
    private TreeMap m_attributes = new TreeMap();

    public ElementImpl(String p_tagName) {
        m_tagName = p_tagName;
    }

    public short getNodeType() {
        return ELEMENT_NODE;
    }

    public String getNodeName() {
        return m_tagName;
    }

    public String getTagName() {
        return m_tagName;
    }

    public String getNamespaceURI() {
        return m_namespaceURI;
    }

    public void setNamespaceURI(String p_namespaceURI) {
        m_namespaceURI = p_namespaceURI;
    }

    public String getAttribute(String p_name) {
        return (String) m_attributes.get(p_name);
    }

    public void setAttribute(String p_name, String p_value) {
        // A null value removes the entry, so the map never holds null and getAttribute gives null
        // only for an unset name.
        if (p_value == null)
            m_attributes.remove(p_name);
        else
            m_attributes.put(p_name, p_value);
    }

    public String[] getAttributeNames() {
        // A new array each call, in ascending name order; setting "b" then "a" gives ["a", "b"].
        return (String[]) m_attributes.keySet().toArray(new String[m_attributes.size()]);
    }

    public Element getChild(String p_tagName) {
        // Direct children only, first match in document order; the namespace is not compared.
        for (Node child = getFirstChild(); child != null; child = child.getNextSibling())
            if (child instanceof Element && ((Element) child).getTagName().equals(p_tagName))
                return (Element) child;
        return null;
    }

    public String getText() {
        StringBuffer text = new StringBuffer();
        // Only direct text children count; text inside child elements is left out, and no text
        // children give "".
        for (Node child = getFirstChild(); child != null; child = child.getNextSibling())
            if (child.getNodeType() == TEXT_NODE)
                text.append(child.getNodeValue());
        return text.toString();
    }

    public void setText(String p_text) {
        // Element children are removed too, not only text.
        while (getFirstChild() != null)
            removeChild(getFirstChild());
        if (p_text != null)
            appendChild(new TextImpl(p_text));
    }

    protected void copyOwnData() {
        // Otherwise a copy and its original would share one map and see each other's attribute
        // changes.
        m_attributes = new TreeMap(m_attributes);
    }

    /** The XML of this element. */
    public String toString() {
        return new DOMWriter(this).toString();
    }
}
