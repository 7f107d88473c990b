/*
 * Builds the SAAJ objects the SOAP layer needs and caches them in static fields. One
 * MessageFactory and one SOAPFactory are created on first use, and the SOAPFactory then makes
 * fault-code Names in the SOAP envelope namespace and tag Names in the namespaces given by
 * IC4SoapConstants. FaultException objects are made in body and non-body variants, which differ in
 * where a stack trace goes and whether the original message is attached. The class also writes a
 * whole SOAPMessage to a flow log and offers an iterator that yields only the SOAPElement children
 * of an element.
 */
package com.calravio.soapimpl.java;

import com.garrarix.owimpl.fw.log.ILogger;
import com.garrarix.owimpl.fw.log.LoggerFactory;
import com.calravio.soap.java.FaultException;
import com.calravio.soap.java.IC4SoapConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPMessage;

/**
 * SOAPUtil contains some utility functions that can be used to implement the SOAP interface. It also
 * contains some functions to setup some commonly used values. This avoids putting this functionality
 * in the various SOAP service classes or in the FaultException class.
 */
@SuppressWarnings("unused")
public class SOAPUtil
{
    /**
     * Fallback logger for logSoapMessage when no logger is passed; it also receives serialization
     * errors from that method.
     */
    private static final ILogger s_logger = LoggerFactory.createLogger(SOAPUtil.class);
    private static final String   LOG_PREFIX = "SOAP-Util: ";

    /**
     * Charset used to turn the serialized message bytes back into a String for logging.
     */
    private static final String   UTF8 = "UTF-8";

    /**
     * Each factory and Name field starts null and is filled by its accessor on first call, so
     * later calls return the same object.
     */
    private static MessageFactory s_messageFactory = null;
    private static SOAPFactory    s_soapFactory = null;
    private static Name           s_fcVersionMismatch = null;
    private static Name           s_fcVersionMismatchNoNamespace = null;
    private static Name           s_fcMustUnderstand = null;
    private static Name           s_fcClientBadContentType = null;
    private static Name           s_fcClientHttpEncNotSupported = null;
    private static Name           s_fcClientHttpMissingAction = null;
    private static Name           s_fcClientHttpTransEncNotSupported = null;
    private static Name           s_fcClientMimeHeaderNotSupported = null;
    private static Name           s_fcClientMissingContentType = null;
    private static Name           s_fcServerBde = null;
    private static Name           s_fcServerParsing = null;
    private static Name           s_fcServerUnknown = null;
    private static Name           s_stackTraceTag = null;
    private static Name           s_overridenMessageTag = null;
    private static Name           s_misunderstoodTag = null;
    private static Name           s_qnameName = null;

    /**
     * Marked as private so that javadoc does not include it.
     */
    private SOAPUtil()
    {
    }

    /**
     * Logs p_description followed by the full serialized message as one flow message. When flow
     * logging is off it returns before serializing, so that cost is only paid when the text is
     * used. A null p_logger falls back to the class logger.
     */
    public static void logSoapMessage(String p_description, SOAPMessage p_message, ILogger p_logger)
    {
        if (p_logger == null) {
            p_logger = s_logger;
        }

        // Tested after the null substitution above, so a null argument is never dereferenced.
        if (! p_logger.isFlowEnabled()) {
            return;
        }

        try {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            // Any failure while writing or decoding falls to the catch below, and the caller never
            // sees it.
            p_message.writeTo(result);
            String message = result.toString(UTF8);

            p_logger.flowMessage(p_description + message);
        }
        catch (Exception ex) {
            // The description is still logged so the flow trace keeps its entry; the exception
            // goes to this class's logger, not to p_logger.
            p_logger.flowMessage(p_description + "(COULD NOT LOG SOAPMESSAGE)");

            //---------------------------------------------------------------------
            // Not being able to represent the SOAPMessage as a String is not a
            // critical error. Do not add the exception to the stack trace of the
            // exception from where we are called.
            //---------------------------------------------------------------------
            s_logger.errorException(ex);
        }
    }

    /**
     * Created on the first call and reused afterwards; every Name built in this class goes through
     * this factory.
     */
    private static SOAPFactory getSoapFactory() throws SOAPException
    {
        if (s_soapFactory == null) {
            s_soapFactory = SOAPFactory.newInstance();
        }

        return s_soapFactory;
    }

