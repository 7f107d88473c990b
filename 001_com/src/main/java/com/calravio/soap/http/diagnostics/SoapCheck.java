/*
 * Confirms the javax.xml.soap API is present and usable by building the default MessageFactory and
 * creating an empty message, which is then discarded. The result decides whether the found or
 * not-found message is recorded.
 */
package com.calravio.soap.http.diagnostics;

import com.garrarix.owimpl.fw.log.ILogger;
import com.garrarix.owimpl.fw.log.LoggerFactory;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPMessage;

public class SoapCheck implements ICheck {
  private final String NOT_FOUND = "SOAP Jars not found. Cannot load SOAP related classes, SOAP Jars are probably not installed correctly or are not found in the classpath. See the Infor Integration log files for details.";

  private static final ILogger s_logger = LoggerFactory.createLogger(SoapCheck.class);

  private static String LOG_PREFIX = "SOAP-Diags: ";

  private String m_message;

  /*
   * (non-Javadoc)
   * 
   * @see com.calravio.soap.http.diagnostics.ICheck#check()
   */
  public boolean check() {
    SOAPMessage mm = null;
    MessageFactory mf = null;
    try {
      Class.forName("javax.xml.soap.MessageFactory");
      // newInstance has to locate an implementation, not just the API class, and createMessage
      // proves the implementation works. Failures in either step become false.
      mf = MessageFactory.newInstance();
      mm = mf.createMessage();
      m_message = "SOAP Jars found. Creating a dummy SOAP message: Successful!";
      return true;
    } catch (Exception e) {
      s_logger.errorException(e);
      m_message = NOT_FOUND;
      return false;
    } finally {
      // This only drops the local references; the return value has already been decided.
      mm = null;
      mf = null;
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
