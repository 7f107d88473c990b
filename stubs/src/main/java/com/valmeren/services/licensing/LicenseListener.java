/*
 * Stand-in for the OpenWorld licence server client: told when a licence changes.
 */
package com.valmeren.services.licensing;

public interface LicenseListener {

    void licenseChanged(LicenseEvent p_event);
}
