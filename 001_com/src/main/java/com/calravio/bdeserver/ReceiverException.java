package com.calravio.bdeserver;

/**
 * The receiver could not start, stop or wait as asked.
 */
public class ReceiverException extends BdeServerRuntimeException {

    /**
     * Unchecked, as a BdeServerRuntimeException, so start, stop and wait calls need not declare
     * it.
     */
    public ReceiverException(String p_message) {
        super(p_message);
    }
}
