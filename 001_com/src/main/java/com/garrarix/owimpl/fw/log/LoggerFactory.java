package com.garrarix.owimpl.fw.log;

import com.valmeren.services.guid.Guid;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates the OpenWorld loggers on top of java.util.logging ("flow" is {@link Level#FINE}) and keeps the log events
 * of the requests in progress by their correlation id.
 */
public final class LoggerFactory {

    public static final String APP_SOAP_CONNECTOR = "Connector for SOAP";
    public static final String APP_JAVA_CLIENT = "Connector for Java";

    /**
     * Read at each log call by prefix, so a change also applies to loggers made earlier.
     */
    private static String s_applicationName = "OpenWorld";
    /**
     * Events stay here until removeLogEvent; a request that does not remove its event keeps it
     * registered.
     */
    private static final Hashtable s_events = new Hashtable();

    private LoggerFactory() {
    }

    public static void setApplicationName(String p_name) {
        s_applicationName = p_name;
    }

    public static ILogger createLogger(Class p_class) {
        return new JdkLogger(Logger.getLogger(p_class.getName()));
    }

    public static ILogger createLogger(String p_package, String p_name) {
        return new JdkLogger(Logger.getLogger(p_package + "." + p_name));
    }

    public static LogEvent createLogEvent(Guid p_guid) {
        LogEvent event = new LogEvent(p_guid);
        // An event for a null guid is not registered and cannot be found again; Hashtable takes no
        // null keys.
        if (p_guid != null)
            s_events.put(p_guid, event);
        return event;
    }

    /** Gives the log event of the request, a new one if none was created. */
    public static LogEvent getLogEvent(Guid p_guid) {
        LogEvent event = p_guid == null ? null : (LogEvent) s_events.get(p_guid);
        // A new event is registered as well, so later calls with the same guid return it.
        return event != null ? event : createLogEvent(p_guid);
    }

    public static void removeLogEvent(LogEvent p_event) {
        // Events with a null guid were never stored.
        if (p_event.getGuid() != null)
            s_events.remove(p_event.getGuid());
    }

    private static final class JdkLogger implements ILogger {

        private final Logger m_logger;

        JdkLogger(Logger p_logger) {
            m_logger = p_logger;
        }

        private String prefix(String p_message) {
            // Example: with the name "Connector for Java", "Connected" becomes "[Connector for
            // Java] Connected".
            return "[" + s_applicationName + "] " + p_message;
        }

        public void message(String p_message) {
            m_logger.info(prefix(p_message));
        }

        public void errorMessage(String p_message) {
            m_logger.severe(prefix(p_message));
        }

        public void errorException(Throwable p_exception) {
            // String.valueOf keeps the prefix text valid for a null exception.
            m_logger.log(Level.SEVERE, prefix(String.valueOf(p_exception)), p_exception);
        }

        public void errorEvent(LogEvent p_event) {
            m_logger.severe(prefix(p_event.toString()));
        }

        public boolean isFlowEnabled() {
            return m_logger.isLoggable(Level.FINE);
        }

        public void flowMessage(String p_message) {
            m_logger.fine(prefix(p_message));
        }

        public void flowEntry(String p_message) {
            m_logger.fine(prefix("Entry: " + p_message));
        }

        public void flowExit(String p_message) {
            m_logger.fine(prefix("Exit: " + p_message));
        }

        public void flowBytes(byte[] p_bytes) {
            // Checked first so the bytes are turned into a string, in the platform charset, only
            // when they will be logged.
            if (isFlowEnabled())
                m_logger.fine(prefix(new String(p_bytes)));
        }
    }
}
