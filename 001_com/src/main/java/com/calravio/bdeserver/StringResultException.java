package com.calravio.bdeserver;

/**
 * Thrown by a synchronous listener: its message goes back to the ERP in the Result parameter.
 */
public class StringResultException extends Exception {

    /**
     * Checked, so IStringSyncListener.dispatch declares it; the message is what reaches the ERP.
     */
    public StringResultException(String p_message) {
        super(p_message);
    }
}
