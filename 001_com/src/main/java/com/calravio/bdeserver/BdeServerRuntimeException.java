package com.calravio.bdeserver;

/**
 * Wrong use of the BDE server or a failure of its runtime.
 */
public class BdeServerRuntimeException extends RuntimeException {

    /**
     * Unchecked, and LicenseException and ReceiverException extend it, so callers can catch one
     * type for every server failure.
     */
    public BdeServerRuntimeException(String p_message) {
        super(p_message);
    }

    public BdeServerRuntimeException(String p_message, Throwable p_cause) {
        super(p_message, p_cause);
    }
}
