/*
 * Stand-in for the OpenWorld licence server client: a licence was refused.
 */
package com.valmeren.services.licensing;

public class LicenseException extends Exception {

    public LicenseException(String p_message) {
        super(p_message);
    }
}
