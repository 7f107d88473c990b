package com.calravio.bdeserver.impl;

/**
 * Processes the events the ERP publishes to the bus component.
 */
public interface IStringEventListener {

    /** p_name is the event entity (XML-based protocol) or the library (element-based protocol). */
    void onEvent(String p_request, String p_name) throws Exception;
}
