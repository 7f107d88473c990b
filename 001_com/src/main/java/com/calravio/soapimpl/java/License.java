/*
 * Obtains the connector's server license, registers itself as listener for license changes, and
 * refuses a license whose days left are negative with a ManagerException. A validity flag is set
 * by createLicense and changed by licenseChanged callbacks on expiry, extension or confirm error.
 * checkLicense and getLicenseInfo read that flag. releaseLicense hands the license back and drops
 * the reference.
 */
package com.calravio.soapimpl.java;

import com.garrarix.owimpl.fw.log.ILogger;
import com.garrarix.owimpl.fw.log.LoggerFactory;
import com.valmeren.services.licensing.ILicense;
import com.valmeren.services.licensing.LicenseEvent;
import com.valmeren.services.licensing.LicenseException;
import com.valmeren.services.licensing.LicenseFactory;
import com.valmeren.services.licensing.LicenseListener;
import com.calravio.soap.about.SOAPConnectorComponentInfo;
import com.calravio.soap.java.ManagerException;

/**
 * Encapsulates the use of the server license.
 */
public final class License implements LicenseListener {

    private static final ILogger s_logger = LoggerFactory.createLogger(License.class);

    private static final String LOG_PREFIX = "SOAP-LIC: ";

    /**
     * Set by createLicense and replaced by the license carried in each handled callback event.
     */
    private ILicense iLic = null;
    /**
     * Stays false until createLicense passes its expiry check; every check call reads it.
     */
    private boolean m_validLicense = false;
    /**
     * Used only to name the component in log and error messages.
     */
    private SOAPConnectorComponentInfo m_product = new SOAPConnectorComponentInfo();

    /**
     * Tries to obtain a license. If the license has expired, a <code>ManagerException</code> is created and thrown.
     * 
     * @throws LicenseException
     *             if obtaining of licenses goes wrong.
     * @throws ManagerException
     *             if the license has expired.
     */
    void createLicense() throws LicenseException, ManagerException {
        s_logger.flowMessage(LOG_PREFIX + "Creating License for " + m_product.getComponentName());
        iLic = LicenseFactory.createServerLicense(7066, "Connector for SOAP");
        // The listener is registered before the expiry check, so it stays registered even when
        // this method throws.
        iLic.addLicenseListener(this);
        // Only a negative count means expired; zero days left is still accepted.
        if (iLic.getDaysLeft() < 0) {
            s_logger.errorMessage(LOG_PREFIX + "The license for " + m_product.getComponentName() + " has expired: "
                    + iLic.getMessage());
            // The flag stays false, so every later checkLicense call fails as well.
            throw new ManagerException("Server.License", iLic.getMessage(), false);
        }
        s_logger.message(LOG_PREFIX + "License Check successful! Host Name: " + iLic.getHostName()
                + " Expiration Date: " + iLic.getFormattedExpirationDate());
        m_validLicense = true;
    }

    String getLicenseInfo() throws ManagerException {
        // Host and expiration date are reported only while the license is flagged valid.
        checkLicense();
        return "Host Name: " + iLic.getHostName() + ", Expiration Date: " + iLic.getFormattedExpirationDate();
    }

    /**
     * Checks the availability of a valid license.
     * 
     * @throws ManagerException
     *             if the license is not valid
     */
    void checkLicense() throws ManagerException {
        if (!m_validLicense) {
            throw new ManagerException("Server.License", "Could not obtain license for "
                    + m_product.getComponentName(), false);
        }
        s_logger.message(LOG_PREFIX + "License checked and OK");
    }

    /**
     * Releases this <code>iLic</code> license.
     */
    void releaseLicense() {
        if (iLic != null) {
            s_logger.message(LOG_PREFIX + "Releasing License.");
            iLic.release();
            // Clearing the field makes a second release call do nothing.
            iLic = null;
        }
    }

    /**
     * @see com.valmeren.services.licensing.LicenseListener#licenseChanged(com.valmeren.services.licensing.LicenseEvent)
     */
    public void licenseChanged(LicenseEvent aLicenseEvent) {
        ILicense licenseCapacity = aLicenseEvent.getLicense();
        int returnValue = aLicenseEvent.getReason();
        aLicenseEvent.getMessage();
        try {
            // reasons: 1 = expired, 2 = extended, 4 = confirm error
            switch (returnValue) {
            case 1:
                s_logger.message(LOG_PREFIX + "License Callback called, reason expired");
                // In every handled case, the license from the event replaces the stored one.
                iLic = licenseCapacity;
                m_validLicense = false;
                break;
            case 2:
                s_logger.message(LOG_PREFIX + "License Callback called, reason extended");
                iLic = licenseCapacity;
                m_validLicense = true;
                break;
            case 4:
                s_logger.message(LOG_PREFIX + "License Callback called, reason confirm error");
                iLic = licenseCapacity;
                m_validLicense = false;
                // Reason values other than 1, 2 and 4 leave both fields unchanged.
                break;
            }
        } catch (Exception e) {
            // Exceptions raised while handling a callback are logged, not thrown back to the
            // notifier.
            s_logger.errorException(e);
        }
    }
}
