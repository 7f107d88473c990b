package com.calravio.bdeserver;

/**
 * Asked for each call the ERP makes to the bus component whether it may be processed.
 */
public interface IAuthenticationListener {

    /**
     * Returning false makes EventServerRuntime.call throw a ServerException before the receiver
     * sees the call.
     */
    boolean authenticate(String p_library, String p_function);
}
