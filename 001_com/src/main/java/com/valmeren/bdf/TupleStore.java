package com.valmeren.bdf;

import com.valmeren.co.BusinessElement;
import com.valmeren.co.Tuple;
import com.valmeren.co.dom.BusinessElementImpl;
import com.valmeren.xml.util.DOMWriter;

import java.util.Vector;

/**
 * The memory of a manager: the tuples it synchronizes. After a synchronization it keeps, for each element, a tuple
 * whose original is the state the backend holds; such a tuple is pending again once its current differs.
 */
public class TupleStore {

    private final Vector m_tuples = new Vector();

    /** Stores the tuple (once). */
    public synchronized void insert(Tuple p_tuple) {
        // Uses the Vector's contains, so the same tuple inserted twice is stored once.
        if (!m_tuples.contains(p_tuple))
            m_tuples.addElement(p_tuple);
    }

    /** Whether this store holds the tuple with a change still to synchronize. */
    public synchronized boolean contains(Tuple p_tuple) {
        // A stored tuple with nothing left to synchronize counts as not contained.
        return m_tuples.contains(p_tuple) && isPending(p_tuple);
    }

    public synchronized void remove(Tuple p_tuple) {
        m_tuples.removeElement(p_tuple);
    }

    /** A copy of all stored tuples. */
    synchronized Vector tuples() {
        // Callers get a snapshot they may walk while tuples are removed from this store.
        return (Vector) m_tuples.clone();
    }

    /** An insert, a delete, or an update whose current differs from its original (or is marked changed). */
    static boolean isPending(Tuple p_tuple) {
        BusinessElement original = p_tuple.getOriginal();
        BusinessElement current = p_tuple.getCurrent();
        // Both null gives false, a released tuple; exactly one null gives true, an insert or a
        // delete.
        if (original == null || current == null)
            return original != current;
        // && binds tighter than ||: pending when the current is flagged changed, or when the two
        // serialized texts differ.
        return current instanceof BusinessElementImpl && ((BusinessElementImpl) current).isChanged()
                || !new DOMWriter(original).toString().equals(new DOMWriter(current).toString());
    }
}
