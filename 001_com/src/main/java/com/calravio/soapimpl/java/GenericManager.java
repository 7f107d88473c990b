package com.calravio.soapimpl.java;

import com.garrarix.b3impl.connection.BusTimeOutException;
import com.valmeren.bdf.BusinessDocumentManager;
import com.valmeren.exception.BusException;
import com.valmeren.services.directory.DirectoryException;
import com.calravio.soap.java.IC4SoapConstants;
import com.calravio.soap.java.ManagerException;

/**
 * Encapsulates the use of an InternalManager instance and the associated license usage.
 */
class GenericManager {

	InternalManager m_impl;

	License m_license;

	/**
	 * Constructor.
	 * 
	 * @param license
	 *            a <code>License</code> structure.
	 */
	GenericManager(License license) throws ManagerException {
		try {
			m_license = license;
			m_impl = new InternalManager();
		} catch (BusException e) {
			// Failures while opening the backend session are session faults and are marked as not
			// body-related.
			throw new ManagerException(IC4SoapConstants.FC_SERVER_SESSION, e, false);
		}
	}

	/**
	 * Initialize the backend BDE at a given session.
	 */
	void initialize(final String bde) throws ManagerException {
		try {
			m_impl.initialize(bde);
		} catch (DirectoryException e) {
			// A directory lookup failure becomes a configuration fault. Other bus failures become
			// session faults.
			throw new ManagerException(IC4SoapConstants.FC_SERVER_CONFIGURATION, e, false);
		} catch (BusException e) {
			throw new ManagerException(IC4SoapConstants.FC_SERVER_SESSION, e, false);
		}
	}

	/**
	 * Sets the timeout of this session.
	 * 
	 * @param millisec
	 *            requested timeout.
	 */
	public void setTimeOut(long millisec) {
		m_impl.setTimeOut(millisec);
	}

	/**
	 * Gets the timeout of this session.
	 * 
	 * @return the timeout of this session.
	 */
	public long getTimeOut() {
		return m_impl.getTimeOut();
	}

	public void ping() throws ManagerException {
		try {
			m_impl.ping();
		} catch (BusTimeOutException e) {
			throw new ManagerException(IC4SoapConstants.FC_SERVER_TIMEOUT, e, false);
		} catch (BusException e) {
			throw new ManagerException(IC4SoapConstants.FC_SERVER_SESSION, e, false);
		}
	}

	/**
	 * Closes the open session.
	 */
	public void close() throws ManagerException {
		try {
			m_impl.close();
		} catch (BusException e) {
			throw new ManagerException(IC4SoapConstants.FC_SERVER_SESSION, e, false);
		}
	}

	BusinessDocumentManager getImpl() {
		return m_impl;
	}

}