    /**
     * The prefix is passed as null, so the Name has only a local name and a namespace URI.
     */
    static Name createName(String p_localyName, String p_namespace) throws SOAPException
    {
        return getSoapFactory().createName(p_localyName, null, p_namespace);
    }

    /**
     * Puts the local name in the SAAJ SOAP envelope namespace, the namespace used for every fault
     * code below.
     */
    static Name createSoapEnvelopeName(String p_localyName) throws SOAPException
    {
        return SOAPUtil.createName(p_localyName, SOAPConstants.URI_NS_SOAP_ENVELOPE);
    }

    /**
     * Each fault-code accessor follows this pattern: the first call builds the Name from the
     * matching IC4SoapConstants local name, and every later call returns the cached Name.
     */
    static Name fcVersionMismatch() throws SOAPException { 
        if (s_fcVersionMismatch == null) {
            s_fcVersionMismatch = createSoapEnvelopeName(IC4SoapConstants.FC_VERSION_MISMATCH);
        }

        return s_fcVersionMismatch;
    }

    static Name fcVersionMismatchNoNamespace() throws SOAPException
    {
        if (s_fcVersionMismatchNoNamespace == null) {
            s_fcVersionMismatchNoNamespace = createSoapEnvelopeName(IC4SoapConstants.FC_VERSION_MISMATCH_NO_NAMESPACE);
        }

        return s_fcVersionMismatchNoNamespace;
    }

    static Name fcMustUnderstand() throws SOAPException
    {
        if (s_fcMustUnderstand == null) {
            s_fcMustUnderstand = createSoapEnvelopeName(IC4SoapConstants.FC_MUST_UNDERSTAND);
        }

        return s_fcMustUnderstand;
    }

    public static Name fcClientBadContentType() throws SOAPException
    {
        if (s_fcClientBadContentType == null) {
            s_fcClientBadContentType = createSoapEnvelopeName(IC4SoapConstants.FC_CLIENT_BAD_CONTENT_TYPE);
        }

        return s_fcClientBadContentType;
    }

    public static Name fcClientHttpEncNotSupported() throws SOAPException
    {
        if (s_fcClientHttpEncNotSupported == null) {
            s_fcClientHttpEncNotSupported = createSoapEnvelopeName(IC4SoapConstants.FC_CLIENT_HTTP_ENC_NOT_SUPPORTED);
        }

        return s_fcClientHttpEncNotSupported;
    }

    public static Name fcClientHttpMissingAction() throws SOAPException
    {
        if (s_fcClientHttpMissingAction == null) {
            s_fcClientHttpMissingAction = createSoapEnvelopeName(IC4SoapConstants.FC_CLIENT_HTTP_MISSING_ACTION);
        }

        return s_fcClientHttpMissingAction;
    }

    public static Name fcClientHttpTransEncNotSupported() throws SOAPException
    {
        if (s_fcClientHttpTransEncNotSupported == null) {
            s_fcClientHttpTransEncNotSupported = createSoapEnvelopeName(IC4SoapConstants.FC_CLIENT_HTTP_TRANS_ENC_NOT_SUPPORTED);
        }

        return s_fcClientHttpTransEncNotSupported;
    }

    public static Name fcClientMimeHeaderNotSupported() throws SOAPException
    {
        if (s_fcClientMimeHeaderNotSupported == null) {
            s_fcClientMimeHeaderNotSupported = createSoapEnvelopeName(IC4SoapConstants.FC_CLIENT_MIME_HEADER_NOT_SUPPORTED);
        }

        return s_fcClientMimeHeaderNotSupported;
    }

    public static Name fcClientMissingContentType() throws SOAPException
    {
        if (s_fcClientMissingContentType == null) {
            s_fcClientMissingContentType = createSoapEnvelopeName(IC4SoapConstants.FC_CLIENT_MISSING_CONTENT_TYPE);
        }

        return s_fcClientMissingContentType;
    }

    static Name fcServerBde() throws SOAPException
    {
        if (s_fcServerBde == null) {
            s_fcServerBde = createSoapEnvelopeName(IC4SoapConstants.FC_SERVER_BDE);
        }

        return s_fcServerBde;
    }

    public static Name fcServerParsing() throws SOAPException
    {
        if (s_fcServerParsing == null) {
            s_fcServerParsing = createSoapEnvelopeName(IC4SoapConstants.FC_SERVER_PARSING);
        }

        return s_fcServerParsing;
    }

