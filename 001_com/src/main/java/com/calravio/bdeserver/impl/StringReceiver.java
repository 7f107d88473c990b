/*
 * Bridges a server runtime to two caller-supplied listeners. Each call passed to dispatch is
 * routed by its function and library names, either to the event listener (element-based "onEvent"
 * or XML "publish" protocol) or to the synchronous listener, whose string result goes into a
 * response parameter. A state machine guarded by m_stateLock (stopped, running, pausing, paused,
 * stopping, corrupt) controls when calls are accepted; dispatch blocks while paused and counts
 * in-flight calls, so pause and stop only finish once that count is zero. start creates an
 * EventServerRuntime and opens a bus component connection, stop runs ServerRuntimeStopper inline
 * or on a new thread, and onClose handles closes reported by the runtime. Most setters require the
 * stopped state, so they must be called before start.
 */
package com.calravio.bdeserver.impl;

import com.garrarix.b3.server.IParameter;
import com.garrarix.b3.server.ServerActivationCallBack;
import com.garrarix.b3.server.ServerException;
import com.garrarix.b3.server.ServerLicenseException;
import com.garrarix.owimpl.fw.log.ILogger;
import com.garrarix.owimpl.fw.log.LoggerFactory;
import com.calravio.bdeimpl.generic.ErrorEvent;
import com.calravio.bdeserver.BdeServerRuntimeException;
import com.calravio.bdeserver.IAuthenticationListener;
import com.calravio.bdeserver.IReceiver;
import com.calravio.bdeserver.IReceiverControlListener;
import com.calravio.bdeserver.LicenseException;
import com.calravio.bdeserver.ReceiverException;
import com.calravio.bdeserver.StringResultException;
import com.calravio.bdeserver.configuration.ConfigurationException;
import com.calravio.bdeserver.configuration.ServerConfiguration;

/**
 * Receiver that dispatches string based BDE calls to a synchronous listener and an event listener.
 */
public final class StringReceiver implements IReceiver {

    //states
    private static final int S_STOPPED = 0;
    private static final int S_RUNNING = 1;
    private static final int S_PAUSING = 2;
    private static final int S_PAUSED = 3;
    private static final int S_STOPPING = 4;
    /**
     * Entered only when the stopper fails to stop the bus component; no method in this class moves
     * out of it, and start, pause, dispatch and the stopped-only setters all reject it.
     */
    private static final int S_CORRUPT = 5;

    private static final ILogger s_logger = LoggerFactory.createLogger(StringReceiver.class);
    private static final String LOG_PREFIX = "BDE SERVER: ";
    /**
     * Shared by all instances and advanced only inside the class-synchronized getNextReceiverId,
     * so the first receiver gets id 1, the next 2, and so on.
     */
    private static int s_lastReceiverId = 0;

    private final int m_receiverId = getNextReceiverId(); // for pure debug purposes, so toString() can give a meaningful output

    /**
     * m_stateLock guards m_state, m_nrEventsInProcess and m_runtime and is the monitor every wait
     * and notifyAll uses; m_eventLock is handed to event dispatch to serialise listener calls when
     * concurrency is not allowed.
     */
    private final Object m_stateLock = new Object();
    private final Object m_eventLock = new Object();

    /**
     * One Runnable instance is reused for every stop, whether it runs on the caller's thread or on
     * a new stopper thread.
     */
    private final ServerRuntimeStopper m_stopper = new ServerRuntimeStopper();

    /** Reflects internal state of this object */
    private volatile int m_state = S_STOPPED;

    /** Internal variable to communicate error that occured during stopping (thread) sequence */
    private String m_stopResult = null;

    /** ThreadLocal var to indicate that on-close was locally triggered. */
    private static ThreadLocal m_localCloseFlag = new ThreadLocal();

    // note: non-final because can be overriden
    private String m_busComponentName = null;
    /**
     * -1 means no ASM activation callback; the setter accepts only -1 or 1 to 65535.
     */
    private int m_activationCallbackPortNr = -1;
    /**
     * Passed with the override flag and server name to the EventServerRuntime constructor on each
     * start.
     */
    private int m_licenseId = -1;
    /**
     * If this flag is set, a license is allocated (for this receiver) even if there are already too many
     * licenses used.
     */
    private boolean m_licenseOverride = false;
    private String m_licenseServerName = "BdeReceiver";
    /**
     * Chooses between unserialised event dispatch and dispatch serialised on m_eventLock.
     */
    private boolean m_isConcurrencyAllowed = false;

    /**
     * These two defaults keep both fields non-null, because the setters map a null argument back
     * to the same defaults.
     */
    private IAuthenticationListener m_authListener = DummyAuthenticationListener.getInstance();
    private IReceiverControlListener m_controlListener = DefaultControlListener.getInstance();
    /**
     * These stay null if the constructor was given null; the constructor only logs that case.
     */
    private IStringSyncListener m_syncListener = null;
    private IStringEventListener m_eventListener = null;

