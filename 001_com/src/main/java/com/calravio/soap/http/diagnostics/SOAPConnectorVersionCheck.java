/*
 * Reads this connector's own version reflectively and keeps it as a double for getVersion.
 * ConnectorForJavaVersionCheck uses that value to compare the two connectors.
 */
package com.calravio.soap.http.diagnostics;

import com.garrarix.owimpl.fw.log.ILogger;
import com.garrarix.owimpl.fw.log.LoggerFactory;

import java.lang.reflect.Method;

public class SOAPConnectorVersionCheck implements ICheck {
  private final String NOT_GOOD = "Cannot get Version information, the Connector for SOAP is probably not deployed properly. See the Infor Integration log files for details.";

  private static final ILogger s_logger = LoggerFactory.createLogger(SOAPConnectorVersionCheck.class);

  private static String LOG_PREFIX = "SOAP-Diags: ";

  private String m_message;

  /**
   * Remains 0.0 on a new instance until a check parses a version successfully.
   */
  private double m_version;

  /*
   * (non-Javadoc)
   * 
   * @see com.calravio.soap.http.diagnostics.ICheck#check()
   */
  public boolean check() {
    try {
      Class iClass = Class.forName("com.calravio.soap.about.SOAPConnectorComponentInfo");
      Object instance = iClass.newInstance();
      Method method = iClass.getMethod("getVersion", null);
      Object res = method.invoke(instance, null);
      // The version is parsed before the message is set, so a non-numeric result leaves the
      // version unchanged and the message set to NOT_GOOD.
      m_version = Double.parseDouble((String) res);
      m_message = "Version: " + res+"\n";
    } catch (Exception e) {
      s_logger.errorException(e);
      m_message = NOT_GOOD;
      return false;
    }
    return true;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.calravio.soap.http.diagnostics.ICheck#getMessage()
   */
  public String getMessage() {
    return m_message;
  }

  /**
   * Meaningful only after check has returned true.
   */
  public double getVersion() {
    return m_version;

  }
}
