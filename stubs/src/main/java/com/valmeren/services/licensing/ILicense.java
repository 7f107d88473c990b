/*
 * Stand-in for the OpenWorld licence server client: a licence granted by the licence server.
 */
package com.valmeren.services.licensing;

public interface ILicense {

    void addLicenseListener(LicenseListener p_listener);

    int getDaysLeft();

    String getMessage();

    String getHostName();

    String getFormattedExpirationDate();

    void release();
}
