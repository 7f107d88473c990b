package com.calravio.soap.java;

import javax.xml.soap.SOAPMessage;

/**
 * A SOAP Message Manger to execute a BDE request.
 * 
 *@see ManagerFactory#createBdeManager(String,IUserSession)
 */
public interface IBdeManager {

	/**
	 * Execute a BDE Request.
	 * 
	 * @param p_soapMessage
	 *            The SOAP message representing the BDE Request.
	 * @return SOAPMessage the SOAP response representing the BDE response.
	 * @throws ManagerException
	 *             Thrown when an error occurred while servicing the Request.
	 */
	public SOAPMessage execute(SOAPMessage p_soapMessage)
			throws ManagerException;

	/**
	 * The unit of the timeout and the meaning of zero are left to the implementation.
	 */
	public void setTimeOut(long p_timeOut);

	public long getTimeOut();

	public void ping() throws ManagerException;

	/**
	 * Failures on close are reported as ManagerException, like execute and ping.
	 */
	public void close() throws ManagerException;
}
