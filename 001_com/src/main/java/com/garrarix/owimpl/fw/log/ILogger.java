package com.garrarix.owimpl.fw.log;

/**
 * The OpenWorld logger: messages, errors and the detailed "flow" level.
 */
public interface ILogger {

    void message(String p_message);

    void errorMessage(String p_message);

    void errorException(Throwable p_exception);

    /** Writes out all that was stored in the log event. */
    void errorEvent(LogEvent p_event);

    /**
     * Check this before building an expensive flow message.
     */
    boolean isFlowEnabled();

    void flowMessage(String p_message);

    void flowEntry(String p_message);

    void flowExit(String p_message);

    /**
     * The bytes are logged as text.
     */
    void flowBytes(byte[] p_bytes);
}
