/*
 * Parses the body of a SOAP request into the BDE namespace, DLL name, method name, call style and
 * a converted request element for BdeManager. The constructor does all the parsing, so the getters
 * only read fields it set. A namespace starting with the first prefix selects document literal,
 * where the single body child is the request tag named '<Method>Request'; the second prefix
 * selects RPC literal, where that child wraps one more request element. Every malformed body
 * raises a ManagerException with a Client or Server faultcode, flagged as body related.
 */
package com.calravio.soapimpl.java;

import com.garrarix.b3.dom.Element;
import com.garrarix.owimpl.fw.log.ILogger;
import com.garrarix.owimpl.fw.log.LoggerFactory;
import com.valmeren.xml.util.DOMConverter;
import com.calravio.soap.java.IC4SoapConstants;
import com.calravio.soap.java.ManagerException;

import java.util.Iterator;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;

public class BdeBodyProcessor {

   private static final ILogger s_logger = LoggerFactory.createLogger(BdeBodyProcessor.class);
   private static final String LOG_PREFIX = "SOAP: ";
   /**
    * These prefixes are matched with startsWith, and the DLL name is taken from whatever follows
    * the last '/' of the namespace.
    */
   private static final String NAMESPACE_SSA = "http://www.calravio.com/businessinterface/";
   private static final String NAMESPACE_INFOR = "http://www.branerix.com/businessinterface/";

   public static final int STYLE_DOCUMENT_LITERAL = 1;
   public static final int STYLE_RPC_LITERAL = 2;

   private String  m_namespace;
   private String   m_methodName;
   private String m_dllName;
   private Element m_bdeElement;
   private int     m_style;

   /**
    * If parsing fails the constructor throws, so no processor with partly set fields reaches the
    * caller.
    */
   BdeBodyProcessor(SOAPBody p_body) throws ManagerException {
      processBDEBody(p_body);
   }

   String getMethodName() {
      return m_methodName;
   }

   String getDLLName() {
      return m_dllName;
   }

   String getNamespace() {
      return m_namespace;
   }

   Element getBdeElement() {
      return m_bdeElement;
   }

   int getStyle() {
      return m_style;
   }

   private void processBDEBody(SOAPBody p_body) throws ManagerException {

      Iterator it = SOAPUtil.getChildSOAPElements(p_body);
      SOAPElement methodElement = fetchMethodElement(it);
      String methodName = methodElement.getElementName().getLocalName();

      s_logger.flowMessage(LOG_PREFIX + "Body Processing : Found methodName '" + methodName + "'");

      m_namespace = methodElement.getNamespaceURI();
      if (m_namespace == null)
         throw new ManagerException(IC4SoapConstants.FC_CLIENT_MISSING_BDE_NAMESPACE, "Missing Namespace on BDE content", true);

      s_logger.flowMessage(LOG_PREFIX + "Body Processing : Found namespace '" + m_namespace + "'");

      if (m_namespace.startsWith(NAMESPACE_SSA))
         m_style = STYLE_DOCUMENT_LITERAL;
      else if (m_namespace.startsWith(NAMESPACE_INFOR))
         m_style = STYLE_RPC_LITERAL;
      else
         throw new ManagerException(IC4SoapConstants.FC_CLIENT_BAD_BDE_NAMESPACE,
         "Invalid Namespace on BDE content, found '" + m_namespace + "', " +
         "expected namespace starting with '" + NAMESPACE_SSA + "' or '" + NAMESPACE_INFOR + "'", true);

      int p = m_namespace.lastIndexOf('/');
      String dllName = m_namespace.substring(p + 1);
      if (dllName.length() == 0) {
         throw new ManagerException(IC4SoapConstants.FC_CLIENT_BAD_BDE_NAMESPACE, "Missing BDE Name in content namepace", true);
      }

      s_logger.flowMessage(LOG_PREFIX + "Body Processing : Found dll/bde '" + dllName + "'");
      m_dllName = dllName;
      m_methodName = methodName;

      if (m_style == STYLE_DOCUMENT_LITERAL) {
         //The <Body> element is the <Method>Request.
         //So strip off 'Request' to get the method name.
         int i = methodName.endsWith("Request") ? methodName.lastIndexOf("Request") : -1;
         if (i == -1) {
            throw new ManagerException(IC4SoapConstants.FC_CLIENT_MISSING_BDE_METHOD_NAME,
            "Cannot retrieve the Method Name from the Request. " +
            "The method name is the starting tag of the request suffixed with the 'Request' keyword. " +
            "For e.g.: 'ListRequest' is the start tag for a 'List' method. " +
            "The current tag " + methodName + " does not match this pattern.", true);
         }
         m_methodName = methodName.substring(0, i);
      }
      else {
         //The child of Body is the <Method>Request
         methodElement = fetchMethodElement(SOAPUtil.getChildSOAPElements(methodElement));
      }

      // In RPC style the method name stays the wrapper's local name, while the element that is
      // converted is the wrapper's single child.
      fetchBdeElement(methodElement);
   }

   /**
    * Requires exactly one child element: none throws Client.BodyEmpty and a second throws
    * Client.MultipleBodyElements. The same check is used for the body and for the RPC wrapper.
    */
   private SOAPElement fetchMethodElement(Iterator it) throws ManagerException {
      SOAPElement soapReq;
      if (it.hasNext() == false) {
         throw new ManagerException(IC4SoapConstants.FC_CLIENT_BODY_EMPTY,
                                    "The SOAP Body does not contain any child Elements. " +
                                    "The SOAP body must contain '<Method>Request' tag as its first child.", true);
      }
      soapReq = (SOAPElement) it.next();

      if (it.hasNext()) {
         throw new ManagerException(IC4SoapConstants.FC_CLIENT_MULTIPLE_BODY_ELEMENTS, "The SOAP body contains more than one child element", true);
      }
      return soapReq;
   }

   private void fetchBdeElement(SOAPElement p_soapReq) throws ManagerException {
      // Any conversion failure becomes a Server.Parsing fault, and the cause's message becomes the
      // faultstring.
      DOMConverter converter = new DOMConverter(null);
      try {
         m_bdeElement = converter.w3cElementToOwElement(p_soapReq);
      }
      catch (Exception e) {
         throw new ManagerException(IC4SoapConstants.FC_SERVER_PARSING, e, true);
      }
   }
}
