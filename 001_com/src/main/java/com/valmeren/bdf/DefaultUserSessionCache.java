package com.valmeren.bdf;

import java.util.HashMap;
import java.util.Map;

import com.garrarix.b3impl.boi1.UserInfo;
import com.garrarix.b3impl.boi1.UserSession;

/**
 * Keeps one UserSession per backend for the logged-on user.
 */
public class DefaultUserSessionCache {

    /**
     * One cache for the whole JVM; its sessions are kept until the JVM ends.
     */
    private static final DefaultUserSessionCache s_instance = new DefaultUserSessionCache();

    private final Map<String, UserSession> m_sessions = new HashMap<String, UserSession>();

    public static DefaultUserSessionCache getInstance() {
        return s_instance;
    }

    /**
     * Synchronized so that two threads asking for the same backend get the same session, not one
     * each.
     */
    public synchronized UserSession getDefaultUserSession(String p_backend) {
        UserSession session = m_sessions.get(p_backend);
        if (session == null) {
            UserInfo userInfo = new UserInfo();
            // The session user is the JVM's user.name property, not a logged-on backend user.
            userInfo.setUsername(System.getProperty("user.name"));
            session = new UserSession(userInfo);
            m_sessions.put(p_backend, session);
        }
        return session;
    }
}
