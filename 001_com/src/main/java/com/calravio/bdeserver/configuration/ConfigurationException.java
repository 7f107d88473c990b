package com.calravio.bdeserver.configuration;

/**
 * The BDE server configuration cannot be read.
 */
public class ConfigurationException extends Exception {

    /**
     * Checked; the cause keeps the OWConfigurationException of the settings layer.
     */
    public ConfigurationException(String p_message, Throwable p_cause) {
        super(p_message, p_cause);
    }
}
