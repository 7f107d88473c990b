package com.calravio.soapimpl.java;

import com.garrarix.b3.boi1.BoiToolkit;
import com.garrarix.b3.boi1.IUserInfo;
import com.garrarix.owimpl.fw.log.ILogger;
import com.garrarix.owimpl.fw.log.LoggerFactory;
import com.valmeren.services.licensing.LicenseException;
import com.calravio.soap.java.IBdeManager;
import com.calravio.soap.java.IC4SoapConstants;
import com.calravio.soap.java.IDispatcher;
import com.calravio.soap.java.IUserSession;
import com.calravio.soap.java.ManagerException;
import com.calravio.soap.java.ManagerFactory;

import java.io.File;

/**
 * Implementation of the <code>ManagerFactory</code> interface.
 * <p>
 * This class handles the resources of this com.calravio.soap.java connector and gives access to the WSDL files.
 */
public class ManagerFactoryImpl extends ManagerFactory {

    private static final ILogger s_logger = LoggerFactory.createLogger(ManagerFactoryImpl.class);

    /** The logging prefix. */
    private static final String LOG_PREFIX = "SOAP-Factory: ";

    static {
        // Runs once when the class is loaded. s_logger above is created before this.
        LoggerFactory.setApplicationName(LoggerFactory.APP_SOAP_CONNECTOR);
    }

    /**
     * The one-and-only instance of <code>ManagerFactoryImpl</code>.
     */
    private static ManagerFactoryImpl s_ManagerFactory = null;

    /** The license instance for this ManagerFactoryImpl. */
    private License m_license;

    /**
     * The instance of <code>WSDLManager</code> giving access to the WSDL files.
     */
    private WSDLManager m_WSDLManager = null;

    /**
     * Constructor, only used by <code>getManagerFactory</code>.
     * 
     * @throws LicenseException
     *             if a proper license could not be obtained
     */
    private ManagerFactoryImpl() throws LicenseException, ManagerException {
        // The license is obtained first. If that throws, no WSDLManager is made and
        // s_ManagerFactory stays null.
        s_logger.message(LOG_PREFIX + "Obtain License");
        m_license = new License();
        m_license.createLicense();
        m_WSDLManager = new WSDLManager();
    }

    /**
     * Creates an instance of a <code>ManagerFactory</code> and returns it.
     * 
     * @return the one and only instance of <code>ManagerFactory</code>.
     * @throws ManagerException
     *             if the close method was not called, or if no license could be acquired.
     */
    public static synchronized ManagerFactory getManagerFactory() throws ManagerException {
        s_logger.message(LOG_PREFIX + "Try to create the instance for the ManagerFactory");
        // This is not a lazy singleton. A second call before close throws an illegal API state
        // fault instead of returning the current instance. The method is synchronized so two
        // threads cannot both construct one.
        if (s_ManagerFactory == null) {
            try {
                s_ManagerFactory = new ManagerFactoryImpl();
            } catch (LicenseException e) {
                // Only LicenseException is wrapped here. The expired-license ManagerException from
                // createLicense passes through as is.
                throw new ManagerException("Server.License", "Could not obtain license", e, false);
            }
            s_logger.message(LOG_PREFIX + "The instance for the ManagerFactory is created");
            return s_ManagerFactory;
        }
        s_logger
                .errorMessage(LOG_PREFIX
                        + "The Instance for the ManagerFactory is already created, close the instance first");
        throw new ManagerException(IC4SoapConstants.FC_SERVER_ILLEGAL_API_STATE,
                "The ManagerFactory needs to be closed before getting a new instance.", false);
    }

    /**
     * Closes this <code>ManagerFactory</code> instance.
     */
    public void close() {
        s_logger.message(LOG_PREFIX + "Close this ManagerFactory and Release the license");
        // Releasing the license and clearing the static field lets getManagerFactory create a new
        // instance.
        m_license.releaseLicense();
        s_ManagerFactory = null;
    }

    /**
     * Get the license information.
     * 
     * @return the licence information.
     * @throws ManagerException
     *             if the license is not valid.
     */
    public String getLicenseInfo() throws ManagerException {
        return m_license.getLicenseInfo();
    }

    /**
     * Creates a new Dispatcher.
     * 
     * @return the new <code>IDispatcher</code>.
     * @throws ManagerException
     *             if this factory is closed.
     */
    public IDispatcher createDispatcher() throws ManagerException {
        checkClosed();
        s_logger.message(LOG_PREFIX + "Return new Dispatcher");
        return new Dispatcher(this);
    }

    /**
     * The session must come from createUserSession because of the cast to UserSession. The manager
     * is registered before initialize runs.
     */
    public IBdeManager createBdeManager(final String bde, IUserSession user) throws ManagerException {
        checkClosed();
        s_logger.message(LOG_PREFIX + "Return new Bde Manager");
        BdeManager bdeManager = new BdeManager(m_license);
        // Register the manager with the user session.
        if (user != null) {
            ((UserSession) user).addManager(bdeManager);
        }
        // A failed initialize reaches the caller as a ManagerException.
        bdeManager.initialize(bde);
        return bdeManager;
    }

    public IBdeManager createBdeManager(final String bde) throws ManagerException {
        checkClosed();
        s_logger.message(LOG_PREFIX + "Return new Bde Manager");
        BdeManager bdeManager = new BdeManager(m_license);
        bdeManager.initialize(bde);
        return bdeManager;
    }

    /**
     * Works without an open factory. The credentials are only stored here, not checked.
     */
    public IUserSession createUserSession(String userId, String password) {
        IUserInfo userInfo = BoiToolkit.getDefaultToolkit().createUserInfo();
        userInfo.setPassword(password);
        userInfo.setUsername(userId);
        return new UserSession(userInfo);
    }

    public File getWSDL(String service) throws ManagerException {
        checkClosed();
        return m_WSDLManager.getWSDLFile(service);
    }

    public String[] getWebServices() throws ManagerException {
        checkClosed();
        return m_WSDLManager.getWebServices();
    }

    public String getWsdlLocation() throws ManagerException {
        checkClosed();
        return m_WSDLManager.getWSDLLocation();
    }

    private void checkClosed() throws ManagerException {
        // Tests the shared static field, not this instance, so it passes whenever any factory is
        // current.
        if (s_ManagerFactory == null) {
            throw new ManagerException(IC4SoapConstants.FC_SERVER_ILLEGAL_API_STATE, "This manager factory is already closed",
                    false);
        }
    }
}
