package com.garrarix.b3impl.connection;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import com.garrarix.baanvm.BaanVM;
import com.valmeren.co.BusDoc;
import com.valmeren.co.dom.BusDocFactoryImpl;
import com.valmeren.exception.BusException;
import com.valmeren.xml.util.DOMWriter;

/**
 * A connection to the VM of a backend: busdocs go there as XML text and the replies come back the same way.
 */
public class Connection {

    /** Worker threads that wait for the VM, so that the caller can stop waiting when the timeout passes. */
    private static final ExecutorService s_workers = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "BaanVM call");
        thread.setDaemon(true);
        return thread;
    });

    private final String m_backend;
    /**
     * Not final: release sets it to null, after which every send throws BusException.
     */
    private BaanVM m_vm;

    Connection(String p_backend, BaanVM p_vm) {
        m_backend = p_backend;
        m_vm = p_vm;
    }

    public String getServerComponentId() {
        return m_backend;
    }

    /**
     * p_timeout is in milliseconds.
     */
    public BusDoc sendAndWaitForAnswer(BusDoc p_busDoc, long p_timeout) throws BusTimeOutException, BusException {
        // Written on the caller's thread; the worker only waits for the VM.
        final String request = new DOMWriter(p_busDoc).toString();
        // Taken once before submitting, so a release during the call does not reach the running
        // call.
        final BaanVM vm = vm();
        return new BusDocFactoryImpl().parseBusDoc(call(() -> vm.handle(request), p_timeout));
    }

    public String sendControlMessage(String p_command, String p_args, long p_timeout)
            throws BusTimeOutException, BusException {
        final BaanVM vm = vm();
        return call(() -> vm.control(p_command, p_args), p_timeout);
    }

    /**
     * Called by ConnectionFactory.releaseConnection; the VM itself is not closed.
     */
    void release() {
        m_vm = null;
    }

    private BaanVM vm() throws BusException {
        if (m_vm == null)
            throw new BusException("The connection to backend '" + m_backend + "' is released");
        return m_vm;
    }

    private String call(Callable<String> p_call, long p_timeout) throws BusTimeOutException, BusException {
        // The pool is cached with daemon threads, so a thread still waiting in the VM does not
        // keep the JVM running.
        Future<String> answer = s_workers.submit(p_call);
        try {
            return answer.get(p_timeout, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // cancel(true) interrupts the worker; the caller gets the timeout at once either way.
            answer.cancel(true);
            throw new BusTimeOutException("No answer from backend '" + m_backend + "' within " + p_timeout + " ms");
        } catch (ExecutionException e) {
            // Unwraps the worker's exception so message and cause are those the VM threw.
            throw new BusException("Backend '" + m_backend + "' failed: " + e.getCause().getMessage(), e.getCause());
        } catch (InterruptedException e) {
            throw new BusException("Interrupted waiting for backend '" + m_backend + "'", e);
        }
    }
}
