/*
 * Reads the configured WSDL directory from the shared SOAPConnectorContext configuration and
 * checks that it is set and exists on the local file system. The check ends in one of four
 * messages: not defined, does not exist, the location itself, or a configuration error. Only the
 * last outcome logs an exception.
 */
package com.calravio.soap.http.diagnostics;

import com.garrarix.owimpl.fw.ccf.OWConfigurationException;
import com.garrarix.owimpl.fw.ccf.SOAPConnectorContext;
import com.garrarix.owimpl.fw.log.ILogger;
import com.garrarix.owimpl.fw.log.LoggerFactory;

import java.io.File;

public class WSDLDirectoryCheck implements ICheck {
  private final String NOT_FOUND = "Error getting information from the Central Configuration Store. See the Infor Integration log files for details.";

  private static final ILogger s_logger = LoggerFactory.createLogger(WSDLDirectoryCheck.class);

  private static String LOG_PREFIX = "SOAP-Diags: ";

  private String m_message;

  /*
   * (non-Javadoc)
   * 
   * @see com.calravio.soap.http.diagnostics.ICheck#check()
   */
  public boolean check() {
    try {
      SOAPConnectorContext con = SOAPConnectorContext.getInstance();
      String configuredWsdlDirectory = con.search().getWSDLDirectory();

      // Null and empty are both treated as undefined, and this test runs before a File is built
      // from the path.
      if (configuredWsdlDirectory == null || configuredWsdlDirectory.length() == 0) {
        m_message = "Location for WSDL Files not defined. This information can be defined in the WSDL Directory property under the Connector for SOAP tab in the Central Configuration Console.";
        return false;
      }

      String wsdlDirectory = configuredWsdlDirectory;
      File file = new File(wsdlDirectory);
      // Only existence is tested, so a plain file at that path also passes, and a relative path is
      // resolved against the server's working directory.
      if (file.exists() == false) {
        m_message = "Location for WSDL Files '"
            + wsdlDirectory
            + "' does not exist. This information is defined in the WSDL Directory property under the Connector for SOAP tab in the Central Configuration Console.";
        return false;
      }

      m_message = "Location for WSDL Files is: '" + wsdlDirectory + "'";
    } catch (OWConfigurationException e) {
      s_logger.errorException(e);
      m_message = NOT_FOUND;
      return false;
    } catch (Exception e) {
      s_logger.errorException(e);
      m_message = NOT_FOUND;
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
}