    /**
     * Non-null from a successful startServerRuntime until the stopper or onClose clears it;
     * dispatch relies on it being null to tell that a stop has finished its runtime work.
     */
    private EventServerRuntime m_runtime = null;
    private int m_connectionId = -1;
    /**
     * Counts dispatch calls between their increment and their finally block; it is only changed
     * under m_stateLock and decides whether pause and stop finish at once or are left to the last
     * call.
     */
    private int m_nrEventsInProcess = 0;
    /**
     * Set only on the PROG activation path and cleared by the stopper after the runtime is
     * stopped.
     */
    private String m_backendReference = null;

    // if set, publish errors are given back to the external publisher instead of being handled within the implementation
    private boolean m_returnErrors = false;

    /**
     * dispatch sends any library whose function is "onEvent" to the element protocol, and
     * "publish" to the XML protocol only when the library also equals EVENT_LIBRARY_NAME; every
     * other call goes to the synchronous listener.
     */
    private static final String ELEMENT_EVENT_FUNCTION_NAME = "onEvent";
    private static final String EVENT_LIBRARY_NAME = "com.selnedor.ta.event.EventManager";
    private static final String EVENT_FUNCTION_NAME = "publish";

    StringReceiver(final IStringSyncListener syncListener, final IStringEventListener eventListener,
    		final String busComponent) {
        // Null listeners are only logged, not rejected, so construction goes on and the null
        // listener is stored.
        if (syncListener == null) {
            s_logger.errorMessage(LOG_PREFIX + "IStringSyncListener is null ");
        }
        if (eventListener == null) {
            s_logger.errorMessage(LOG_PREFIX + "IStringEventListener is null ");
        }

        // A new receiver is always in S_STOPPED, so this check passes here; the lock is taken like
        // in every other write of the listener fields.
        synchronized (m_stateLock) {
            checkIsStateAtLeastPaused();
            m_syncListener = syncListener;
            m_eventListener = eventListener;
        }
        // Validates a non-empty name; an empty or null name makes the constructor throw
        // IllegalArgumentException.
        setBusComponent(busComponent);

        // The configuration is looked up by bus component name, so this must come after
        // setBusComponent; on ConfigurationException m_returnErrors keeps its default of false.
        try {
            m_returnErrors = ServerConfiguration.getServerConfiguration(m_busComponentName).isReturnErrors();
            if (m_returnErrors == true) {
               s_logger.message(LOG_PREFIX + "return error mode detected, API returns publishing errors");
            } else {
               s_logger.message(LOG_PREFIX + "return error mode not detected, Implementation handles errors (uses error-handler, log-file)");
            }
        }
        catch (ConfigurationException ce) {
        	/* ignore */
        }

    }

    private static synchronized int getNextReceiverId() {
        s_lastReceiverId = s_lastReceiverId + 1;
        return s_lastReceiverId;
    }

    public String toString() {
       return "Event Receiver " + m_receiverId;
    }

    public Object getStateLock() {
       return m_stateLock;
    }

    /**
     * Must be called while holding m_stateLock, since notifyAll needs the monitor; every call in
     * this class is inside a synchronized block on it. Waking all waiters lets dispatch, pause,
     * stop and waitForStopped each re-check the new state.
     */
    private void changeState(final int state) {
       m_state = state;
       m_stateLock.notifyAll();
    }
    /**
     * Also requires m_stateLock. An interrupt is swallowed, and its status is cleared by the
     * exception, so callers simply loop and re-check m_state.
     */
    private void waitForStateChange() {
       try {
           m_stateLock.wait();
       }
       catch (InterruptedException e) {
           // Do nothing...
       }
    }
    /**
     * Waits for a state change (interrupted or notified) or for a timeout (in which it returns
     * immediately).
     * @param timeout the timeout in milliseconds, must be >= 0 (infinite waiting if zero)
     * @return the time spent waiting in milliseconds
     */
    private long waitForStateChange(final long timeout) {
       // The measured time includes re-acquiring the monitor after wait, so it can exceed the
       // timeout; callers subtract it from their remaining budget.
       final long t = System.currentTimeMillis();
       try {
          m_stateLock.wait(timeout);
       }
       catch (InterruptedException e) {
          // Do nothing...
       }
       return System.currentTimeMillis() - t;
    }

    /**
     * Starts the receiver with a PROG activation callback and returns its backend reference.
     */
    public String startAndGiveReference() {
       // Only the PROG callback path sets m_backendReference, so with an activation port
       // configured, or if the receiver was already running, this returns whatever value was
       // stored earlier, null on a fresh receiver.
       start(true);
       return m_backendReference;
    }

    public void start() {
      start(false);
    }

