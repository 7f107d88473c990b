package com.calravio.bdeserver.impl;

import static org.junit.Assert.*;

import com.calravio.bdeimpl.generic.ErrorEvent;
import com.calravio.bdeserver.IReceiver;
import com.calravio.bdeserver.LicenseException;
import com.calravio.bdeserver.StringResultException;
import com.garrarix.b3.server.ServerActivationCallBack;
import com.garrarix.b3.server.ServerException;
import com.garrarix.baanvm.BusComponent.Parameter;
import com.garrarix.baanvm.BusComponentServer;
import com.valmeren.services.licensing.ILicense;
import com.valmeren.services.licensing.LicenseEvent;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import org.junit.Test;

/**
 * The receiver on the ERP stand-in. The licence server refuses every licence, so the tests put a server runtime
 * (with the test's own licence) in place by reflection, behind the licence check.
 */
public class StringReceiverTest {

    private static final String PUBLISH_LIB = "com.selnedor.ta.event.EventManager";
    /**
     * JUnit makes a new instance per test, so each test gets its own component name and cannot
     * meet components of earlier tests.
     */
    private static int s_nr = 0;

    private final String m_comp = "bdetest" + (++s_nr);
    private final List<String> m_events = new Vector<String>();
    /**
     * A request containing "block" counts down m_in and then waits on m_out. This lets a test act
     * while a call is in flight.
     */
    private final CountDownLatch m_in = new CountDownLatch(1);
    private final CountDownLatch m_out = new CountDownLatch(1);

    /**
     * A request starting with "fail" gives a StringResultException, whose message comes back in
     * Result. "crash" throws another exception, which refuses the call.
     */
    private final IStringSyncListener m_sync = (lib, fn, req) -> {
        if (req.startsWith("fail"))
            throw new StringResultException("refused " + req);
        if (req.equals("crash"))
            throw new IllegalStateException(req);
        block(req);
        return lib + "." + fn + ":" + req;
    };
    /**
     * Blocks before the "bad" check, so a blocking event is recorded as "name|request" once
     * released.
     */
    private final IStringEventListener m_event = (req, name) -> {
        block(req);
        if (req.contains("bad"))
            throw new IllegalArgumentException("bad event");
        m_events.add(name + "|" + req);
    };

