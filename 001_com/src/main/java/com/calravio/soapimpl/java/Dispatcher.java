/*
 * Checks that an incoming request is SOAP 1.1, rejects it with a MustUnderstand fault if any
 * header element is marked mustUnderstand, and then runs it through a fresh BDE manager obtained
 * from the factory for the named bde. The manager's reply is returned, or it is thrown as a
 * FaultException when its body holds a fault. A ManagerException becomes a body or non-body fault,
 * depending on isBodyRelated. Any other throwable is wrapped into a generic server fault by
 * dispatch.
 */
package com.calravio.soapimpl.java;

import com.calravio.soap.java.FaultException;
import com.calravio.soap.java.IBdeManager;
import com.calravio.soap.java.IDispatcher;
import com.calravio.soap.java.ManagerException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

/**
 * An <code>IDispatcher</code> implementation.
 */
class Dispatcher implements IDispatcher {

	/**
	 * Supplies a new BDE manager on every dispatch call; the dispatcher never closes the factory
	 * itself.
	 */
	private final ManagerFactoryImpl m_managerFactory;

	Dispatcher(ManagerFactoryImpl managerFactory) {
		m_managerFactory = managerFactory;
	}

	public SOAPMessage dispatch(SOAPMessage soapMessage, final String bde) throws FaultException {
		try {
			return dispatchImpl(soapMessage, bde);
		} catch (FaultException e) {
			// Faults already built by dispatchImpl pass through unchanged, so they are not wrapped
			// a second time as server faults.
			throw e;
		} catch (ThreadDeath td) {
			// Lets a thread stop propagate instead of turning it into a SOAP fault.
			throw td;
		} catch (Throwable t) {
			try {
				throw SOAPUtil.newNonBodyFaultException(SOAPUtil
						.fcServerUnknown(), "while dispatching SOAP request", t);
			} catch (SOAPException e) {
				// If even the wrapping fault cannot be built, an unchecked exception is raised
				// that keeps the original throwable as its cause.
				throw new RuntimeException(SOAPException.class.getName() + " while trying to wrap a throwable in a " + FaultException.class.getName() + ": " + e.getMessage(), t);
			}
		}
	}

	private SOAPMessage dispatchImpl(SOAPMessage soapMessage, final String bde) throws FaultException, SOAPException {
		SOAPMessage reply = null;
		// Both checks run before any manager is created, so a wrong envelope or an unhandled
		// header never opens a BDE session.
		checkSoapVersion(soapMessage);
		processSoapHeaders(soapMessage);
		IBdeManager bdeManager;
		try {
			bdeManager = m_managerFactory.createBdeManager(bde);
			try {
				reply = bdeManager.execute(soapMessage);
			} finally {
				// The manager is closed even when execute throws; a ManagerException from close is
				// mapped by the catch below like one from execute.
				bdeManager.close();
			}
		} catch (ManagerException e) { // The BDE Manager has thrown this Exception
			// reply is still null here if execute threw, and is non-null only when execute
			// succeeded but close failed.
			Name faultCode = SOAPUtil.createSoapEnvelopeName(e.getFaultcode());
			if (e.isBodyRelated()) {
				throw SOAPUtil.newBodyProcessFaultException(faultCode, e.getMessage(), e, reply);				
			} else {
				throw SOAPUtil.newNonBodyFaultException(faultCode, e.getMessage(), e, reply);
			}
		}
		// check to see if the BdeManager returned a fault
		if (reply.getSOAPBody().hasFault()) {
			// The whole faulting reply travels inside the exception, so callers see backend faults
			// only as FaultException.
			throw new FaultException(reply);
		}
		return reply;
	}

	private void checkSoapVersion(SOAPMessage soapMessage) throws FaultException, SOAPException {
		String uri;
		try {
			uri = soapMessage.getSOAPPart().getEnvelope().getElementName().getURI();
		} catch (SOAPException e) { // this SAAJ refuses an envelope of another SOAP version while parsing it
			// A SOAPException that has a cause, such as a parse or I/O problem, is rethrown as it
			// is, and dispatch turns it into a server fault.
			if (e.getCause() != null) {
				throw e;
			}
			throw SOAPUtil.newFaultException(SOAPUtil.fcVersionMismatch(), e.getMessage());
		}
		if (uri == null) {
			// A missing namespace gets its own fault code, distinct from a wrong one.
			throw SOAPUtil.newFaultException(SOAPUtil.fcVersionMismatchNoNamespace(), "No namespace set for SOAP Envelope tag");
		}
		if (!uri.equals(SOAPConstants.URI_NS_SOAP_ENVELOPE)) {
			throw SOAPUtil.newFaultException(SOAPUtil.fcVersionMismatch(),
					"Wrong SOAP Envelope namespace. Only SOAP 1.1 is supported. Found: " + uri + ", expected: " + SOAPConstants.URI_NS_SOAP_ENVELOPE);
		}
	}

	private void processSoapHeaders(SOAPMessage soapMessage) throws FaultException, SOAPException {
		final List remainingHostHeaders = new ArrayList();
		SOAPHeader soapHeader = soapMessage.getSOAPHeader();
		if (soapHeader != null) { // gather the headers that must be understood
			for (Iterator i = soapHeader.examineAllHeaderElements(); i.hasNext();) {
				SOAPHeaderElement headerElement = (SOAPHeaderElement) i.next();
				// No header is processed by this dispatcher, so every mustUnderstand element
				// counts as not understood.
				if (headerElement.getMustUnderstand()) {
					remainingHostHeaders.add(headerElement);
				}
			}
		}

		int outstandingHostHeaders = remainingHostHeaders.size();
		if (outstandingHostHeaders > 0) { 
			// there are mandatory header elements we do not understand
			FaultException fe = SOAPUtil.newFaultException(SOAPUtil.fcMustUnderstand(), "Could not understand Header element(s)");

			// Generate an entry per unknown header.
			Name misunderstoodTag = SOAPUtil.getMisunderstoodTag();
			Name qnameName = SOAPUtil.getQnameName();
			for (Iterator i = remainingHostHeaders.iterator(); i.hasNext();) {
				SOAPHeaderElement h = (SOAPHeaderElement) i.next();
				Name hName = h.getElementName();
				// Add element to the issues list
				SOAPElement xmlMisunderstood = fe.addHeaderElement(misunderstoodTag);
				String prefix = xmlMisunderstood.getElementName().getPrefix();
				// For example, prefix env and a header named Foo in namespace U produce a
				// declaration envTarget=U and the qname value envTarget:Foo.
				String targetPrefix = prefix + "Target";
				xmlMisunderstood.addNamespaceDeclaration(targetPrefix, hName.getURI());
				xmlMisunderstood.addAttribute(qnameName, targetPrefix + ':' + hName.getLocalName());
			}
			throw fe;
		}
	}

	/**
	 * There is nothing to release, because each manager is closed within its own dispatch call.
	 */
	public void close() {
	}
}