    private void start(final boolean withCallbackReference) {
        // note that starting the receiver object always means opening a connection to the backend
        synchronized (m_stateLock) {
            // All transitions run under m_stateLock; the case fall-throughs are deliberate so that
            // stopping leads into stopped, stopped into start-up, and both into running.
            switch (m_state) {
                // While another thread is stopping, this waits; once the state reaches S_STOPPED
                // the loop ends and control falls through into the start-up of the S_STOPPED case,
                // while S_CORRUPT ends in IllegalStateException.
                case S_STOPPING:
                    // another thread is busy stopping this receiver: wait for complete stop
                    while (m_state != S_STOPPED) {
                        waitForStateChange();
                        switch (m_state) {
                            case S_RUNNING:
                                // another restart was requested, leave that one alone
                                return;
                            case S_PAUSING:
                            case S_PAUSED:
                                changeState(S_RUNNING);
                                return;
                            case S_STOPPED:
                            case S_STOPPING:
                                continue;
                            default:
                                throw new IllegalStateException("Cannot start receiver when it is in the '" + stateToString(m_state) + "' state.");
                        }
                    }
                    // now drop through to start sequence below
                case S_STOPPED:
                    // If start-up throws, the state stays S_STOPPED because the changeState below
                    // is never reached.
                    startServerRuntime(withCallbackReference);
                    // now drop through to move out of paused mode, if necessary, below...
                case S_PAUSING:
                // Resuming from a pause: notifyAll in changeState wakes dispatch threads blocked
                // while paused.
                case S_PAUSED:
                   changeState(S_RUNNING);
                    return;
                case S_RUNNING:
                    // no-op
                    return;
                default:
                   throw new IllegalStateException("Cannot start receiver when it is in the '" + stateToString(m_state) + "' state.");
            }
        }
    }

   /**
    * Runs while the caller holds m_stateLock, so no call can be dispatched until start returns.
    */
   private void startServerRuntime(final boolean withCallbackReference) {
       s_logger.flowMessage(LOG_PREFIX + "Receiver startServerRuntime");
      try {
         // The license is taken when the runtime is constructed; a license failure is rethrown as
         // LicenseException with the original cause.
         m_runtime = new EventServerRuntime(this, m_licenseId, m_licenseServerName, m_licenseOverride, m_authListener);
      }
      catch (ServerLicenseException e) {
         throw new LicenseException("The receiver could not obtain a license: " + e.getMessage(), e);
      }

      final ServerActivationCallBack cb;
      // Three paths: no port plus a request for a reference uses the PROG callback; no port alone
      // uses plain startComponent; a configured port always uses the ASM callback, whatever
      // withCallbackReference says.
      if (m_activationCallbackPortNr == -1) {
         if (withCallbackReference) {
            cb = ServerActivationCallBack.getActivationCallBackPROG();
            m_connectionId = m_runtime.startActivationComponent(m_busComponentName, cb);
            m_backendReference = cb.getBackendReference();
         }
         else {
            m_connectionId = m_runtime.startComponent(m_busComponentName);
         }
      }
      else {
         cb = ServerActivationCallBack.getActivationCallBackASM();
         cb.setASMPortNr(m_activationCallbackPortNr);
         m_connectionId = m_runtime.startActivationComponent(m_busComponentName, cb);
      }

      // A negative connection id marks failure; the runtime reference is dropped and
      // ReceiverException leaves start with the state still S_STOPPED.
      if (m_connectionId < 0) {
         m_runtime = null;
         throw new ReceiverException("Could not start bus component '" + m_busComponentName + "', see the log file for details");
      }
   }

    public void pause() {
      // A timeout of zero waits without limit until the receiver is paused or stopped.
      pauseAndWait(0);
    }

