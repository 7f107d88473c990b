package com.garrarix.owimpl.fw.ccf;

/**
 * The Connector for SOAP settings.
 */
public final class SOAPConnectorContext {

    private static final SOAPConnectorContext s_instance = new SOAPConnectorContext();

    private SOAPConnectorContext() {
    }

    public static SOAPConnectorContext getInstance() {
        return s_instance;
    }

    /** Gives the settings in force for this system, user and application. */
    public SOAPConnectorContext search() {
        // Always this singleton; each getter reads Settings at call time.
        return this;
    }

    public String getWSDLDirectory() throws OWConfigurationException {
        // Null when the key is neither in the file nor a system property.
        return Settings.get("soap.wsdlDirectory");
    }
}
