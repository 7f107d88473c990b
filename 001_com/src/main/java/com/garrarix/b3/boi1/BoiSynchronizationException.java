package com.garrarix.b3.boi1;

/**
 * The backend refused (part of) a synchronization; the exception it came from holds the errors it gave.
 */
public class BoiSynchronizationException extends BoiApplicationException {

   public BoiSynchronizationException(String p_message, Throwable p_cause) {
      super(p_message, p_cause);
   }
}