    public boolean pauseAndWait(final long timeout) {
        synchronized (m_stateLock) {
            switch (m_state) {
                case S_RUNNING:
                   // With no call in flight the pause takes effect at once; otherwise the state
                   // becomes S_PAUSING and the finally block of the last dispatch call moves it to
                   // S_PAUSED.
                   if (m_nrEventsInProcess == 0) {
                      changeState(S_PAUSED);
                      return true;
                   }
                   else {
                      changeState(S_PAUSING);
                   }
                   break;
                case S_STOPPING: // a possible illegal change of state event that we should deal with below
                case S_PAUSING: // another thread did earlier ask to pause so we might also as well wait
                    break;
                case S_PAUSED:
                case S_STOPPED:
                    return true; // can return immediately if it was already in the paused/stopped state.
                default:
                    throw new IllegalStateException("Cannot pause receiver when it is in the '" + stateToString(m_state) + "' state.");
            }
            // A negative timeout only requests the pause and returns false without waiting.
            if (timeout < 0) {
                return false;
            }
            // Example with timeout 100: a wait of 40 ms leaves 60; a later wait that uses exactly
            // the rest gives 0, which is turned into -1 to end the loop, since wait(0) would block
            // forever. With timeout 0 the value never changes, so the loop waits until a final
            // state.
            long toWait = timeout;
            while (toWait >= 0) {
                final long t = waitForStateChange(toWait);
                if (timeout > 0) {
                    toWait -= t;
                    if (toWait == 0) {
                        toWait = -1;
                    }
                }
                switch (m_state) {
                    case S_PAUSING: // o.k. something changed the state ??
                        break;
                    case S_RUNNING: // if (this) threads got restarted while we were waiting, then that's
                        // evidently a synchronization problem one of the initiating threads
                        // should and can take care of...
                        throw new ReceiverException("Receiver was restarted by another thread while waiting for '" + stateToString(S_PAUSED) + "' state");
                    case S_PAUSED:   // o.k. final state
                        return true;
                    // A stop overtook the pause; keep waiting, since the stopper or the last
                    // dispatch call will reach S_STOPPED.
                    case S_STOPPING: // o.k. pause could be interrupted
                       break;
                    case S_STOPPED:
                        // o.k. may have been interrupted
                        return true;
                    default:
                       throw new IllegalStateException("Receiver entered the '" + stateToString(m_state) + "' state; it can no longer be paused.");
                }

            }
            // Reached when the budget runs out; reports whether a final state was reached anyway.
            return (m_state == S_PAUSED || m_state == S_STOPPED);
        }
    }

    public void stop() {
      // A timeout of zero runs the stop sequence on the calling thread.
      stopAndWait(0);
    }

    public boolean stopAndWait(final long timeout) {
        s_logger.flowMessage(LOG_PREFIX + "Set Receiver in stopAndWait");
        // Only the thread that moves the state to S_STOPPING runs the stopper; threads that find
        // it already stopping just wait.
        boolean doStop = false;
        synchronized (m_stateLock) {
            switch (m_state) {
                case S_STOPPING:
                   break; // another thread did ask to stop so we might also as well wait
                case S_PAUSING:
                case S_PAUSED:
                case S_RUNNING:
                   doStop = true;
                   changeState(S_STOPPING);
                   break;
                case S_STOPPED:
                    return true; // can return immediately... we were already stopped.
                default:
                    throw new IllegalStateException("Cannot stop receiver when it is in the '" + stateToString(m_state) + "' state.");
            }
            if (doStop) {
                // When run inline, the stopper re-enters m_stateLock, which is allowed because
                // Java monitors are reentrant. A separate stopper thread blocks on the lock until
                // this thread releases it inside wait below.
                if (timeout == 0) {
                   // zero means no timeout so run stop sequence in this thread...
                   m_stopper.run();
                }
                else {
                   // non-zero means that we must not wait for the full-stop sequence to finish, so
                   // create a thread to run it...
                   new Thread(m_stopper, toString() + " stopper thread").start();
                }
            }
            // With timeout 0 the stop already ran inline, so the result is false only while
            // dispatch calls are still in flight, and the last of them completes the stop. A
            // thread that found S_STOPPING with timeout 0 returns here without waiting.
            if (timeout <= 0) {
                return (m_state == S_STOPPED);
            }
            // Same remaining-time arithmetic as in pauseAndWait.
            long toWait = timeout;
            while (toWait >= 0) {
                long t = waitForStateChange(toWait);
                if (timeout > 0) {
                    toWait -= t;
                    if (toWait == 0) {
                        toWait = -1;
                    }
                }
                switch (m_state) {
                    case S_STOPPING: // o.k. something changed the state ?
                        break;
                    case S_PAUSING:
                    case S_PAUSED:
                    case S_RUNNING:
                        // if (this) threads got restarted while we were waiting, then that's
                        // evidently a synchronization problem one of the initiating threads
                        // should and can take care of...
                        throw new ReceiverException("Receiver was restarted by another thread while waiting for '" + stateToString(S_STOPPED) + "' state");
                    case S_STOPPED:   // o.k. final state
                        return true;
                    case S_CORRUPT:   // internal error which was communicated by the 'stopper' thread
                      throw new ReceiverException(m_stopResult);
                    default:
                       throw new IllegalStateException("Receiver entered the '" + stateToString(m_state) + "' state; it can no longer be stopped.");
                }

            }
            return (m_state == S_STOPPED);
        }
    }

    /**
     * Pausing and stopping count as running because calls accepted earlier may still be executing.
     */
    public boolean isRunning() {
       synchronized (m_stateLock) {
          switch (m_state) {
             case S_STOPPING:
             case S_PAUSING:
             case S_RUNNING:
                return true;
             case S_PAUSED:
             case S_STOPPED:
             case S_CORRUPT:
                return false;
             default:
                throw new IllegalStateException("Receiver has entered illegal state '" + stateToString(m_state) + "'");
          }
       }
    }

