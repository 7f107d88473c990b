package com.calravio.soap.java;

import com.calravio.soapimpl.java.SOAPUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.xml.soap.Detail;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

/**
* A Java Representation of a SOAP Fault as a result of an unrecoverable error.
*
* <P>A FaultException is used to capture an unrecoverable error that occured
* during a Webservice invocation.  When a FaultException is raised, the Framework
* will catch the exception, and use the SOAP message stored in the exception to
* report the problem back to the caller of the Web Service.
*
*/
public class FaultException extends Exception {

   // Keeps track of the raw SOAP message itself.
   private final SOAPMessage m_soapMessage;

   /**
    * Create a new FaultException from an existing SOAPMessage.
    * The SOAPMessage you use to create the FaultException MUST contain a
    * SOAP Fault or an IllegalArgumentException will be thrown!
    *
    * @param p_soapMessage The SOAP Fault message to use
    * @throws SOAPException A problems occoured while accessing the SOAPMessage
    * @throws IllegalArgumentException The SOAP message passed in does not contain
    * a SOAP Fault.
    */
   public FaultException(SOAPMessage p_soapMessage) throws SOAPException, IllegalArgumentException {
      // The message is kept even if the check below fails. Because a message without a Fault is
      // rejected here, the other methods can call getFault() without a null check. A null message
      // fails with NullPointerException, not IllegalArgumentException.
      super();
      m_soapMessage = p_soapMessage;
      if (m_soapMessage.getSOAPBody().hasFault() == false) {
         throw new IllegalArgumentException("SOAP message must contain a Fault element");
      }
   }

   /**
    * Create a new FaultException from a Faultcode, faultstring and faultactor.
    * A Faultcode is like an Exception Type.  Faultcodes in the BDE Framework should
    * use one, or more, of the static Faultcodes defined by the SoapUtil class.
    *
    * @param p_faultcode The Falutcode used by this fault.  Cannot be null.
    * @param p_faultstring The Faultstring used by this fault.  Use the java Exception's
    * getMessage() method here.
    * @param p_faultactor The FaultActor used by this fault.
    * @throws SOAPException A problems occoured while accessing the SOAPMessage
    * @throws IllegalArgumentException The p_faultcode is null
    *
    * @see com.calravio.soap.java.ManagerException
    */
   public FaultException(Name p_faultcode, String p_faultstring, String p_faultactor) throws SOAPException, IllegalArgumentException {
      super();
      if (p_faultcode == null) {
         throw new IllegalArgumentException("p_faultcode must not be null");
      }
      // A null or empty faultstring is rejected before any message is created. A null faultactor
      // is allowed and simply leaves the actor unset.
      if (p_faultstring == null || p_faultstring.length() == 0) {
         throw new IllegalArgumentException("p_faultstring must not be null or have length 0");
      }
      m_soapMessage = SOAPUtil.createSoapMessage();
      SOAPFault fault = m_soapMessage.getSOAPBody().addFault(p_faultcode, p_faultstring);
      if (p_faultactor != null) {
         fault.setFaultActor(p_faultactor);
      }
   }

   /**
    * Return the SOAP Message that represents this FaultException.
    *
    * @see #FaultException(SOAPMessage)
    */
   public SOAPMessage getSoapMessage() {
      return m_soapMessage;
   }

   /**
    * Add the Stack Trace from the thrown exception to the detail element of the
    * SOAP Fault.  A <C4SOAP:stackTrace> element will be added.
    *
    * @param p_javaException The java Exception to generate the stack trace from.
    * @throws SOAPException There was a problem with the SOAP Message.
    *
    * @see #addStackTraceToFault(Throwable) addStackTraceToFault(Throwable)
    */
   public void addStackTraceToDetails(Throwable p_javaException) throws SOAPException {
      // Each call adds one more stackTrace entry, so calling this twice gives two entries. An
      // existing Detail is reused, and one is created only if the Fault has none.
      String stackTrace = stackTraceToString(p_javaException);

      SOAPFault fault = m_soapMessage.getSOAPBody().getFault();
      Detail detail = fault.getDetail();
      if (detail == null) {
         detail = fault.addDetail();
      }

      Name stacktraceTag = SOAPUtil.getStackTraceTag();
      SOAPElement stacktraceElement = detail.addDetailEntry(stacktraceTag);
      stacktraceElement.addTextNode(stackTrace);
   }

