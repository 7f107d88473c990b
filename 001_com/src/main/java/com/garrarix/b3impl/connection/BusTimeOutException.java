package com.garrarix.b3impl.connection;

import com.valmeren.exception.BusException;

/**
 * No answer came from the backend in time.
 */
public class BusTimeOutException extends BusException {

    /**
     * A BusException, so a caller catching only that also sees timeouts.
     */
    public BusTimeOutException(String p_message) {
        super(p_message);
    }
}
