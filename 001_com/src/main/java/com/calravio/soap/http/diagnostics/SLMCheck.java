/*
 * Tests whether a class named by string can be loaded from the classpath and records a found or
 * not-found message. The check never creates an instance of the class.
 */
package com.calravio.soap.http.diagnostics;

import com.garrarix.owimpl.fw.log.ILogger;
import com.garrarix.owimpl.fw.log.LoggerFactory;

public class SLMCheck implements ICheck {
  private final String NOT_FOUND = "SLM not found. Cannot load SLM related classes, SLM is probably not installed correctly or is not found in classpath. See the Infor Integration log files for details.";

  private static final ILogger s_logger = LoggerFactory.createLogger(SLMCheck.class);

  private static String LOG_PREFIX = "SOAP-Diags: ";

  private String m_message;

  /*
   * (non-Javadoc)
   * 
   * @see com.calravio.soap.http.diagnostics.ICheck#check()
   */
  public boolean check() {
    try {
      // The class only needs to load. When it cannot be found, the resulting exception is caught
      // below, logged, and turned into false.
      Class.forName("com.garrarix.bclm.LicenseManager");
      m_message = "Infor License Manager (SLM) found!";
      return true;
    } catch (Exception e) {
      s_logger.errorException(e);
      m_message = NOT_FOUND;
      return false;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.calravio.soap.http.diagnostics.ICheck#getMessage()
   */
  public String getMessage() {
    return m_message;
  }
}
