package com.garrarix.b3.dom;

/**
 * An element of the OpenWorld DOM: a tag (qualified name, with its namespace URI if any), attributes (sorted by
 * name) and children.
 */
public interface Element extends Node {

    /**
     * Qualified name; the namespace URI comes separately from getNamespaceURI.
     */
    String getTagName();

    String getNamespaceURI();

    /** The value of the attribute, null if it is not set. */
    String getAttribute(String p_name);

    /** Sets the attribute; a null value removes it. */
    void setAttribute(String p_name, String p_value);

    /**
     * In name order, as the attributes are kept sorted.
     */
    String[] getAttributeNames();

    /** The first child element with this tag, or null. */
    Element getChild(String p_tagName);

    /** The text of the text children of this element ("" when there is none). */
    String getText();

    /** Replaces all children by one text (none when p_text is null). */
    void setText(String p_text);
}
