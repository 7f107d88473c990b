package com.garrarix.b3.dom;

/**
 * A node of the OpenWorld DOM: a small tree of elements and texts. The node types are those of
 * {@link org.w3c.dom.Node}.
 */
public interface Node {

    short ELEMENT_NODE = 1;
    short ATTRIBUTE_NODE = 2;
    short TEXT_NODE = 3;
    short CDATA_SECTION_NODE = 4;
    short ENTITY_REFERENCE_NODE = 5;
    short ENTITY_NODE = 6;
    short PROCESSING_INSTRUCTION_NODE = 7;
    short COMMENT_NODE = 8;
    short DOCUMENT_NODE = 9;
    short DOCUMENT_TYPE_NODE = 10;
    short DOCUMENT_FRAGMENT_NODE = 11;
    short NOTATION_NODE = 12;

    short getNodeType();

    /** The tag of an element, "#text" for a text. */
    String getNodeName();

    /** The text of a text node, null for an element. */
    String getNodeValue();

    void setNodeValue(String p_value);

    Node getParentNode();

    Node getFirstChild();

    Node getLastChild();

    Node getPreviousSibling();

    Node getNextSibling();

    NodeList getChildNodes();

    boolean hasChildNodes();

    /** Appends p_child as last child; it is removed from its former parent first. */
    Node appendChild(Node p_child);

    /** Inserts p_child before p_refChild (at the end when p_refChild is null). */
    Node insertBefore(Node p_child, Node p_refChild);

    Node removeChild(Node p_child);

    /** A copy of the same class without parent; with copies of all descendants when p_deep. */
    Node cloneNode(boolean p_deep);
}
