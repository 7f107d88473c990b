package com.garrarix.owimpl.fw.ccf;

/**
 * The configuration cannot be read.
 */
public class OWConfigurationException extends Exception {

    /**
     * Message only; Settings folds the IOException text into it.
     */
    public OWConfigurationException(String p_message) {
        super(p_message);
    }
}