   /**
    * Add the Stack Trace from the thrown exception to the detail element of the
    * SOAP Fault.  A <C4SOAP:stackTrace> element will be added.
    *
    * @param p_exception The Exception to generate the stack trace from.
    * @throws SOAPException There was a problem with the SOAP Message.
    *
    * @see #addStackTraceToDetails(Throwable)
    */
   public void addStackTraceToFault(Throwable p_exception) throws SOAPException {
      // Unlike addStackTraceToDetails, the stackTrace element goes directly under the Fault rather
      // than inside Detail. Repeated calls add repeated elements.
      String stackTrace = stackTraceToString(p_exception);

      SOAPBody body = m_soapMessage.getSOAPBody();
      SOAPFault fault = body.getFault();

      Name stacktraceTag = SOAPUtil.getStackTraceTag();
      SOAPElement stacktraceElement = fault.addChildElement(stacktraceTag);
      stacktraceElement.addTextNode(stackTrace);
   }

   /**
    * Add a SOAP Message, that was used as the route cause when this fault occured,
    * to the Fault.  The SOAP message is added as an overridden Message.  (Overridden
    * meaning that this SOAP Message replaced a previously requested SOAP message)
    * The SOAP message is added as a sub element of the SOAP Fault.
    *
    * @param p_overriddenMessage
    * @throws SOAPException There was a problem with the SOAP Message.
    */
   public void addToFault(SOAPMessage p_overriddenMessage) throws SOAPException {

      // Null is rejected before the Fault is touched, so a failed call leaves the message
      // unchanged.
      if (p_overriddenMessage == null) {
         throw new IllegalArgumentException("p_overriddenMessage must not be null");
      }

      Name overridenMessageTag = SOAPUtil.getOverridenMessageTag();

      SOAPElement faultElement = m_soapMessage.getSOAPBody().getFault();

      //Don't allow the override of an existing overriden message.
      //  There will only be one! :)
      if (faultElement.getChildElements(overridenMessageTag).hasNext()) {
         throw new IllegalStateException("This Fault already has an overriddenMessage sub element");
      }

      SOAPPart soapPart = p_overriddenMessage.getSOAPPart();
      SOAPEnvelope envelope = soapPart.getEnvelope();

      // The whole envelope of the other message is nested inside a single overriddenMessage
      // element under the Fault.
      SOAPElement overridenMessageSubElement = faultElement.addChildElement(overridenMessageTag);
      overridenMessageSubElement.addChildElement(envelope);
   }

   /**
    * Convert a stack trace to a String.
    */
   private String stackTraceToString(Throwable p_javaException) {
      StringWriter stringWriter = new StringWriter();
      PrintWriter printerWriter = new PrintWriter(stringWriter);
      p_javaException.printStackTrace(printerWriter);
      // Closing the PrintWriter flushes it, so toString() sees the complete trace.
      printerWriter.close();
      return stringWriter.toString();
   }

   public void removeDetail() throws SOAPException {
      // Calling this when the Fault has no Detail does nothing, so it is safe to repeat.
      Detail detail = m_soapMessage.getSOAPBody().getFault().getDetail();
      if (detail == null) {
         return;
      }
      detail.detachNode();
   }

   public SOAPHeaderElement addHeaderElement(Name headername) throws SOAPException {
      return m_soapMessage.getSOAPHeader().addHeaderElement(headername);
   }
}