    public boolean isPaused() {
       // These two read the volatile state without the lock, so the answer may already be stale
       // when returned.
       return (m_state == S_PAUSED);
    }

    public boolean isStopped() {
       return (m_state == S_STOPPED);
    }

    public void waitForStopped() {
      waitForStopped(0);
    }

    public boolean waitForStopped(final long timeout) {
        // Zero means wait without limit; a positive timeout returns false once it is used up
        // without reaching S_STOPPED.
        if (timeout < 0) {
           throw new IllegalArgumentException("Timeout must not be negative");
        }
        synchronized (m_stateLock) {
            long toWait = timeout;
            while (toWait >= 0) {
                switch (m_state) {
                    case S_STOPPED:   // o.k. final state
                        return true;
                    case S_PAUSING:
                    case S_PAUSED:
                    case S_RUNNING:
                    case S_STOPPING:
                        // The same budget rule as in pauseAndWait: an exact hit of zero becomes -1
                        // so the next loop test ends the wait.
                        long t = waitForStateChange(toWait);
                        // re-calculate remaining toWait
                        if (timeout > 0) {
                            toWait -= t;
                            if (toWait == 0) {
                               toWait = -1;
                            }
                        }
                        continue;
                    case S_CORRUPT:   // internal error which was communicated by the 'stopper' thread
                      throw new ReceiverException(m_stopResult);
                    default:
                       throw new IllegalStateException("Receiver entered the '" + stateToString(m_state) + "' state; it can no longer be stopped.");
                }

            }
            return false;
        }
    }

    private void checkState(final int requiredState) {
        if (m_state != requiredState) {
           throw new IllegalStateException("IReceiver object was in '" + stateToString(m_state) + "' state, expected '" + stateToString(requiredState) + "' state.");
        }
    }

    private void checkIsStateAtLeastPaused() {
        // Stopped and paused are entered only when no dispatch call is counted as in progress, and
        // in both states dispatch does not start new calls, so listener fields can be swapped
        // without a call between its increment and decrement.
        if (m_state != S_STOPPED && m_state != S_PAUSED) {
           throw new IllegalStateException("IReceiver object was in '" + stateToString(m_state) + "' state, expected '" + stateToString(S_STOPPED) + "' or '" + stateToString(S_PAUSED) + " state.");
        }
    }

    /**
     * Used only to build exception messages; any value outside the six constants prints as
     * "UNKNOWN".
     */
    private static String stateToString(final int state) {
        switch (state) {
            case S_STOPPED:
                return "STOPPED";
            case S_RUNNING:
                return "RUNNING";
            case S_PAUSING:
                return "PAUSING";
            case S_PAUSED:
                return "PAUSED";
            case S_STOPPING:
                return "STOPPING";
            case S_CORRUPT:
                return "CORRUPT";
            default:
                return "UNKNOWN";
        }
    }

    public void setActivationCallbackPortNr(final int activationCallbackPortNr) {
        // Examples: -1 and 8080 are accepted; 0, -2 and 65536 are rejected before the state is
        // checked.
        if (activationCallbackPortNr < -1 || activationCallbackPortNr > 65535 || activationCallbackPortNr == 0) {
            throw new IllegalArgumentException("ActivationCallbackPortNr must be '-1' or in the range 1-65535 (inclusive)");
        }
        synchronized (m_stateLock) {
            checkState(S_STOPPED);
            m_activationCallbackPortNr = activationCallbackPortNr;
        }
    }

    public int getActivationCallbackPortNr() {
        return m_activationCallbackPortNr;
    }

    /**
     * Also called from the constructor, where the state is always S_STOPPED.
     */
    private void setBusComponent(final String busComponentName) {
        if (busComponentName == null || busComponentName.length() == 0) {
            throw new IllegalArgumentException("BusComponent must be non-null and must have length greater than 0");
        }
        synchronized (m_stateLock) {
            checkState(S_STOPPED);
            m_busComponentName = busComponentName;
        }
    }

    public String getBusComponent() {
        return m_busComponentName;
    }

    /**
     * Both values take effect only on the next start, when the runtime is constructed.
     */
    public void setLicenseId(final int licenseId, final boolean licenseOverride) {
        synchronized (m_stateLock) {
            checkState(S_STOPPED);
            m_licenseId = licenseId;
            m_licenseOverride = licenseOverride;
        }
    }

    public int getLicenseId() {
        return m_licenseId;
    }

    public void setLicenseServerName(final String licenseServerName) {
        if (licenseServerName == null || licenseServerName.length() == 0) {
            throw new IllegalArgumentException("LicenseServerName must be non-null and must have length greater than 0");
        }
        synchronized (m_stateLock) {
            checkState(S_STOPPED);
            m_licenseServerName = licenseServerName;
        }
    }

