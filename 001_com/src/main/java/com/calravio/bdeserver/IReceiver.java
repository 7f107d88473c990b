package com.calravio.bdeserver;

/**
 * A receiver of the calls and events the ERP sends to a bus component.
 */
public interface IReceiver {

    Object getStateLock();

    /** Starts the receiver with a PROG activation callback and returns its backend reference. */
    String startAndGiveReference();

    void start();

    void pause();

    boolean pauseAndWait(long p_timeout);

    void stop();

    boolean stopAndWait(long p_timeout);

    boolean isRunning();

    boolean isPaused();

    boolean isStopped();

    void waitForStopped();

    boolean waitForStopped(long p_timeout);

    void setActivationCallbackPortNr(int p_activationCallbackPortNr);

    int getActivationCallbackPortNr();

    String getBusComponent();

    void setLicenseId(int p_licenseId, boolean p_licenseOverride);

    int getLicenseId();

    void setLicenseServerName(String p_licenseServerName);

    String getLicenseServerName();

    void setConcurrencyAllowed(boolean p_isConcurrencyAllowed);

    boolean isConcurrencyAllowed();

    void setAuthenticationListener(IAuthenticationListener p_authListener);

    void setControlListener(IReceiverControlListener p_controlListener);
}
