package com.garrarix.b3.dom;

/**
 * A node of the OpenWorld DOM: a small tree of elements and texts. The node types are those of
 * {@link org.w3c.dom.Node}.
 */
public interface Node {

    /**
     * The values match those of org.w3c.dom.Node.
     */
    short ELEMENT_NODE = 1;
    short TEXT_NODE = 3;

    short getNodeType();

    /** The tag of an element, "#text" for a text. */
    String getNodeName();

    /** The text of a text node, null for an element. */
    String getNodeValue();

    /**
     * Null for a root or for a node that was removed or never inserted.
     */
    Node getParentNode();

    Node getFirstChild();

    Node getNextSibling();

    NodeList getChildNodes();

    boolean hasChildNodes();

    /** Appends p_child as last child; it is removed from its former parent first. */
    Node appendChild(Node p_child);

    /** Inserts p_child before p_refChild (at the end when p_refChild is null). */
    Node insertBefore(Node p_child, Node p_refChild);

    /**
     * Returns p_child; a node that is not a child of this node is returned unchanged.
     */
    Node removeChild(Node p_child);

    /** A copy of the same class without parent; with copies of all descendants when p_deep. */
    Node cloneNode(boolean p_deep);
}
