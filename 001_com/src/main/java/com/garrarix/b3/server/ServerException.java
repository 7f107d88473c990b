package com.garrarix.b3.server;

/**
 * A call of the ERP to a bus component failed; the error goes back to the ERP.
 */
public class ServerException extends Exception {

    /**
     * Carries only a message; no cause is kept.
     */
    public ServerException(String p_message) {
        super(p_message);
    }
}
