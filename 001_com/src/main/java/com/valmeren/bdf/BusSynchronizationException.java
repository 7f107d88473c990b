package com.valmeren.bdf;

/**
 * The backend refused (part of) a synchronization; the errors it gave are kept in this exception.
 */
public class BusSynchronizationException extends BusApplicationException {

    /**
     * A separate subclass lets callers catch a refused synchronization apart from other error
     * answers.
     */
    public BusSynchronizationException(String p_message) {
        super(p_message);
    }
}
