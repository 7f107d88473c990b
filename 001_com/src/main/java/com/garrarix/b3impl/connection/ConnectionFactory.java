package com.garrarix.b3impl.connection;

import java.util.HashSet;
import java.util.Set;

import com.garrarix.b3impl.boi1.UserInfo;
import com.garrarix.b3impl.boi1.UserSession;
import com.garrarix.baanvm.BaanVM;
import com.garrarix.owimpl.fw.ccf.OWConfigurationException;
import com.garrarix.owimpl.fw.ccf.Settings;
import com.garrarix.owimpl.fw.log.ILogger;
import com.garrarix.owimpl.fw.log.LoggerFactory;
import com.valmeren.baanC.LogListener;
import com.valmeren.services.directory.DirectoryException;

/**
 * Gives connections to the backends the directory (setting directory.backends) knows.
 */
public class ConnectionFactory {

    private static final ILogger s_logger = LoggerFactory.createLogger("com.garrarix.b3impl.connection", "ConnectionFactory");

    /**
     * One instance for the JVM, so m_logging covers all callers.
     */
    private static final ConnectionFactory s_instance = new ConnectionFactory();

    /** The backends whose VM log queue has a LogListener. */
    private final Set<String> m_logging = new HashSet<String>();

    public static ConnectionFactory getInstance() {
        return s_instance;
    }

    /** A backend reference is "backend#component id", as a started bus component gives it. */
    public boolean isBackendReference(String p_backend) {
        // The '#' must come after at least one character: "b1#7" is a reference, "#7" and "b1" are
        // not.
        return p_backend != null && p_backend.indexOf('#') > 0;
    }

    public Connection giveConnectionFromBackendReference(String p_reference, UserSession p_userSession)
            throws DirectoryException {
        // p_reference must pass isBackendReference, since substring throws when there is no '#'.
        // Only the part before the first '#' counts: "b1#7" connects to "b1". A null session logs
        // the user as null.
        return connect(p_reference.substring(0, p_reference.indexOf('#')),
                p_userSession == null ? null : p_userSession.getUserName());
    }

    public Connection giveConnection(String p_backend, UserSession p_userSession) throws DirectoryException {
        // Unlike the reference variant, p_userSession must not be null here.
        return connect(p_backend, p_userSession.getUserName());
    }

    public Connection giveConnection(String p_backend, UserInfo p_userInfo) throws DirectoryException {
        return connect(p_backend, p_userInfo.getUsername());
    }

    public void releaseConnection(Connection p_connection) {
        if (p_connection != null)
            p_connection.release();
    }

    /**
     * Synchronized because m_logging is a plain HashSet shared by all callers.
     */
    private synchronized Connection connect(String p_backend, String p_user) throws DirectoryException {
        String backends;
        try {
            // Read on every connect, so a changed system property applies to the next call.
            backends = Settings.get("directory.backends");
        } catch (OWConfigurationException e) {
            throw new DirectoryException(e.getMessage());
        }
        boolean known = false;
        // Names are trimmed, so "b1, b2" knows "b2". A null p_backend never matches.
        for (String backend : (backends == null ? "" : backends).split(","))
            known |= backend.trim().equals(p_backend);
        if (!known)
            throw new DirectoryException("Unknown backend '" + p_backend + "', the directory knows " + backends);

        BaanVM vm = BaanVM.getInstance(p_backend);
        // add is true only the first time per backend, so each VM log queue gets one listener.
        if (m_logging.add(p_backend))
            vm.setQueueListener(vm.getLogQueue(), new LogListener(vm.getLogQueue()));
        s_logger.message("Connected to backend '" + p_backend + "' for user '" + p_user + "'");
        // A new Connection per call; releasing it clears only its own VM reference.
        return new Connection(p_backend, vm);
    }
}
