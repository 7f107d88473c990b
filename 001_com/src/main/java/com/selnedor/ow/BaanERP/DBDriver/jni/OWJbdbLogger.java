package com.selnedor.ow.BaanERP.DBDriver.jni;

import com.garrarix.jbdb.JbdbLogger;
import com.garrarix.owimpl.fw.log.ILogger;
import com.garrarix.owimpl.fw.log.LoggerFactory;

/**
 * Writes the log of Jbdb into the OW log: its trace as flow messages, its errors as error messages.
 */
public class OWJbdbLogger implements JbdbLogger {

  /**
   * One logger for all instances; the "Jbdb: " prefix marks these lines among the other OW log
   * messages.
   */
  private static final ILogger s_logger = LoggerFactory.createLogger(OWJbdbLogger.class);

  public void trace(String message) {
    s_logger.flowMessage("Jbdb: " + message);
  }

  public void error(String message) {
    s_logger.errorMessage("Jbdb: " + message);
  }
}