    public String getLicenseServerName() {
        return m_licenseServerName;
    }

    public void setConcurrencyAllowed(final boolean isConcurrencyAllowed) {
        synchronized (m_stateLock) {
            checkState(S_STOPPED);
            m_isConcurrencyAllowed = isConcurrencyAllowed;
        }
    }

    public boolean isConcurrencyAllowed() {
        return m_isConcurrencyAllowed;
    }

    public void setAuthenticationListener(final IAuthenticationListener authListener) {
        s_logger.flowMessage(LOG_PREFIX + "Setting specific Authentication Listener " + authListener);
        // When a runtime exists, meaning the receiver is paused, the new listener is pushed to it
        // at once so it applies without a restart.
        final IAuthenticationListener authListenerToUse = (authListener == null) ? DummyAuthenticationListener.getInstance() : authListener;
          synchronized (m_stateLock) {
             checkIsStateAtLeastPaused();
             m_authListener = authListenerToUse;
             if (m_runtime != null) {
                m_runtime.setAuthenticationListener(authListenerToUse);
             }
          }
    }

   public void setControlListener(final IReceiverControlListener controlListener) {
      s_logger.flowMessage(LOG_PREFIX + "Setting specific Control Listener " + controlListener);
      // The control listener is consulted in onClose and can veto a close initiated by the
      // runtime.
      final IReceiverControlListener ctrlListenerToUse = (controlListener == null) ? DefaultControlListener.getInstance() : controlListener;
      synchronized (m_stateLock) {
         checkIsStateAtLeastPaused();
         m_controlListener = ctrlListenerToUse;
      }
   }

   /**
    * Called when the server runtime closes itself.
    */
   void onClose() {
      // Check if this close was triggered by ourself, in which case we do nothing
      if (m_localCloseFlag.get() != null) {
         return;
      }

      // Runs for closes not started by this thread's stopper. A close on an already stopped
      // receiver throws, and in the corrupt state the listener is asked but no state changes.
      synchronized (m_stateLock) {
         switch (m_state) {
            case S_STOPPED:
               throw new RuntimeException("Receiver was already stopped");
            default:
               // A false answer from the control listener vetoes the close, and the state is left
               // as it was.
               if (!m_controlListener.onClose()) {
                  throw new RuntimeException("Receiver does not allow deactivation");
               }
               switch (m_state) {
                  case S_RUNNING:
                  case S_PAUSING:
                  case S_PAUSED:
                     // Example: with two calls in flight the state becomes S_STOPPING; when the
                     // second one finishes, dispatch sees a zero count, S_STOPPING and a null
                     // runtime, and moves to S_STOPPED.
                     if (m_nrEventsInProcess == 0) {
                        changeState(S_STOPPED);
                     }
                     else {
                        changeState(S_STOPPING);
                     }
                     // Clearing the runtime here is what allows dispatch's finally block to
                     // complete the stop later.
                     m_runtime = null;
                     m_connectionId = -1;
                     break;
                  // A stop is already in progress elsewhere; it is completed here if idle,
                  // otherwise left to the last dispatch call.
                  case S_STOPPING:
                     if (m_nrEventsInProcess == 0) {
                        changeState(S_STOPPED);
                     }
                     m_runtime = null;
                     m_connectionId = -1;
               }
         }
      }
   }

   String dispatch(final String library, final String function, final IParameter parameters[], final IParameter returnVal) throws ServerException {
      // Wait until the receiver is running before accepting the call
      synchronized(m_stateLock) {
        // Calls block while the receiver is paused or pausing and are rejected once it is stopping
        // or stopped, so no new work enters during shutdown.
        while (m_state != S_RUNNING) {
           switch (m_state) {
              case S_PAUSING:
              case S_PAUSED:
                 waitForStateChange();
                 break;
              case S_STOPPING:
              case S_STOPPED:
                 throw new ServerException("The receiver is stopping or has already stopped");
              case S_CORRUPT:
                 throw new ServerException("The receiver state is corrupt");
              case S_RUNNING:
                 throw new ServerException("The receiver is simultaneously in a running and not-running state: go figure ?!?");
           default:
               // not possible... unless a new constant was added and this switch not updated
               throw new ServerException("The receiver is in an unknown state");
           }
        }
        // Counted only after S_RUNNING is confirmed under the lock; the finally block below
        // decrements it once for each accepted call, including calls that fail validation.
        m_nrEventsInProcess++;
      }

      // Dispatch (= where the 'time is spent')
      try {
         // A valid call has a void return value and a non-null parameter array; both are checked
         // before any routing.
         if (returnVal != null) {
            throw new ServerException("Generic BDE Server: Not a valid BDE call, Return struct is not void: " + returnVal.toString());
         }
         if (parameters == null) {
            throw new ServerException("Generic BDE Server: Not a valid BDE call, Parameters struct is null");
         }
         if (ELEMENT_EVENT_FUNCTION_NAME.equals(function)) {
           processElementBasedProtocol(library, parameters);
           return null;
         } else if (EVENT_FUNCTION_NAME.equals(function) && EVENT_LIBRARY_NAME.equals(library)) {
            processXMLBasedProtocol(parameters);
            return null;
         } else {
         	return onSyncImpl(library, function, parameters, returnVal);
         }

      }
      finally {
         // The call that brings the count to zero completes a pending pause or stop and wakes its
         // waiters.
         synchronized (m_stateLock) {
             m_nrEventsInProcess--;
             if (m_nrEventsInProcess == 0) {
                 if (m_state == S_PAUSING) {
                     changeState(S_PAUSED);
                 }
                 else if (m_state == S_STOPPING && m_runtime == null) {
                     changeState(S_STOPPED);
                 }
             }
         }
      }
   }

