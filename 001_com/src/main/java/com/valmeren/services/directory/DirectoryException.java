package com.valmeren.services.directory;

import com.valmeren.exception.BusException;

/**
 * The backend reference is not known.
 */
public class DirectoryException extends BusException {

    /**
     * A BusException, so a catch of BusException also takes it.
     */
    public DirectoryException(String p_message) {
        super(p_message);
    }
}
