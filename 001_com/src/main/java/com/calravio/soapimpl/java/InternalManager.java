package com.calravio.soapimpl.java;

import com.garrarix.b3.dom.Element;
import com.garrarix.b3.dom.Node;
import com.garrarix.b3impl.connection.BusTimeOutException;
import com.valmeren.bdf.BusApplicationException;
import com.valmeren.bdf.BusinessDocumentManager;
import com.valmeren.co.BusinessElement;
import com.valmeren.co.DataSet;
import com.valmeren.co.Tuple;
import com.valmeren.co.dom.BaanDLLCallImpl;
import com.valmeren.exception.BusException;
import com.calravio.soap.java.IC4SoapConstants;
import com.calravio.soap.java.ManagerException;

public class InternalManager extends BusinessDocumentManager {

	private static final String TAG_RESULT = "Result";

	private static final String TAG_RESPONSE = "Response";

	InternalManager() throws BusException {
		super();
	}

	/**
	 * Executes the given BDE method in the backend DLL and returns its response.
	 * 
	 * @param dll
	 *            the backend DLL.
	 * @param method
	 *            the BDE method to call.
	 * @param bdeMessage
	 *            the input element passed to the method.
	 * @return the <code>&lt;Method&gt;Response</code> element of the reply.
	 * @throws ManagerException
	 *             if the call fails or the reply is incomplete.
	 * @throws ReplyException
	 *             if the reply contains a non-empty <code>Result</code> element.
	 */
	Element doBdeCall(final String dll, final String method, Element bdeMessage) throws ManagerException, ReplyException {
		// Builds one input parameter and two outputs, "<method>Response" and "Result". For method
		// "Create" the outputs are "CreateResponse" and "Result".
		final BaanDLLCallImpl baanDllCall = new BaanDLLCallImpl();
		baanDllCall.setDLL(dll);
		baanDllCall.setMethod(method, null, "data");
		baanDllCall.addParameterOWDOMElement(bdeMessage, "in", null, "elements", null);
		baanDllCall.addParameter(method + TAG_RESPONSE, "out", null, "elements", null, null);
		baanDllCall.addParameter(TAG_RESULT, "out", null, "elements", null, null);
		DataSet reply = null;

		try {
			reply = retrieveData(baanDllCall);
		} catch (BusApplicationException e) {
			// Every failure of the backend call is marked body-related, unlike the session
			// failures in GenericManager.
			throw new ManagerException(IC4SoapConstants.FC_SERVER_UNKNOWN, e, true);
		} catch (BusTimeOutException e) {
			throw new ManagerException(IC4SoapConstants.FC_SERVER_TIMEOUT, e, true);
		} catch (BusException e) {
			throw new ManagerException(IC4SoapConstants.FC_SERVER_UNKNOWN, e, true);
		}

		if (reply == null) {
			throw new ManagerException(IC4SoapConstants.FC_SERVER_BAD_RESPONSE, "No reply dataset received from backend",
					true);
		}

		// Only the first tuple of the reply is read.
		Tuple tuple = reply.getFirstTuple();
		if (tuple == null) {
			throw new ManagerException(IC4SoapConstants.FC_SERVER_BAD_RESPONSE, "No 'tuple' found in reply dataset", true);
		}
		BusinessElement oldParent = tuple.getOriginal();
		if (oldParent == null) {
			throw new ManagerException(IC4SoapConstants.FC_SERVER_BAD_RESPONSE,
					"No 'old' element found in tuple in reply dataset", true);
		}

		// The response tag is built from the returned element's tag, not from the method argument.
		// A parent "Create" is matched to "CreateResponse".
		String methodName = oldParent.getTagName();
		BusinessElement oldChild = (BusinessElement) oldParent.getFirstChild();
		BusinessElement ret = null;
		// All children are scanned. A non-empty Result throws at once, even after a Response was
		// seen, and an empty Result is ignored. If several Response elements appear, the last one
		// is kept.
		for (; oldChild != null; oldChild = nextSibling(oldChild)) {
			String tag = oldChild.getTagName();
			if (tag.equals(TAG_RESULT) && oldChild.hasChildNodes()) {
				// this is a negative reply
				throw new ReplyException(oldChild);
			}
			if (tag.equals(methodName + TAG_RESPONSE)) { // this is a positive reply
				ret = oldChild;
			}
		}
		if (ret != null) {
			return ret;
		}
		// The reply does not contain a <Method>Response or <Result> tag
		throw new ManagerException(IC4SoapConstants.FC_SERVER_BAD_RESPONSE,
				"No BDE Response or BDE Reply present in Reply busdoc", true);
	}

	/**
	 * Skips non-element nodes such as text and returns null past the last sibling.
	 */
	private BusinessElement nextSibling(BusinessElement e) {
		Node siblingCandidate = e;
		do {
			siblingCandidate = siblingCandidate.getNextSibling();
			if (siblingCandidate instanceof BusinessElement) {
				return (BusinessElement) siblingCandidate;
			}
		} while (siblingCandidate != null);
		return null;
	}
}