    public static Name fcServerUnknown() throws SOAPException
    {
        if (s_fcServerUnknown == null) {
            s_fcServerUnknown = createSoapEnvelopeName(IC4SoapConstants.FC_SERVER_UNKNOWN);
        }

        return s_fcServerUnknown;
    }

    /**
     * Same lazy pattern as getSoapFactory; both createSoapMessage overloads use this factory.
     */
    private static MessageFactory getMessageFactory() throws SOAPException
    {
        if (s_messageFactory == null) {
            s_messageFactory = MessageFactory.newInstance();
        }

        return s_messageFactory;
    }

    public static SOAPMessage createSoapMessage() throws SOAPException
    {
        return getMessageFactory().createMessage();
    }

    /**
     * Create a new SOAPMessage object from an InputStream and a MimeHeaders object.
     * @param p_mimeHeaders - if the SOAPMessage is part of a MIME multipart message, this contain the headers that go with
     * the SOAPMessage. Can be null if not using a MIME attachment
     * @param p_inputStream - the bytes for the SOAPMessage to be created. Can be null if p_mimeHeaders is null
     * @return the created SOAPMessage
     */
    public static SOAPMessage createSoapMessage(MimeHeaders p_mimeHeaders, InputStream p_inputStream) throws SOAPException, IOException
    {
        s_logger.flowEntry("SOAP-Util: Enter SOAPServlet::createSOAPMessage");

        // Both arguments must be non-null for parsing. If either is null the other is ignored and
        // an empty message is returned, so headers with a null stream give a blank message rather
        // than an error.
        if (p_mimeHeaders != null && p_inputStream != null) {
            return getMessageFactory().createMessage(p_mimeHeaders, p_inputStream);
        }
        else {
            return createSoapMessage();
        }
    }

	/**
	 * Body variant: the fault keeps its detail and the stack trace is added through
	 * addStackTraceToDetails. The non-body variants below remove the detail and use
	 * addStackTraceToFault instead. The original message is attached only when it is given.
	 */
	static FaultException newBodyProcessFaultException(Name p_faultCode, String p_message, Throwable p_throwable, SOAPMessage p_originalMessage) throws SOAPException
    {
        FaultException ret = newFaultException(p_faultCode, p_message, p_throwable);
        ret.addStackTraceToDetails(p_throwable);
        if (p_originalMessage != null) {
        	ret.addToFault(p_originalMessage);
        }
		return ret;
	}

    /**
     * Construct a non-Body related FaultException which handles a stack trace
     * @param p_faultCode the faultCode that should be returned in the SOAP Fault.
     * @param p_message the faultString message.
     * @param p_throwable the Throwable that occured that triggered this FaultException.
     */
    public static FaultException newNonBodyFaultException(Name p_faultCode, String p_message, Throwable p_throwable)
        throws SOAPException
    {
        // Non-body variant: the detail is removed first, and the stack trace is then added to the
        // fault rather than to a detail element.
        FaultException faultException = newFaultException(p_faultCode, p_message, p_throwable);
        faultException.removeDetail();
        faultException.addStackTraceToFault(p_throwable);
        return faultException;
    }

    /**
     * Same as the three-argument overload, except that the original message is also attached when
     * it is non-null.
     */
    static FaultException newNonBodyFaultException(Name p_faultCode, String p_message, Throwable throwable, SOAPMessage originalMessage)
        throws SOAPException
    {
        FaultException faultException = newFaultException(p_faultCode, p_message, throwable);
        faultException.removeDetail();
        faultException.addStackTraceToFault(throwable);

        if (originalMessage != null) {
        	faultException.addToFault(originalMessage);
        }

        return faultException;
    }

    /**
     * Construct a non-Body related FaultException which does not handle stack traces
     * @param p_faultCode the faultCode that should be returned in the SOAP Fault.
     * @param p_message the faultString message.
     */
    public static FaultException newFaultException(Name p_faultCode, String p_message)
        throws SOAPException
    {
        // The message is used exactly as given, with no throwable to expand, and the same
        // IC4SoapConstants.ACTOR argument as the private overload.
        FaultException faultException = new FaultException(p_faultCode, p_message, IC4SoapConstants.ACTOR);

        //---------------------------------------------------------------------
        // Get rid of the stackTrace detail
        //---------------------------------------------------------------------
        faultException.removeDetail();
        return faultException;
    }

