package com.calravio.soapimpl.java;

import com.garrarix.b3.dom.Element;

/**
 * Utility class to transport the reply a <code>BDERequest</code> might get.
 */
public class ReplyException extends Exception {
	/** The reply element received from the backend. */
	private Element m_reply = null;

	/**
	 * Constructor.
	 * 
	 * @param backEndReply
	 *            the reply element received from the backend.
	 */
	ReplyException(Element backEndReply) {
		// Holds the non-empty Result element that doBdeCall treats as a negative reply.
		m_reply = backEndReply;
	}

	/**
	 * @return the OW <code>Element</code> with information about the reply.
	 */
	Element getReply() {
		return m_reply;
	}
}
