package com.garrarix.b3.dom;

/**
 * A text node.
 */
public class TextImpl extends NodeImpl {

    private String m_value;

    public TextImpl(String p_value) {
        m_value = p_value;
    }

    public short getNodeType() {
        return TEXT_NODE;
    }

    public String getNodeName() {
        return "#text";
    }

    public String getNodeValue() {
        return m_value;
    }

    public void setNodeValue(String p_value) {
        m_value = p_value;
    }
}
