package com.valmeren.exception;

/**
 * Thrown when the framework is used in a way it is not meant to be used.
 */
public class ProgrammingRException extends RuntimeException {

    /**
     * Unchecked, so misuse surfaces without a throws clause on the callers.
     */
    public ProgrammingRException(String p_message) {
        super(p_message);
    }
}
