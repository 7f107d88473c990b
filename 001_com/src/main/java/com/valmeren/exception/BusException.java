package com.valmeren.exception;

/**
 * The checked exception of the business document framework.
 */
public class BusException extends Exception {

    /**
     * This exception is checked, so callers must catch or declare it. DirectoryException is one
     * kind of it.
     */
    public BusException(String p_message) {
        super(p_message);
    }

    public BusException(String p_message, Throwable p_cause) {
        super(p_message, p_cause);
    }
}
