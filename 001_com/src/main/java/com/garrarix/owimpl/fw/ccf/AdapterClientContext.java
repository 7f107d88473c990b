package com.garrarix.owimpl.fw.ccf;

/**
 * Gives the Connector for Java settings in force.
 */
public final class AdapterClientContext {

    private AdapterClientContext() {
    }

    public static AdapterClientConfiguration getCurrent() throws OWConfigurationException {
        // Read only so that a missing or unreadable openworld.properties fails here, before any
        // setting is used.
        Settings.get("adapterclient.timeout");
        return new AdapterClientConfiguration();
    }
}
