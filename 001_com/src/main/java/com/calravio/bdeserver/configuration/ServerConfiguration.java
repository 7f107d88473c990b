package com.calravio.bdeserver.configuration;

import com.garrarix.owimpl.fw.ccf.OWConfigurationException;
import com.garrarix.owimpl.fw.ccf.Settings;

/**
 * The settings of one BDE server bus component.
 */
public final class ServerConfiguration {

    private final boolean m_returnErrors;

    private ServerConfiguration(boolean p_returnErrors) {
        m_returnErrors = p_returnErrors;
    }

    /**
     * The key is built from the bus component, e.g. "ORDERS" reads
     * "bdeserver.ORDERS.returnErrors".
     */
    public static ServerConfiguration getServerConfiguration(String p_busComponent) throws ConfigurationException {
        try {
            // Boolean.parseBoolean gives true only for "true" in any case; any other value gives
            // false.
            return new ServerConfiguration(Boolean.parseBoolean(Settings.get("bdeserver." + p_busComponent + ".returnErrors")));
        } catch (OWConfigurationException e) {
            // The settings layer's exception is rethrown as this package's checked type, with the
            // original as its cause.
            throw new ConfigurationException(e.getMessage(), e);
        }
    }

    /** Whether event errors go back to the ERP instead of to the error handler. */
    public boolean isReturnErrors() {
        return m_returnErrors;
    }
}