    private void block(String p_req) {
        if (p_req.contains("block")) {
            m_in.countDown();
            try {
                m_out.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private StringReceiver running() throws Exception {
        return running(null);
    }

    /** A receiver running on the ERP stand-in, started as StringReceiver.start would, the licence aside. */
    private StringReceiver running(ServerActivationCallBack p_cb) throws Exception {
        StringReceiver r = (StringReceiver) ReceiverFactory.createStringReceiver(m_sync, m_event, m_comp);
        // The runtime is allocated without running a constructor, so only the fields set below are
        // filled.
        Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        EventServerRuntime rt = (EventServerRuntime) ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(EventServerRuntime.class);
        set(rt, "m_receiver", r);
        set(rt, "m_license", Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {ILicense.class}, (p, m, a) -> null));
        rt.setAuthenticationListener(DummyAuthenticationListener.getInstance());
        set(r, "m_runtime", rt);
        set(r, "m_connectionId", p_cb == null ? rt.startComponent(m_comp) : rt.startActivationComponent(m_comp, p_cb));
        set(r, "m_state", 1);
        return r;
    }

    private static void set(Object p_obj, String p_field, Object p_value) throws Exception {
        Field f = p_obj.getClass().getDeclaredField(p_field);
        f.setAccessible(true);
        f.set(p_obj, p_value);
    }

    private static Object get(Object p_obj, String p_field) throws Exception {
        Field f = p_obj.getClass().getDeclaredField(p_field);
        f.setAccessible(true);
        return f.get(p_obj);
    }

    /**
     * The request at index 0 carries 1 as the third argument, and the response and Result carry 2.
     * A request with 2 is refused, as testSyncCallRefused shows.
     */
    private static Parameter[] params(String p_fn, String p_req, int p_type) {
        return new Parameter[] {new Parameter(p_fn + "Request", p_type, 1, p_req), new Parameter(p_fn + "Response", p_type, 2, null),
                new Parameter("Result", p_type, 2, null)};
    }

    private Parameter[] call(String p_lib, String p_fn, Parameter[] p_params) throws Exception {
        // The call returns null for these functions; the answers are written into the parameters.
        assertNull(BusComponentServer.call(m_comp, p_lib, p_fn, p_params, null));
        return p_params;
    }

    /**
     * Always calls library tclib on a new thread. The answer, or the exception text, lands in
     * p_into[0].
     */
    private Thread callLater(String p_fn, String p_req, Parameter[] p_into) {
        Parameter[] p = params(p_fn, p_req, 0);
        Thread t = new Thread(() -> {
            try {
                p_into[0] = call("tclib", p_fn, p)[1];
            } catch (Exception e) {
                p_into[0] = new Parameter("error", 0, 0, e.toString());
            }
        });
        t.start();
        return t;
    }

    private void assertRefused(String p_lib, String p_fn, Parameter[] p_params, Parameter p_ret) {
        assertThrows(ServerException.class, () -> BusComponentServer.call(m_comp, p_lib, p_fn, p_params, p_ret));
    }

    @Test
    public void testSyncCall() throws Exception {
        running();
        assertEquals("tclib.getPrice:item1", call("tclib", "getPrice", params("getPrice", "item1", 0))[1].getValue());
        // A refusal by StringResultException still answers the call, with its message in Result at
        // index 2.
        Parameter[] p = call("tclib", "getPrice", params("getPrice", "fail item2", 0));
        assertEquals("refused fail item2", p[2].getValue());
    }

    @Test
    public void testSyncCallRefused() throws Exception {
        StringReceiver r = running();
        // Each line is one refusal: another listener exception, an empty request, no parameters, a
        // return parameter, a mismatched name, type 22, or a request carrying 2.
        assertRefused("tclib", "f", params("f", "crash", 0), null);
        assertRefused("tclib", "f", params("f", "", 0), null);
        assertRefused("tclib", "f", null, null);
        assertRefused("tclib", "f", params("f", "x", 0), new Parameter("f", 0, 2, null));
        assertRefused("tclib", "f", params("g", "x", 0), null);
        assertRefused("tclib", "f", params("f", "x", 22), null);
        Parameter[] p = params("f", "x", 0);
        p[0] = new Parameter("fRequest", 0, 2, "x");
        assertRefused("tclib", "f", p, null);
        // The authentication listener is changed while paused. After start, function f is refused.
        r.pause();
        r.setAuthenticationListener((lib, fn) -> !fn.equals("f"));
        r.start();
        assertRefused("tclib", "f", params("f", "x", 0), null);
    }

    @Test
    public void testEvents() throws Exception {
        running();
        String xml = "<busDoc><eventEntity>SalesOrder</eventEntity></busDoc>";
        Parameter[] p = {new Parameter("xmlDoc", 22, 1, xml), new Parameter("result", 22, 2, null)};
        // publish answers <Result/> and passes the eventEntity text as the event name. onEvent
        // passes the library as the name.
        assertEquals("<Result/>", call(PUBLISH_LIB, "publish", p)[1].getValue());
        call("tcevents", "onEvent", params("onEvent", "<order/>", 0));
        assertEquals("[SalesOrder|" + xml + ", tcevents|<order/>]", m_events.toString());

        // Listener exceptions are logged on the ErrorEvent logger with the component and the
        // request. The handler is removed so other tests do not write to it.
        Logger log = Logger.getLogger(ErrorEvent.class.getName());
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        StreamHandler h = new StreamHandler(logged, new SimpleFormatter());
        log.addHandler(h);
        call("tcevents", "onEvent", params("onEvent", "<bad/>", 0));
        h.flush();
        log.removeHandler(h);
        assertTrue(logged.toString(), logged.toString().contains(m_comp) && logged.toString().contains("Request: <bad/>"));

        // A busDoc without eventEntity is refused.
        p[0].setValue("<busDoc/>");
        assertRefused(PUBLISH_LIB, "publish", p, null);
    }

    @Test
    public void testEventErrorsReturned() throws Exception {
        // The property is read at start and cleared right after, so other components do not return
        // errors.
        System.setProperty("bdeserver." + m_comp + ".returnErrors", "true");
        running();
        System.clearProperty("bdeserver." + m_comp + ".returnErrors");
        assertRefused("tcevents", "onEvent", params("onEvent", "<bad/>", 0), null);
    }

    @Test
    public void testOneEventAtATime() throws Exception {
        running();
        callLater("onEvent", "<block/>", new Parameter[1]);
        m_in.await();
        Thread t2 = callLater("onEvent", "<next/>", new Parameter[1]);
        // The second event waits while the first one blocks, so nothing is recorded yet.
        t2.join(100);
        assertTrue(m_events.isEmpty());
        m_out.countDown();
        t2.join();
        assertEquals("[tclib|<block/>, tclib|<next/>]", m_events.toString());
    }

    @Test
    public void testLicenceRefused() {
        IReceiver r = ReceiverFactory.createStringReceiver(m_sync, m_event, m_comp);
        assertThrows(LicenseException.class, () -> r.start());
        assertThrows(LicenseException.class, () -> r.startAndGiveReference());
        r.setActivationCallbackPortNr(4711);
        assertThrows(LicenseException.class, () -> r.start());
        assertTrue(r.isStopped());
        // Only ports 1 to 65535 are accepted; 0 and 65536 are refused.
        assertThrows(IllegalArgumentException.class, () -> r.setActivationCallbackPortNr(0));
        assertThrows(IllegalArgumentException.class, () -> r.setActivationCallbackPortNr(65536));
    }

    @Test
    public void testPause() throws Exception {
        StringReceiver r = running();
        Parameter[] first = new Parameter[1], second = new Parameter[1];
        Thread t1 = callLater("f", "block", first);
        m_in.await();
        // Pausing fails while a call is in flight, and the receiver stays running.
        assertFalse(r.pauseAndWait(50));
        assertTrue(r.isRunning());
        // The licence id cannot be changed while running.
        assertThrows(IllegalStateException.class, () -> r.setLicenseId(7, false));
        Thread t2 = callLater("f", "later", second);
        m_out.countDown();
        t1.join();
        // Once the first call ends, pausing succeeds. The second call gets no answer until start.
        assertTrue(r.pauseAndWait(1000));
        assertTrue(r.isPaused());
        t2.join(100);
        assertNull(second[0]);
        r.start();
        t2.join();
        assertEquals("tclib.f:block", first[0].getValue());
        assertEquals("tclib.f:later", second[0].getValue());
        r.stop();
        assertTrue(r.isStopped());
        // After stop, calls to the component throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> BusComponentServer.call(m_comp, "tclib", "f", params("f", "x", 0), null));
    }

    @Test
    public void testStopWaitsForCall() throws Exception {
        StringReceiver r = running();
        Parameter[] out = new Parameter[1];
        Thread t = callLater("f", "block", out);
        m_in.await();
        // Stopping is not complete while a call blocks, and that call still gets its answer.
        assertFalse(r.waitForStopped(50));
        assertFalse(r.stopAndWait(50));
        assertFalse(r.isStopped());
        m_out.countDown();
        r.waitForStopped();
        t.join();
        assertEquals("tclib.f:block", out[0].getValue());
        assertTrue(r.stopAndWait(10));
    }

    @Test
    public void testErpCloses() throws Exception {
        StringReceiver r = running();
        int id = ((Integer) get(r, "m_connectionId")).intValue();
        r.pause();
        r.setControlListener(() -> false);
        r.start();
        // A control listener answering false makes close throw and keeps the receiver running.
        assertThrows(RuntimeException.class, () -> BusComponentServer.close(id));
        assertTrue(r.isRunning());
        r.pause();
        // Without a control listener, close stops the receiver.
        r.setControlListener(null);
        r.start();
        BusComponentServer.close(id);
        assertTrue(r.waitForStopped(1000));
    }

    @Test
    public void testRuntimeOnErp() throws Exception {
        ServerActivationCallBack cb = ServerActivationCallBack.getActivationCallBackPROG();
        StringReceiver r = running(cb);
        EventServerRuntime rt = (EventServerRuntime) get(r, "m_runtime");
        // Starting the same component name again gives a negative id.
        assertTrue(rt.startComponent(m_comp) < 0);
        Parameter[] p = params("f", "x", 0);
        // Calls reach the receiver through the backend reference of the activation callback.
        BusComponentServer.call(cb.getBackendReference(), "tclib", "f", p, null);
        assertEquals("tclib.f:x", p[1].getValue());
        // An expired licence event stops the receiver.
        rt.licenseChanged(new LicenseEvent(null, 1, "expired"));
        assertTrue(r.isStopped());
    }
}
