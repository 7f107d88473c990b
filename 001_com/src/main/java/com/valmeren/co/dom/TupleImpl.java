package com.valmeren.co.dom;

import com.garrarix.b3.dom.Element;
import com.garrarix.b3.dom.ElementImpl;
import com.garrarix.b3.dom.Node;
import com.valmeren.co.BusinessElement;
import com.valmeren.co.Tuple;

class TupleImpl extends ElementImpl implements Tuple {

    TupleImpl() {
        super("Tuple");
    }

    public BusinessElement getOriginal() {
        // Gives the first business element in the holder, skipping plain elements and text. Gives
        // null when there is no holder.
        return content("Original");
    }

    public void setOriginal(BusinessElement p_original) {
        setContent("Original", p_original);
    }

    public BusinessElement getCurrent() {
        return content("Current");
    }

    public void setCurrent(BusinessElement p_current) {
        setContent("Current", p_current);
    }

    public Tuple getNextTuple() {
        // Skips siblings that are not tuples.
        for (Node next = getNextSibling(); next != null; next = next.getNextSibling())
            if (next instanceof Tuple)
                return (Tuple) next;
        return null;
    }

    private BusinessElement content(String p_holder) {
        Element holder = getChild(p_holder);
        if (holder != null)
            for (Node child = holder.getFirstChild(); child != null; child = child.getNextSibling())
                if (child instanceof BusinessElement)
                    return (BusinessElement) child;
        return null;
    }

    /** Replaces the holder (Original/Current) by a new one holding p_element; the old content leaves this tuple. */
    private void setContent(String p_holder, BusinessElement p_element) {
        // The old holder leaves the tuple together with its content, so at most one holder of each
        // kind exists.
        Element holder = getChild(p_holder);
        if (holder != null)
            removeChild(holder);
        // A null element just clears the holder.
        if (p_element == null)
            return;
        holder = new ElementImpl(p_holder);
        holder.appendChild(p_element);
        // Original always goes first and Current last, whatever order the setters are called in.
        if (p_holder.equals("Original"))
            insertBefore(holder, getFirstChild());
        else
            appendChild(holder);
    }
}
