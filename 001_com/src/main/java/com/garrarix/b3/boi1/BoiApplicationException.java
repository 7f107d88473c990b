package com.garrarix.b3.boi1;

/**
 * The backend answered a request with errors; the exception it came from holds them.
 */
public class BoiApplicationException extends BoiException {

   public BoiApplicationException(String p_message, Throwable p_cause) {
      super(p_message, p_cause);
   }
}
