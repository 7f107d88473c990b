package com.calravio.bdeserver.impl;

import com.calravio.bdeserver.IAuthenticationListener;

/**
 * Lets every call through.
 */
public final class DummyAuthenticationListener implements IAuthenticationListener {

    /**
     * Stateless, so one shared instance serves every receiver.
     */
    private static final DummyAuthenticationListener s_instance = new DummyAuthenticationListener();

    private DummyAuthenticationListener() {
    }

    public static DummyAuthenticationListener getInstance() {
        return s_instance;
    }

    /**
     * Every library and function passes, so EventServerRuntime.call refuses no call.
     */
    public boolean authenticate(String p_library, String p_function) {
        return true;
    }
}
