package com.valmeren.co;

import com.garrarix.b3.dom.Element;

/**
 * <code>&lt;Tuple&gt;&lt;Original&gt;..&lt;/Original&gt;&lt;Current&gt;..&lt;/Current&gt;&lt;/Tuple&gt;</code>: the
 * state of a business element before and after a change (no original: insert; no current: delete).
 */
public interface Tuple extends Element {

    /**
     * Null for an insert; after a synchronization it holds the state the backend has.
     */
    BusinessElement getOriginal();

    /** Puts p_original in this tuple (it leaves its former parent); null removes the original. */
    void setOriginal(BusinessElement p_original);

    /**
     * Null for a delete; with the original also null the tuple is released and the next
     * synchronization drops it.
     */
    BusinessElement getCurrent();

    void setCurrent(BusinessElement p_current);

    /** The next tuple in the same DataSet, or null. */
    Tuple getNextTuple();
}