   private String onSyncImpl(final String library, final String function, final IParameter parameters[], final IParameter returnVal) throws ServerException {
      s_logger.message(LOG_PREFIX + "Receiver processing synchronous call, library='" + library + "', function='" + function + "'");
      // Three parameters are expected: the request (scope 1), the response and the result (both
      // scope 2), all of type 0. For function "getOrder" the names must be "getOrderRequest",
      // "getOrderResponse" and "Result".
      final IParameter p1 = parameters[0];
      final IParameter p2 = parameters[1];
      final IParameter p3 = parameters[2];
      checkParameter(p1, 1, 1, 0, function+"Request");
      checkParameter(p2, 2, 2, 0, function+"Response");
      checkParameter(p3, 3, 2, 0, "Result");
      final String sRequest = p1.getValueString();
      if (sRequest == null || sRequest.length() == 0) {
         throw new ServerException("Generic BDE Server: Not a valid BDE call, First parameter (Request) is empty");
      }
      try {
        // The listener's return value becomes the response; any Exception is passed to
        // processSyncException, which either writes a result value or throws ServerException.
        String sResult = m_syncListener.dispatch(library, function, sRequest);
        p2.setValue(sResult);
      } catch (Exception e) {
         processSyncException(e, p3);
      }
      return null; // null means success in this case
   }

   private void processXMLBasedProtocol(final IParameter[] parameters) throws ServerException {
      final IParameter ePublish = parameters[0];
      final IParameter result = parameters[1];
      // Do some checks
      checkParameter(ePublish, 1, 1, 22, "xmlDoc");
      checkParameter(result, 2, 2, 22, "result");

      String sName=null;
      String sRequest = ePublish.getValueString();

      try {
        // The entity name is the text between the first "<eventEntity>" and the next
        // "</eventEntity>", and 13 is the length of the opening tag. Example:
        // "<a><eventEntity>Order</eventEntity></a>" gives start 3, text from 16 to 21, name
        // "Order". A missing tag or any other failure becomes one generic ServerException.
        final int elementNameStart = sRequest.indexOf("<eventEntity>");
        final int elementNameFinish = sRequest.indexOf("</eventEntity>", elementNameStart);
        if (elementNameStart<0 || elementNameFinish<0) throw new Exception();
        sName = new String(sRequest.substring(elementNameStart + 13, elementNameFinish));
      }
      catch (Exception e) {
        String message = "Generic BDE Server: Not a valid event message, could not obtain EventEntity (BDE Name)";

        // Error details are lost
        s_logger.errorMessage(message);
        throw new ServerException(message);
      }

      if (sRequest == null || sRequest.length() == 0) {
        final String message = "Generic BDE Server: Not a valid BDE Event call, First parameter (Request) is empty";
        s_logger.errorMessage(message);
        throw new ServerException(message);
      }

      try {
        if (m_isConcurrencyAllowed) {
          // The extracted entity name is passed where the element protocol passes the library
          // name.
          StringListenerThread.dispatchEvent(sRequest, sName, m_eventListener);
        }
        else {
          // only one thread can handle messages
          StringListenerThread.dispatchEvent(sRequest, sName, m_eventListener, m_eventLock);
        }
      }
      catch (Throwable th) {
        final String message = LOG_PREFIX + "DispatchEvent failed: " + th;
        s_logger.errorMessage(message);
        // In return-errors mode the failure goes back to the caller as ServerException; otherwise
        // it is handed to ErrorEvent and the call still completes normally.
        if (m_returnErrors) {
          throw new ServerException(message);
        } else {
          ErrorEvent.processConsumerEventException(m_busComponentName, th, sRequest);
        }
      }
      // Reached on success and also when a dispatch failure was handled by ErrorEvent.
      result.setValue("<Result/>");
   }

