package com.garrarix.b3.dom;

import java.util.ArrayList;

/**
 * The tree part of the OW DOM nodes: parent, children and siblings.
 */
public abstract class NodeImpl implements Node, Cloneable {

    /**
     * Children form a doubly linked list: m_firstChild and m_lastChild are null together, and a
     * node outside a parent has null m_previous and m_next.
     */
    private NodeImpl m_parent;
    private NodeImpl m_firstChild;
    private NodeImpl m_lastChild;
    private NodeImpl m_previous;
    private NodeImpl m_next;

    public String getNodeValue() {
        return null;
    }

    public Node getParentNode() {
        return m_parent;
    }

    public Node getFirstChild() {
        return m_firstChild;
    }

    public Node getNextSibling() {
        return m_next;
    }

    public boolean hasChildNodes() {
        return m_firstChild != null;
    }

    public NodeList getChildNodes() {
        // Copied at call time, so the returned list does not follow later inserts or removals.
        final ArrayList children = new ArrayList();
        for (NodeImpl child = m_firstChild; child != null; child = child.m_next)
            children.add(child);
        return new NodeList() {
            public int getLength() {
                return children.size();
            }

            public Node item(int p_index) {
                // An index outside the list gives null, not an exception.
                return p_index >= 0 && p_index < children.size() ? (Node) children.get(p_index) : null;
            }
        };
    }

    public Node appendChild(Node p_child) {
        return insertBefore(p_child, null);
    }

    public Node insertBefore(Node p_child, Node p_refChild) {
        NodeImpl child = (NodeImpl) p_child;
        NodeImpl ref = (NodeImpl) p_refChild;
        // Detaching first keeps the node in one child list only, also when it moves within this
        // parent.
        if (child.m_parent != null)
            child.m_parent.removeChild(child);
        child.m_parent = this;
        child.m_next = ref;
        // p_refChild must be a child of this node; the new node takes its place and it moves one
        // on.
        child.m_previous = ref == null ? m_lastChild : ref.m_previous;
        if (child.m_previous == null)
            m_firstChild = child;
        else
            child.m_previous.m_next = child;
        if (ref == null)
            m_lastChild = child;
        else
            ref.m_previous = child;
        return child;
    }

    public Node removeChild(Node p_child) {
        NodeImpl child = (NodeImpl) p_child;
        // Not our child: nothing is unlinked.
        if (child.m_parent != this)
            return child;
        if (child.m_previous == null)
            m_firstChild = child.m_next;
        else
            child.m_previous.m_next = child.m_next;
        if (child.m_next == null)
            m_lastChild = child.m_previous;
        else
            child.m_next.m_previous = child.m_previous;
        // Cleared so that a later insert sees the node as detached.
        child.m_parent = null;
        child.m_previous = null;
        child.m_next = null;
        return child;
    }

    public Node cloneNode(boolean p_deep) {
        NodeImpl copy;
        try {
            copy = (NodeImpl) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
        // super.clone copies the link fields too; reset them so the copy shares no parent,
        // siblings or children with the original.
        copy.m_parent = null;
        copy.m_previous = null;
        copy.m_next = null;
        copy.m_firstChild = null;
        copy.m_lastChild = null;
        copy.copyOwnData();
        if (p_deep)
            for (NodeImpl child = m_firstChild; child != null; child = child.m_next)
                copy.appendChild(child.cloneNode(true));
        return copy;
    }

    /** Called on a fresh clone: give it its own copy of the data it must not share with the original. */
    protected void copyOwnData() {
    }
}
