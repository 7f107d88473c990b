package com.valmeren.co.dom;

import com.garrarix.b3.dom.ElementImpl;
import com.garrarix.b3.dom.Node;
import com.valmeren.co.Constructor;
import com.valmeren.co.Cursor;

/**
 * A constructor; its language is its tag. Holds the cursor and metadata request of the queries.
 */
abstract class ConstructorImpl extends ElementImpl implements Constructor {

    ConstructorImpl(String p_language) {
        super(p_language);
    }

    public String getLanguage() {
        return getTagName();
    }

    public void setId(String p_id) {
        setAttribute("id", p_id);
    }

    public Cursor getCursor() {
        // The parser makes a Cursor under a constructor a CursorImpl, so the cast holds for parsed
        // busdocs. Gives null when there is no cursor.
        return (Cursor) getChild("Cursor");
    }

    public Cursor createCursor() {
        // Appends without checking for an existing cursor.
        return (Cursor) appendChild(new CursorImpl());
    }

    public void enableMetaData(boolean p_enable) {
        // Adds or removes MetaData only when the state differs, so repeated calls change nothing.
        Node metaData = getChild("MetaData");
        if (p_enable && metaData == null)
            appendChild(new MetaDataImpl());
        else if (!p_enable && metaData != null)
            removeChild(metaData);
    }
}
