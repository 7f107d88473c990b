package com.calravio.soap.java;

import javax.xml.soap.SOAPMessage;

/**
 * A SOAP Message Manger to dispatch a SOAP request. The Manager created by this
 * Manger Factory does not provide any security of any kind for the requested
 * message, it is up to the Application to determine is a Client is allowed to
 * make this request. The Application has the right implement whatever security
 * policy is appropriate for its implementation.
 */
public interface IDispatcher {

	/**
	 * Dispatch the SOAP request to the given BDE.
	 * 
	 * @param p_soapMessage
	 *            The SOAP message to dispatched.
	 * @return Returns the corresponding SOAP Response Message.
	 * @throws FaultException
	 *             Thrown when an error occurred while servicing the Request.
	 */
	public SOAPMessage dispatch(SOAPMessage p_soapMessage,
			String p_bde) throws FaultException;

	/**
	 * Unlike IBdeManager.close(), this declares no checked exception, so an implementation must
	 * deal with its own close failures.
	 */
	public void close();
}
