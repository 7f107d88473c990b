package com.calravio.bdeserver.impl;

/**
 * Runs an event listener in a thread of its own and hands its failure back to the dispatching thread.
 */
public final class StringListenerThread extends Thread {

    private final String m_request;
    private final String m_name;
    private final IStringEventListener m_listener;
    /**
     * Written by the listener thread and read by the dispatcher only after join, which makes the
     * write visible without volatile.
     */
    private Throwable m_error = null;

    private StringListenerThread(String p_request, String p_name, IStringEventListener p_listener) {
        // The thread name carries the event name, so the listener can be found in thread dumps.
        super("BDE event listener " + p_name);
        m_request = p_request;
        m_name = p_name;
        m_listener = p_listener;
    }

    public void run() {
        try {
            m_listener.onEvent(m_request, m_name);
        } catch (Throwable th) {
            m_error = th;
        }
    }

    /** Gives the event to the listener and waits until it is processed. */
    public static void dispatchEvent(String p_request, String p_name, IStringEventListener p_listener) throws Throwable {
        // The event runs in a new thread, but the caller blocks on join until it ends, so each
        // dispatch stays synchronous.
        final StringListenerThread thread = new StringListenerThread(p_request, p_name, p_listener);
        thread.start();
        thread.join();
        if (thread.m_error != null) {
            throw thread.m_error;
        }
    }

    /** As {@link #dispatchEvent(String, String, IStringEventListener)}, one event at a time per lock. */
    public static void dispatchEvent(String p_request, String p_name, IStringEventListener p_listener, Object p_lock) throws Throwable {
        // The dispatcher holds p_lock for the whole join; a listener that synchronizes on the same
        // lock would wait forever.
        synchronized (p_lock) {
            dispatchEvent(p_request, p_name, p_listener);
        }
    }
}
