package com.garrarix.owimpl.fw.ccf;

/**
 * The Connector for Java (AdapterClient) settings.
 */
public class AdapterClientConfiguration {

    /**
     * A missing or non-numeric setting throws OWConfigurationException through Settings.getNumber.
     */
    public long getTimeout() throws OWConfigurationException {
        return Settings.getNumber("adapterclient.timeout");
    }

    public String getDefaultBackend() throws OWConfigurationException {
        return Settings.get("adapterclient.defaultBackend");
    }

    public int getIteratorSize() throws OWConfigurationException {
        return (int) Settings.getNumber("adapterclient.iteratorSize");
    }
}
