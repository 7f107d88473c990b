package com.garrarix.b3.boi1;

/**
 * Thrown when the Business Object Interface is used in a way it is not meant to be used.
 */
public class BoiProgrammingRException extends RuntimeException {

   public BoiProgrammingRException(String p_message, Throwable p_cause) {
      super(p_message, p_cause);
   }
}
