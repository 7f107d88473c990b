package com.valmeren.bdf;

import com.valmeren.exception.BusException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The backend answered with errors; they are kept in this exception.
 */
public class BusApplicationException extends BusException {

    /**
     * Starts empty, so getMessage gives the plain message until errors are set.
     */
    private Vector m_errors = new Vector();

    public BusApplicationException(String p_message) {
        super(p_message);
    }

    public void setErrors(Vector p_errors) {
        m_errors = p_errors;
    }

    public Enumeration getErrors() {
        return m_errors.elements();
    }

    public String getMessage() {
        // With errors the message becomes, for example, "The backend answered with errors [e1,
        // e2]", using the Vector's own text.
        return m_errors.isEmpty() ? super.getMessage() : super.getMessage() + " " + m_errors;
    }
}
