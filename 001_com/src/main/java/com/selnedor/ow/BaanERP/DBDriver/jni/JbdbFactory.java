package com.selnedor.ow.BaanERP.DBDriver.jni;

/**
 * Creates the Baan DB interface.
 */
public final class JbdbFactory {

  private JbdbFactory() {
  }

  /**
   * Every call builds a new Jbdb2_async, so callers never share one instance.
   */
  public static IJbdb createJbdb() {
    return new Jbdb2_async();
  }
}
