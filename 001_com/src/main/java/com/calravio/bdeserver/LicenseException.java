package com.calravio.bdeserver;

/**
 * The receiver could not obtain a licence.
 */
public class LicenseException extends BdeServerRuntimeException {

    /**
     * Unchecked, as a BdeServerRuntimeException; the cause holds the failure of the licensing
     * layer.
     */
    public LicenseException(String p_message, Throwable p_cause) {
        super(p_message, p_cause);
    }
}
