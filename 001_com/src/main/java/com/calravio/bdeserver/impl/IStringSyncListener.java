package com.calravio.bdeserver.impl;

import com.calravio.bdeserver.StringResultException;

/**
 * Answers the synchronous calls the ERP makes to the bus component.
 */
public interface IStringSyncListener {

    /** Gives the response to the request; a StringResultException's message goes back as the call's result. */
    String dispatch(String p_library, String p_function, String p_request) throws StringResultException;
}
