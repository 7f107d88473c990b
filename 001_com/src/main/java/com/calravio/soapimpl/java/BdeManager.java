package com.calravio.soapimpl.java;

import com.garrarix.b3.dom.Element;
import com.garrarix.b3.dom.NodeList;
import com.garrarix.owimpl.fw.log.ILogger;
import com.garrarix.owimpl.fw.log.LoggerFactory;
import com.valmeren.xml.util.DOMConverter;
import com.calravio.soap.java.IBdeManager;
import com.calravio.soap.java.IC4SoapConstants;
import com.calravio.soap.java.ManagerException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.soap.Detail;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Node;

/**
 * An implementation of a generic Manger. This Manager does
 * not provide any security of any kind for the requested
 * message, it is up to the Application to determine is a
 * Client is allowed to make this request.  The Application
 * has the right implement whatever security policy is
 * appropriate for its implementation.
 */
class BdeManager extends GenericManager implements IBdeManager {

   private static final ILogger s_logger = LoggerFactory.createLogger(BdeManager.class);
   private static String LOG_PREFIX = "SOAP: ";

   /**
    * Construct a new BDEManager
    *
    * @param p_lic License to use
    */
   BdeManager(License p_lic) throws ManagerException {
      super(p_lic);
   }

   /**
    * Execute a BDE Request.
    *
    * @param p_inMessage The SOAP message representing the BDE Request.
    * @return SOAPMessage the SOAP response representing the BDE response.
    * @throws ManagerException Thrown when an error occurred while servicing the Request.
    */
   public SOAPMessage execute(SOAPMessage p_inMessage) throws ManagerException {

      SOAPMessage response;
      SOAPBody responseBody;
      SOAPBody body;
      SOAPEnvelope requestEnvelope;

      // Any SOAPException in this block is reported as Server.Parsing with isBodyRelated false,
      // because the body has not been examined yet. The license is checked before the request is
      // logged or read.
      try {

         m_license.checkLicense();

         try {
            // A failure to log the request is only recorded, and processing continues.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            p_inMessage.writeTo(bos);
            s_logger.flowBytes(bos.toByteArray());
         }
         catch (IOException ioe) {
            s_logger.errorMessage("Could not log incoming SOAP message");
            s_logger.errorException(ioe);
         }

         response = SOAPUtil.createSoapMessage();

         SOAPEnvelope responseEnvelope = response.getSOAPPart().getEnvelope();
         // The response carries no Header, only a Body.
         responseEnvelope.getHeader().detachNode();
         responseBody = responseEnvelope.getBody();

         requestEnvelope = p_inMessage.getSOAPPart().getEnvelope();
         SOAPHeader requestSoapHeader = requestEnvelope.getHeader();

         body = requestEnvelope.getBody();

      }
      catch (SOAPException e) {
         //Exception caused by trying to read the request SOAPMessage
         throw new ManagerException(IC4SoapConstants.FC_SERVER_PARSING, "While analysing the SOAP request", e, false);
      }

      // Body problems surface here as client faults, before the BDE is called.
      BdeBodyProcessor processor = new BdeBodyProcessor(body);
      String methodName = processor.getMethodName();
      String dllName    = processor.getDLLName();
      String namespace  = processor.getNamespace();
      int    style      = processor.getStyle();
      Element bdeElement = processor.getBdeElement();

      s_logger.message(LOG_PREFIX + "Executing Request.");

      try {
         // A ReplyException from the BDE does not escape this method. It is turned into a Fault
         // inside the returned response, so BDE errors come back as a normal message.
         Element result = m_impl.doBdeCall(dllName, methodName, bdeElement);
         String bdeName = result.getTagName();

         org.w3c.dom.Element soapRespElem;
         try {
            // RPC style wraps the result in a "<method>Response" element in the request namespace,
            // with a child named after the result tag. Document style uses the result tag itself
            // as the body element.
            if (style == BdeBodyProcessor.STYLE_RPC_LITERAL) {

               Node part = responseBody.addBodyElement(SOAPUtil.createName(methodName + "Response", namespace));
               soapRespElem = part.getOwnerDocument().createElement(bdeName);
               part.appendChild(soapRespElem);
            }
            else {
               soapRespElem = responseBody.addBodyElement(SOAPUtil.createName(bdeName, namespace));
            }
         }
         catch (SOAPException e) {
            throw new ManagerException(IC4SoapConstants.FC_SERVER_PARSING, "While processing BDE response", e, true);
         }

         // Only element children of the result are copied, so text directly under the result root
         // is dropped.
         NodeList nl = result.getChildNodes();
         int len = nl.getLength();
         for (int i = 0; i < len; i++) {
            com.garrarix.b3.dom.Node n = nl.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
               soapRespElem.appendChild(toW3cElement((Element) n, soapRespElem));
            }
         }
      }
      catch (ReplyException e) {
         try {
            Element result = e.getReply();
            //We need to capture everything after the fault message
            SOAPFault fault = responseBody.addFault(SOAPUtil.fcServerBde(), "BDE request generated an error; see the Detail element");
            // The request namespace becomes the fault actor, which identifies the failing BDE.
            fault.setFaultActor(processor.getNamespace());
            Detail detail = fault.getDetail();
            if (detail == null)
               detail = fault.addDetail();

            // The detail entry is named after the reply's root tag, in the request namespace, and
            // only the reply's element children are copied into it.
            DetailEntry entry = detail.addDetailEntry(SOAPUtil.createName(result.getTagName(), namespace));
            NodeList nl = result.getChildNodes();
            int len = nl.getLength();
            for (int i = 0; i < len; i++) {
               com.garrarix.b3.dom.Node n = nl.item(i);
               if (n.getNodeType() == Node.ELEMENT_NODE) {
                  entry.appendChild(toW3cElement((Element) n, entry));
               }
            }
         }
         catch (SOAPException ex) {
            //Exception caused by building the SOAP Fault for the BDE error
            throw new ManagerException(IC4SoapConstants.FC_SERVER_PARSING, "While processing a BDE error", ex, true);
         }
      }

      // A failure to log the response is only recorded, and the response is still returned.
      try {
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         response.writeTo(bos);
         s_logger.flowMessage(LOG_PREFIX + "Response SOAP Message: \n" + bos.toString("UTF8"));
      }
      catch (Exception e) {
         s_logger.errorMessage("Could not log SOAP response message");
         s_logger.errorException(e);
      }

      s_logger.flowMessage(LOG_PREFIX + "Returning the SOAP response!");

      return response;
   }

   /**
    * A new converter is made for each call. Conversion failures are reported as body-related
    * Server.Parsing faults.
    */
   private org.w3c.dom.Element toW3cElement(Element owElement, org.w3c.dom.Element parent) throws ManagerException {
      DOMConverter converter = new DOMConverter(null);
      try {
         return converter.owElementToW3cElement(owElement, parent);
      }
      catch (Exception e) {
         throw new ManagerException(IC4SoapConstants.FC_SERVER_PARSING, e, true);
      }
   }
}
