/*
 * Stands in for the ERP application server calling BDE server components: it keeps the bus components started on it
 * by connection id, lets ERP programs call them by name or backend reference, and closes them.
 */
package com.garrarix.baanvm;

import java.util.HashMap;
import java.util.Map;

public final class BusComponentServer {

    private static final Map<Integer, Started> s_started = new HashMap<Integer, Started>();
    private static int s_lastId = 0;

    private BusComponentServer() {
    }

    /**
     * Starts a component; p_asmPort is the port of the activating ASM, -1 for none. Gives its connection id, -1 when a
     * component of that name is started already.
     */
    public static synchronized int start(String p_name, BusComponent p_component, int p_asmPort) {
        if (find(p_name) != null)
            return -1;
        s_lastId++;
        String reference = p_asmPort == -1 ? p_name + "#" + s_lastId : p_name + "@localhost:" + p_asmPort;
        s_started.put(s_lastId, new Started(p_name, reference, p_component));
        return s_lastId;
    }

    /** The backend reference by which ERP programs reach the component, null when it is not started. */
    public static synchronized String getReference(int p_connectionId) {
        Started started = s_started.get(p_connectionId);
        return started == null ? null : started.m_reference;
    }

    /** Stops a component on request of the component; false when it is not started. */
    public static synchronized boolean stop(int p_connectionId) {
        return s_started.remove(p_connectionId) != null;
    }

    /** The ERP closes a component; it stays started when it refuses (throws). */
    public static void close(int p_connectionId) {
        Started started;
        synchronized (BusComponentServer.class) {
            started = s_started.get(p_connectionId);
        }
        if (started == null)
            throw new IllegalArgumentException("No bus component with connection id " + p_connectionId);
        started.m_component.onClose();
        stop(p_connectionId);
    }

    /** An ERP program calls the component started under a name or backend reference. */
    public static String call(String p_target, String p_library, String p_function, BusComponent.Parameter[] p_parameters,
            BusComponent.Parameter p_returnValue) throws Exception {
        Started started;
        synchronized (BusComponentServer.class) {
            started = find(p_target);
        }
        if (started == null)
            throw new IllegalStateException("Bus component '" + p_target + "' is not started");
        return started.m_component.call(p_library, p_function, p_parameters, p_returnValue);
    }

    private static Started find(String p_target) {
        for (Started started : s_started.values())
            if (started.m_name.equals(p_target) || started.m_reference.equals(p_target))
                return started;
        return null;
    }

    private static final class Started {

        final String m_name;
        final String m_reference;
        final BusComponent m_component;

        Started(String p_name, String p_reference, BusComponent p_component) {
            m_name = p_name;
            m_reference = p_reference;
            m_component = p_component;
        }
    }
}