   private void processElementBasedProtocol(final String library, final IParameter parameters[]) throws ServerException {
      final IParameter p1 = parameters[0];
      final IParameter p2 = parameters[1];
      final IParameter p3 = parameters[2];
      // The same three-parameter check as a synchronous call, with the fixed function name
      // "onEvent"; the response and result parameters are checked but never written.
      checkParameter(p1, 1, 1, 0, "onEventRequest");
      checkParameter(p2, 2, 2, 0, "onEventResponse");
      checkParameter(p3, 3, 2, 0, "Result");
      final String sRequest = p1.getValueString();
      if (sRequest == null || sRequest.length() == 0) {
         final String message = LOG_PREFIX + "Generic BDE Server: Not a valid BDE call, First parameter (Request) is empty";
         s_logger.errorMessage(message);
         throw new ServerException(message);
      }
      try {
        if (m_isConcurrencyAllowed) {
          // Here the library name identifies the event for the listener.
          StringListenerThread.dispatchEvent(sRequest, library, m_eventListener);
        }
        else {
          // only one thread can handle messages
          StringListenerThread.dispatchEvent(sRequest, library, m_eventListener, m_eventLock);
        }
      }
      catch (Throwable th) {
        final String message = LOG_PREFIX + "DispatchEvent failed: " + th;
        s_logger.errorMessage(message);
     	if (m_returnErrors) {
          throw new ServerException(message);
        } else {
          ErrorEvent.processConsumerEventException(m_busComponentName, th, sRequest);
        }
      }
   }

    private void processSyncException(Throwable e, IParameter p3) throws ServerException {
        // A StringResultException carries a result for the caller: its message goes into the
        // result parameter and the call returns normally. A BdeServerRuntimeException keeps its
        // message, and anything else is wrapped as an unexpected error.
        if (e instanceof StringResultException) {
           p3.setValue(e.getMessage());
        }
        else if (e instanceof BdeServerRuntimeException) {
           // wrong usage by calling side
           throw new ServerException(e.getMessage());
        }
        else if (e instanceof ThreadDeath) {
            // system catastrophe
            throw new ServerException("ThreadDeath exception during processing of call: " + e.getMessage());
        }
        else {
           // internal error
           throw new ServerException("Unexpected Error during processing of call: " + e.getMessage());
        }
    }

    private void checkParameter(IParameter parameter, int idx, int scope, int type, String name) throws ServerException {
        // Checks run in the order null, type, scope, name; the first mismatch is logged and thrown
        // as ServerException naming the 1-based index.
        if (parameter == null) {
          final String message = LOG_PREFIX + "Not a valid BDE call, parameter " + idx + ", for BDE call is null";
          s_logger.errorMessage(message);
          throw new ServerException(message);
        }
        if (parameter.getType() != type) {
            final String message = LOG_PREFIX + "Not a valid BDE call, unexpected type for parameter " + idx + ", should be " + type + ", parameter: " + parameter.toString();
            s_logger.errorMessage(message);
            throw new ServerException(message);
        }
        if (parameter.getScope() != scope) {
            final String message = LOG_PREFIX + "Not a valid BDE call, unexpected scope for parameter " + idx + ", should be " + scope + ", parameter: " + parameter.toString();
            s_logger.errorMessage(message);
            throw new ServerException(message);
        }
        if (!parameter.getName().equals(name)) {
            final String message = LOG_PREFIX + "Not a valid BDE call, unexpected name for parameter " + idx + ", should be '" + name + "', parameter: " + parameter.toString();
            s_logger.errorMessage(message);
            throw new ServerException(message);
        }
    }

   /**
    * Stops the bus component and the server runtime, then moves the receiver to the stopped state.
    */
   private final class ServerRuntimeStopper implements Runnable {
      /**
       * Runs after stopAndWait has set S_STOPPING. If the component cannot be stopped, the state
       * becomes S_CORRUPT and ReceiverException is thrown: inline it leaves stopAndWait, on a
       * stopper thread it ends that thread, and waiters see S_CORRUPT.
       */
      public void run() {
         m_stopResult = null;
         if (!m_runtime.stopComponent(m_connectionId)) {
            synchronized (m_stateLock) {
               changeState(S_CORRUPT);
               m_stopResult = "Could not stop bus component '" + m_busComponentName + "', see the log file for " + "details";
               throw new ReceiverException(m_stopResult);
            }
         } else {
            // local close-action: close env, connections and put receiver in stopped mode...
            m_localCloseFlag.set("local");	// note: could be any value, because ThreadLocal is used
            m_runtime.stopServerRuntime();
            m_backendReference = null;
            m_localCloseFlag.set(null);
         }
         // With calls still in flight the state stays S_STOPPING, and the last dispatch call sets
         // S_STOPPED once it sees the null runtime.
         synchronized (m_stateLock) {
            m_runtime = null;
            m_connectionId = -1;
            if (m_nrEventsInProcess == 0) {
               changeState(S_STOPPED);
            }
         }
      }
   }
}
