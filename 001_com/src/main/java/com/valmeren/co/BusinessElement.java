package com.valmeren.co;

import com.garrarix.b3.dom.Element;
import com.valmeren.bdf.BusinessDocumentManager;

import java.util.Vector;

/**
 * A business element: a plain element whose tag is its type, managed by a {@link BusinessDocumentManager}.
 */
public interface BusinessElement extends Element {

    BusinessDocumentManager getManager();

    void setManager(BusinessDocumentManager p_manager);

    /** The tuple this element is the original or current of, or null. */
    Tuple getTuple();

    /**
     * Tells whether this element takes part in synchronization.
     */
    boolean isSynchronizable();

    /** The element type (its tag). */
    String type();

    /** Adds to p_tuples the tuple that inserts this element. */
    void createInsertionTuples(Vector p_tuples, BusDocFactory p_factory);

    /** Adds to p_tuples the tuple that deletes this element. */
    void createDeletionTuples(Vector p_tuples, BusDocFactory p_factory);
}
