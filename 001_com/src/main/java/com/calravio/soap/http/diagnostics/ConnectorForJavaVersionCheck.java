/*
 * Reads the Java connector's version by loading a class by name and calling its no-argument
 * getVersion through reflection. It then runs a SOAPConnectorVersionCheck and compares the two
 * versions. The outcome is stored in m_message, so check must run before getMessage has anything
 * to return.
 */
package com.calravio.soap.http.diagnostics;

import com.garrarix.owimpl.fw.log.ILogger;
import com.garrarix.owimpl.fw.log.LoggerFactory;

import java.lang.reflect.Method;

public class ConnectorForJavaVersionCheck implements ICheck {
  private final String NOT_FOUND = "Cannot get Version information, the Connector for Java is probably not installed correctly or is not found in classpath. See the Infor Integration log files for details.";

  private static final ILogger s_logger = LoggerFactory
      .createLogger(ConnectorForJavaVersionCheck.class);

  private static String LOG_PREFIX = "SOAP-Diags: ";

  private double m_c4JVersion;

  private String m_message;

  /*
   * (non-Javadoc)
   * 
   * @see com.calravio.soap.http.diagnostics.ICheck#check()
   */
  public boolean check() {
  	boolean retVal = true;
    try {
  		// The class is loaded by name at runtime, so this code compiles and runs without the
  		// connector on the classpath. Any failure to load or call it lands in the catch.
  		Class iClass = Class.forName("com.garrarix.b3impl.about.AdapterComponentInfo");
  		Object instance = iClass.newInstance();
  		Method method = iClass.getMethod("getVersion", null);
  		Object res = method.invoke(instance, null);
  		m_message = "Version: " + res;
  		// getVersion must return a String holding a decimal number: "2.1" becomes 2.1. Any other
  		// type, or non-numeric text, throws and is reported as not found.
  		m_c4JVersion = Double.parseDouble((String)res);
  		// the SOAP connector version is only known after its check has run
  		SOAPConnectorVersionCheck soapVersionCheck = new SOAPConnectorVersionCheck();
  		soapVersionCheck.check();
  		double version = soapVersionCheck.getVersion();
  		// If the SOAP check failed, its version stays 0.0, so any real Java connector version such
  		// as 2.1 is reported as a mismatch.
  		if (m_c4JVersion != version){
				m_message = "Version mismatch. Connector for SOAP version: " + version + " Connector for Java version: " + m_c4JVersion + ". See the Infor Integration log files for details.";
				retVal = false;
				s_logger.errorMessage("Version mismatch. Connector for SOAP version: " + version + " Connector for Java version: " + m_c4JVersion + " Connector for SOAP and Connector for Java should have identical versions for optimal performance and compatibility reasons.");
			}
    } catch (Exception e) {
      s_logger.errorException(e);
      m_message = NOT_FOUND;
      return false;
    }
  	return retVal;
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
