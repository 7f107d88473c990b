package com.valmeren.co.dom;

import com.garrarix.b3.dom.ElementImpl;
import com.garrarix.b3.dom.Node;
import com.valmeren.bdf.BusinessDocumentManager;
import com.valmeren.co.BusDocFactory;
import com.valmeren.co.BusinessElement;
import com.valmeren.co.Tuple;
import com.valmeren.exception.ProgrammingRException;

import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Vector;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * A business element: a plain element (tag = type, fields = child elements) with its manager.
 */
public class BusinessElementImpl extends ElementImpl implements BusinessElement {

    private BusinessDocumentManager m_manager;
    /**
     * Set only by setChanged and cleared only by clearChanged.
     */
    private boolean m_changed = false;

    public BusinessElementImpl(String p_tagName) {
        super(p_tagName);
    }

    public BusinessDocumentManager getManager() {
        return m_manager;
    }

    public void setManager(BusinessDocumentManager p_manager) {
        m_manager = p_manager;
    }

    /** The tuple whose Original or Current holds this element, or null. */
    public Tuple getTuple() {
        // Goes two levels up: the holder (its tag is not checked) and then the tuple.
        Node holder = getParentNode();
        Node tuple = holder == null ? null : holder.getParentNode();
        return tuple instanceof Tuple ? (Tuple) tuple : null;
    }

    public boolean isSynchronizable() {
        return true;
    }

    public String type() {
        return getTagName();
    }

    /** Marks this element as changed: its tuple is synchronized even when current and original look equal. */
    public void setChanged() {
        m_changed = true;
    }

    public boolean isChanged() {
        return m_changed;
    }

    /** Called when the backend holds the state of this element. */
    public void clearChanged() {
        m_changed = false;
    }

    /**
     * An insertion has no Original and this element as Current. A tuple already holding this
     * element is reused.
     */
    public void createInsertionTuples(Vector p_tuples, BusDocFactory p_factory) {
        Tuple tuple = getTuple();
        if (tuple == null)
            tuple = p_factory.createTuple();
        tuple.setOriginal(null);
        tuple.setCurrent(this);
        p_tuples.addElement(tuple);
    }

    public void createDeletionTuples(Vector p_tuples, BusDocFactory p_factory) {
        Tuple tuple = getTuple();
        // In the memorized case the tuple already holds the backend state as Original. Emptying
        // Current alone turns the tuple into a deletion of that state.
        if (tuple != null && tuple.getCurrent() == this && tuple.getOriginal() != null) {
            // memorized: the original is the state the backend holds
            tuple.setCurrent(null);
        } else {
            // Otherwise this element becomes the Original and Current stays empty.
            if (tuple == null)
                tuple = p_factory.createTuple();
            tuple.setCurrent(null);
            tuple.setOriginal(this);
        }
        p_tuples.addElement(tuple);
    }

    /**
     * Adds to p_tuples the tuple that changes p_original into p_current. When p_original is memorized, its tuple
     * keeps the original state it holds.
     */
    public static void createUpdateTuples(Vector p_tuples, BusinessElement p_original, BusinessElement p_current,
            BusDocFactory p_factory) {
        Tuple tuple = p_original.getTuple();
        // In the memorized case only Current is replaced, so the update starts from the backend
        // state and not from p_original.
        if (tuple != null && tuple.getCurrent() == p_original && tuple.getOriginal() != null) {
            tuple.setCurrent(p_current);
        } else {
            if (tuple == null)
                tuple = p_factory.createTuple();
            tuple.setOriginal(p_original);
            tuple.setCurrent(p_current);
        }
        p_tuples.addElement(tuple);
    }

    /** The date as Baan date string (yyyy-MM-dd). */
    public static String Date2String(Date p_date) {
        // A new format is made per call because SimpleDateFormat is not thread-safe. It uses the
        // default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(p_date);
    }

    public static String BinBase642String(byte[] p_bytes) {
        // Standard Base64 with padding: 3 bytes give 4 chars, and 1 byte also gives 4 chars,
        // ending in "==".
        return Base64.getEncoder().encodeToString(p_bytes);
    }

    /** The XML text of a W3C node (no XML declaration). */
    public static String XMLNode2String(org.w3c.dom.Node p_node) {
        try {
            // A new transformer per call, since Transformer instances are not thread-safe.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter result = new StringWriter();
            transformer.transform(new DOMSource(p_node), new StreamResult(result));
            return result.toString();
        } catch (TransformerException e) {
            // Only the message of the TransformerException goes into the unchecked exception.
            throw new ProgrammingRException("Cannot write XML node: " + e.getMessage());
        }
    }
}
