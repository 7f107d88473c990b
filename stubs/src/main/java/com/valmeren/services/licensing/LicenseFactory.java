/*
 * Stand-in for the OpenWorld licence server client (the maker's licence service, not to be had here).
 * No licence server is reachable, so every request for a licence is refused.
 */
package com.valmeren.services.licensing;

public final class LicenseFactory {

    private LicenseFactory() {
    }

    /** Asks the licence server for a server licence of the product; the stand-in always refuses. */
    public static ILicense createServerLicense(int p_productId, String p_serverName) throws LicenseException {
        throw new LicenseException("No licence server available: licence for product " + p_productId + " ("
                + p_serverName + ") refused");
    }
}
