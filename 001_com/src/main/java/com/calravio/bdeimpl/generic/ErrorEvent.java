package com.calravio.bdeimpl.generic;

import com.garrarix.owimpl.fw.log.ILogger;
import com.garrarix.owimpl.fw.log.LoggerFactory;

/**
 * Error handler for events a consumer failed to process.
 */
public final class ErrorEvent {

    /**
     * Stateless, so one logger serves every call.
     */
    private static final ILogger s_logger = LoggerFactory.createLogger(ErrorEvent.class);

    private ErrorEvent() {
    }

    /** Logs the failed event of the bus component with its request. */
    public static void processConsumerEventException(String p_busComponent, Throwable p_error, String p_request) {
        // p_error goes in through its toString, that is its class name and message; the stack
        // trace follows in the next log entry.
        s_logger.errorMessage("Event of bus component '" + p_busComponent + "' failed: " + p_error + "\nRequest: " + p_request);
        s_logger.errorException(p_error);
    }
}