    /**
     * This method is ok for exceptions from the SOAPLayer. For Web Services use the other methods
     * which make it clear what type of error is reported.
     */
    private static FaultException newFaultException(Name p_faultCode, String p_message, Throwable p_throwable)
        throws SOAPException
    {
        // A null message is replaced by the throwable's toString(), which is the class name plus
        // its message.
        if (p_message == null) {
        	p_message = p_throwable.toString();
        }
        final String description;
        // Example: the message "while parsing request" with an IOException whose message is
        // "Stream closed" gives "java.io.IOException while parsing request: Stream closed". Any
        // other message, such as "Bad input", is used unchanged. A null getMessage() appears as
        // the text null.
        if (p_message.startsWith("while")) {
            description = p_throwable.getClass().getName() + ' ' + p_message + ": " + p_throwable.getMessage();
        }
        else {
            description = p_message;
        }

        return new FaultException(p_faultCode, description, IC4SoapConstants.ACTOR);
    }

    /**
     * Tag Names are cached like the fault codes but take their namespace from IC4SoapConstants:
     * the stack-trace and overridden-message tags use URI_NS_C4SOAP.
     */
    public static Name getStackTraceTag() throws SOAPException
    {
        if (s_stackTraceTag == null) {
            s_stackTraceTag = getSoapFactory().createName(IC4SoapConstants.TAG_STACK_TRACE, null, IC4SoapConstants.URI_NS_C4SOAP);
        }
        return s_stackTraceTag;
    }

    public static Name getOverridenMessageTag() throws SOAPException
    {
        if (s_overridenMessageTag == null) {
            s_overridenMessageTag = getSoapFactory().createName(IC4SoapConstants.TAG_OVERRIDDEN_MESSAGE, null, IC4SoapConstants.URI_NS_C4SOAP);
        }
        return s_overridenMessageTag;
    }

    static Name getMisunderstoodTag() throws SOAPException
    {
        if (s_misunderstoodTag == null) {
            // Unlike the two tags above, this tag lives in IC4SoapConstants.URI_NS_SOAP_FAULTS.
            s_misunderstoodTag = getSoapFactory().createName(IC4SoapConstants.TAG_MISUNDERSTOOD, null, IC4SoapConstants.URI_NS_SOAP_FAULTS);
        }
        return s_misunderstoodTag;
    }

    static Name getQnameName() throws SOAPException
    {
        if (s_qnameName == null) {
            // Both prefix and namespace are null, so this Name is an unqualified attribute name.
            s_qnameName = getSoapFactory().createName(IC4SoapConstants.ATT_QNAME, null, null);
        }
        return s_qnameName;
    }

    /**
     * getChildElements can also return non-element nodes such as text; the wrapper skips them so
     * callers see only SOAPElement children.
     */
    static Iterator getChildSOAPElements(SOAPElement p_element)
    {
        Iterator iterator = p_element.getChildElements();
        return new SOAPElementIterator(iterator);
    }

    /**
     * A look-ahead iterator. The next SOAPElement is fetched in the constructor and after each
     * next(), so hasNext only has to test m_next for null.
     */
    private static class SOAPElementIterator implements Iterator
    {
        private final Iterator       m_iterator;
        private SOAPElement m_next;

        SOAPElementIterator(Iterator p_iterator)
        {
            m_iterator = p_iterator;
            m_next = SOAPUtil.nextSOAPElement(p_iterator);
        }

        public void remove()
        {
            // Delegating remove would act on the element already fetched ahead, not on the one
            // last returned.
            throw new UnsupportedOperationException("remove() method not supported");
        }

        public Object next()
        {
            // Once the elements run out, m_next is null, and next() returns null rather than
            // throwing NoSuchElementException.
            SOAPElement ret = m_next;
            m_next = SOAPUtil.nextSOAPElement(m_iterator);
            return ret;
        }

        public boolean hasNext()
        {
            if (m_next != null) {
                return true;
            }
            else {
                return false;
            }
        }
    }

    /**
     * Advances the iterator and discards items until it finds a SOAPElement; it returns null when
     * none remain, which ends the wrapper.
     */
    private static SOAPElement nextSOAPElement(Iterator iterator)
    {
        while (iterator.hasNext()) {
            Object next = iterator.next();
            if (next instanceof SOAPElement) {
                return (SOAPElement) next;
            }
        }

        return null;
    }
}
