package com.garrarix.b3.server;

/**
 * The server runtime got no licence from the licence server.
 */
public class ServerLicenseException extends ServerException {

    /**
     * A ServerException, so a caller catching that also gets licence failures.
     */
    public ServerLicenseException(String p_message) {
        super(p_message);
    }
}
