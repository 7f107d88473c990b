package com.calravio.bdeserver.impl;

import com.calravio.bdeserver.IAuthenticationListener;
import com.garrarix.b3.server.IParameter;
import com.garrarix.b3.server.ServerActivationCallBack;
import com.garrarix.b3.server.ServerException;
import com.garrarix.b3.server.ServerLicenseException;
import com.garrarix.baanvm.BusComponent;
import com.garrarix.baanvm.BusComponentServer;
import com.garrarix.owimpl.fw.log.ILogger;
import com.garrarix.owimpl.fw.log.LoggerFactory;
import com.valmeren.services.licensing.ILicense;
import com.valmeren.services.licensing.LicenseEvent;
import com.valmeren.services.licensing.LicenseFactory;
import com.valmeren.services.licensing.LicenseListener;

/**
 * The server runtime of a receiver: holds its licence, starts its bus component on the ERP and hands the ERP's calls
 * to the receiver.
 */
public final class EventServerRuntime implements BusComponent, LicenseListener {

    private static final ILogger s_logger = LoggerFactory.createLogger(EventServerRuntime.class);
    private static final String LOG_PREFIX = "BDE SERVER: ";

    private final StringReceiver m_receiver;
    private ILicense m_license;
    private IAuthenticationListener m_authListener;
    /**
     * -1 until a start succeeds; licenseChanged closes whatever id is held here.
     */
    private int m_connectionId = -1;

    EventServerRuntime(StringReceiver p_receiver, int p_licenseId, String p_licenseServerName, boolean p_licenseOverride,
            IAuthenticationListener p_authListener) throws ServerLicenseException {
        m_receiver = p_receiver;
        m_authListener = p_authListener;
        try {
            // Licensing failures are rethrown as the server layer's ServerLicenseException, with
            // their message.
            m_license = LicenseFactory.createServerLicense(p_licenseId, p_licenseServerName);
        } catch (com.valmeren.services.licensing.LicenseException e) {
            throw new ServerLicenseException(e.getMessage());
        }
        // Registered only once the licence exists; from here on licenseChanged can close the bus
        // component.
        m_license.addLicenseListener(this);
    }

    /** Starts the bus component on the ERP; gives its connection id, negative when it cannot start. */
    public int startComponent(String p_busComponent) {
        // -1 stands where startActivationComponent passes the callback's port number.
        return started(p_busComponent, BusComponentServer.start(p_busComponent, this, -1));
    }

    /** As {@link #startComponent(String)}, activated by the callback, which gets the backend reference. */
    public int startActivationComponent(String p_busComponent, ServerActivationCallBack p_callBack) {
        final int connectionId = started(p_busComponent, BusComponentServer.start(p_busComponent, this, p_callBack.getASMPortNr()));
        p_callBack.setBackendReference(BusComponentServer.getReference(connectionId));
        return connectionId;
    }

    private int started(String p_busComponent, int p_connectionId) {
        // On a negative id the licence taken in the constructor is released and m_connectionId
        // keeps its old value; the negative id is still returned so the caller sees the failure.
        if (p_connectionId < 0) {
            s_logger.errorMessage(LOG_PREFIX + "Bus component '" + p_busComponent + "' is already started on the ERP");
            m_license.release();
        } else {
            m_connectionId = p_connectionId;
        }
        return p_connectionId;
    }

    public boolean stopComponent(int p_connectionId) {
        // A failed stop is logged here and reported as false; the caller decides what follows.
        if (!BusComponentServer.stop(p_connectionId)) {
            s_logger.errorMessage(LOG_PREFIX + "No bus component with connection id " + p_connectionId + " to stop on the ERP");
            return false;
        }
        return true;
    }

    public void stopServerRuntime() {
        // Same path as the ERP closing the runtime: the receiver is told and the licence released.
        onClose();
    }

    public void setAuthenticationListener(IAuthenticationListener p_authListener) {
        m_authListener = p_authListener;
    }

    public String call(String p_library, String p_function, BusComponent.Parameter[] p_parameters,
            BusComponent.Parameter p_returnValue) throws ServerException {
        // Authentication comes first, so a refused call reaches neither the parameter wrapping nor
        // the receiver.
        if (!m_authListener.authenticate(p_library, p_function)) {
            throw new ServerException("Call of '" + p_library + "." + p_function + "' refused by the authentication listener");
        }
        // A null array stays null and null entries stay null; the others are wrapped, not copied,
        // so values the receiver sets reach the ERP.
        IParameter[] parameters = null;
        if (p_parameters != null) {
            parameters = new IParameter[p_parameters.length];
            for (int i = 0; i < parameters.length; i++) {
                parameters[i] = p_parameters[i] == null ? null : new ErpParameter(p_parameters[i]);
            }
        }
        // The return value is wrapped the same way, so the receiver writes the result straight
        // into the ERP's parameter.
        return m_receiver.dispatch(p_library, p_function, parameters, p_returnValue == null ? null : new ErpParameter(p_returnValue));
    }

    /** The runtime closes: the receiver is told (it may refuse), the licence is released. */
    public void onClose() {
        m_receiver.onClose();
        m_license.release();
    }

    /** An expired licence or one that cannot be confirmed closes the bus component. */
    public void licenseChanged(LicenseEvent p_event) {
        // Reason 2 is only logged; every other reason closes the bus component.
        if (p_event.getReason() == 2) {
            s_logger.message(LOG_PREFIX + "Licence extended: " + p_event.getMessage());
            return;
        }
        s_logger.errorMessage(LOG_PREFIX + "Licence lost, closing the bus component: " + p_event.getMessage());
        // Uses the id saved by started; it is still -1 when no start succeeded.
        BusComponentServer.close(m_connectionId);
    }

    /**
     * Adapter: every call goes through to the wrapped ERP parameter, so setValue changes what the
     * ERP gets back.
     */
    private static final class ErpParameter implements IParameter {

        private final BusComponent.Parameter m_parameter;

        ErpParameter(BusComponent.Parameter p_parameter) {
            m_parameter = p_parameter;
        }

        public String getName() {
            return m_parameter.getName();
        }

        public int getType() {
            return m_parameter.getType();
        }

        public int getScope() {
            return m_parameter.getScope();
        }

        public String getValueString() {
            return m_parameter.getValue();
        }

        public void setValue(String p_value) {
            m_parameter.setValue(p_value);
        }

        public String toString() {
            return m_parameter.toString();
        }
    }
}
