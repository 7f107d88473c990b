package com.valmeren.bdf;

import com.garrarix.b3impl.boi1.IBusinessElementAdapter;
import com.garrarix.b3impl.connection.BusTimeOutException;
import com.garrarix.owimpl.fw.ccf.AdapterClientContext;
import com.garrarix.owimpl.fw.ccf.OWConfigurationException;
import com.garrarix.owimpl.fw.log.ILogger;
import com.garrarix.owimpl.fw.log.LogEvent;
import com.garrarix.owimpl.fw.log.LoggerFactory;
import com.valmeren.co.BusDoc;
import com.valmeren.co.BusDocFactory;
import com.valmeren.co.BusinessElement;
import com.valmeren.co.CommunicationObject;
import com.valmeren.co.Constructor;
import com.valmeren.co.Cursor;
import com.valmeren.co.DataSet;
import com.valmeren.co.MetaData;
import com.valmeren.co.Query;
import com.valmeren.co.Tuple;
import com.valmeren.exception.BusException;
import com.valmeren.services.guid.Guid;
import com.valmeren.services.runtime.Registry;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

public class Iterator
{
	private static final ILogger s_logger = LoggerFactory.createLogger(
			"com.valmeren.bdf", "Iterator");
	private static final ILogger s_innerSetLogger = LoggerFactory
			.createLogger("com.valmeren.bdf.Iterator", "Set");

	private Set currentSet = null;

	private MetaData metadata = null;
	private static int initialBufferSize;
	private int nextSize = initialBufferSize;

	private SetBuffer setBuffer = null;
	private FetchThread fetchThread = null;

	/**
	 * Class initialization runs before any instance field initializer, so nextSize starts from the
	 * configured size, or 250 when the configuration cannot supply one.
	 */
	static
	{
		int value;
		try
		{
			value = AdapterClientContext.getCurrent().getIteratorSize();
		} catch (OWConfigurationException e)
		{
			value = 250; // Default size
		}
		initialBufferSize = value;
	}

	public Iterator(Query query, BusinessDocumentManager manager,
			Class elementType) {
		initialize(query, manager, elementType, null);
	}

	public Iterator(Query query, BusinessDocumentManager manager,
			Class elementType, String typeName) {
		initialize(query, manager, elementType, typeName);
	}
	
	/**
	 * QueryIterators will always eat Business elements, so the elementType is
	 * taken out this constructor
	 * 
	 * @param query
	 * @param manager
	 */
	public Iterator(Query query, BusinessDocumentManager manager) {
		initialize(query, manager, BusinessElement.class, null);
	}

	private void initialize(Query query, BusinessDocumentManager manager,
			Class elementType, String typeName) {

		if (query == null) {
			throw new NullPointerException(
					"Query cannot be null in an Iterator");
		}

		if (manager == null) {
			throw new NullPointerException(
					"Manager cannot be null in an Iterator");
		}

		if (manager.getConnection() == null) {
			throw new NullPointerException(
					"Manager must be initialized, connection may not be null");
		}

		// The buffer must exist before FetchThread is built, because its constructor starts the
		// thread, whose run() puts sets into owner.setBuffer straight away.
		setBuffer = new SetBuffer();
		fetchThread = new FetchThread(this, query, manager, elementType,
				typeName);

	}

	public synchronized BusinessElement nextElement() throws BusException,
			NoSuchElementException
	{
		if (currentSet == null) {
			currentSet = setBuffer.getBufferedSet();
		}

		BusinessElement element = currentSet.getNextBusinessElement();

		if (element == null && currentSet.isLastSet) {
			throw new NoSuchElementException("No More Elements available");
		}

		// Sets in which no tuple passed the filter are skipped until an element or the last set is
		// reached.
		while (element == null && !currentSet.isLastSet) {
			currentSet = setBuffer.getBufferedSet();
			element = currentSet.getNextBusinessElement();
		}

		if (element == null) {
			throw new NoSuchElementException("No More Elements available");
		}

		return element;
	}

	public boolean hasMoreElements() throws BusTimeOutException, BusException {
		if (currentSet == null) {
			currentSet = setBuffer.getBufferedSet();
		}

		// Advances past sets without a matching tuple but consumes no element; blocks while the
		// next set is fetched.
		while (currentSet.tuple == null) {
			if (currentSet.isLastSet) {
				return false;
			}

			currentSet = setBuffer.getBufferedSet();
		}

		return true;
	}

	public MetaData getMetaData() throws BusException {
		if (currentSet == null) {
			// Waiting for the first set is what makes metadata available, since the fetch thread
			// assigns it before handing that set over.
			currentSet = setBuffer.getBufferedSet();
		}

		return metadata;
	}

	/**
	 * Non-positive hints are ignored. The size is read when each request is built, so a fetch
	 * already under way keeps its old size.
	 */
	public synchronized void hintNextBufferSize(int sz) {
		if (sz <= 0)
			return;
		this.nextSize = sz;
	}

	public Iterator() {
	}

	/**
	 * This now represents a DataSet only the dataset. Only the dataset is in
	 * this busdoc ( single o/p queries).
	 */
	private class Set {
		private BusDoc busDoc;

		private DataSet ds;

		public Tuple tuple;

		// filters
		private Class m_elementType = null;
		private String m_typeName = null;

		public boolean isLastSet = false;
		BusApplicationException exception;

		synchronized BusinessElement getNextBusinessElement()
				throws BusException {
			// A set built from a reply with errors rethrows the same exception on every call.
			if (exception != null) {
				throw exception;
			}

			if (tuple == null) {
				return null;
			}

			BusinessElement result = tuple.getOriginal();

			if (result == null) {
				throw new BusApplicationException(
						"Backend sent invalid dataset");
			}

			setNextTuple();

			return result;
		}

		public MetaData getMetaData() {
			if (ds != null) {
				return ds.getMetaData();
			}
			return null;
		}

		private void setNextTuple() {
			BusinessElement original = null;
			Tuple nxt;

			if (tuple == null) {
				nxt = ds.getFirstTuple();
			} else {
				// The successor is read before the current tuple is removed, so the place in the
				// chain is kept.
				nxt = tuple.getNextTuple();
				ds.removeTuple(tuple);
			} // end if

			// The update reads the successor before removing the skipped tuple from the dataset,
			// so the chain is still walked; every non-matching tuple is removed as it is passed.
			for (; nxt != null; tuple = nxt, nxt = nxt.getNextTuple(), ds
					.removeTuple(tuple)) {
				original = nxt.getOriginal();

				if (original == null) {
					continue;
				}

				// A tuple matches when its element is of the requested class and, if a type name
				// is given, has that type; an adapter matches on its business object class alone.
				// m_elementType must be non-null here.
				if (m_elementType.isAssignableFrom(original.getClass())) {
					if (m_typeName == null
							|| m_typeName.equals(original.type())) {
						break;
					}
					continue; // next element
				}
				if (original instanceof IBusinessElementAdapter) {
					Class cls = ((IBusinessElementAdapter) original)
							.getBusinessObjectClass();

					if (m_elementType.isAssignableFrom(cls)) {
						break;
					}
				}
			}

			// Null here means no matching tuple is left in this set.
			tuple = nxt;
		}

		/**
		 * This parses the BusDoc store the dataset in the set object
		 * 
		 * @param reply
		 * @param elementType
		 *            Class; if the element being retrieved is of
		 *            BusinessElement this will be filtered
		 * @param typeName
		 *            String if the element name; this value will be used for
		 *            filtering
		 * @return Cursor if the Cursor is null; we have retrieved the last set
		 *         false if there are still more rows
		 */
		public synchronized Cursor setReplyBusdoc(BusDoc reply,
				Class elementType, String typeName) {
			Cursor result = null;
			// filter
			m_elementType = elementType;
			m_typeName = typeName;
			// save the original busdoc
			busDoc = reply;
			// parse to DataSet
			if (busDoc.hasErrors()) {
				// there are errors
				Enumeration errors = busDoc.getErrors();
				// Backend errors become the set's exception instead of being thrown here; parsing
				// still goes on and fetchSet throws it afterwards.
				exception = new BusApplicationException(
						"Errors in busdoc\n");

				Vector errosVec = new Vector();
				while (errors.hasMoreElements()) {
					errosVec.addElement(errors.nextElement());
				}
				exception.setErrors(errosVec);
				s_innerSetLogger
						.message("The backend signaled an error. The following exception is available");
				s_innerSetLogger.errorException(exception);
			}

			// Parse to dataset
			CommunicationObject co = reply.getFirstCO();
			if (co instanceof DataSet) {
				ds = (DataSet) co;
				// get the request
				Constructor request = ds.getRequest();
				if (request != null && request instanceof Query) {
					// get the cursor to find out if this is the last dataset
					result = ((Query) request).getCursor();
					// A missing cursor or one without an id marks the final set; the fetch thread
					// stops after it.
					if (result == null) {
						isLastSet = true;
					} else {
						if (result.getId() == null) {
							isLastSet = true;
						} // end if
					} // end if
						// retrieve the first tuple; filter on element type and
						// name
					setNextTuple();
				} else {
					exception = new BusApplicationException(
							"Returned request did not contain query");
				} // end if
			} // end if
			return result;
		}

	}
	
	// end private class Set
	/** the thread which retrieves the sets buffering is done here */
	public static class FetchThread extends Thread {

		private Query m_query = null;
		private BusinessDocumentManager m_manager = null;
		private BusDocFactory m_factory = null;
		private Cursor m_nextCursor = null;
		private final Iterator owner;
		private Class m_elementType = null;
		private String m_typeName = null;
		// registry stuff guid is used to register the manager to the registry
		private Guid m_guid = null;

		/**
		 * @param query
		 *            Query
		 * @param manager
		 *            BusinessDocumentManager
		 */
		public FetchThread(Iterator owner, Query query,
				BusinessDocumentManager manager, Class elementType,
				String typeName) {
			this.owner = owner;

			setName("Fetch");
			// the Query
			m_query = query;

			m_manager = manager;
			m_manager.registerFetchThread(this);
			m_factory = manager.getFactory();

			// save the filters
			m_elementType = elementType;
			m_typeName = typeName;

			// and start
			start();
		}

		public void run() {
			try {
				while (true) {
					Set set = fetchSet();
					// Blocks until the consumer has taken the previous set, so the thread runs at
					// most one set ahead.
					owner.setBuffer.putBufferedSet(set);

					if (set.isLastSet) {
						break;
					}
				}

				m_manager.unregisterFetchThread(this);
			}

			catch (BusException e) {
				// Passes the failure to the consumer, whose next getBufferedSet throws it; no more
				// sets are fetched.
				owner.setBuffer.putBusException(e);
				m_manager.unregisterFetchThread(this);
			}
		}

		/**
		 * Makes a busdoc create the query tell the manager to send it the first
		 * 
		 * @return Set + the cursor
		 */
		private Set fetchSet() throws BusException {
			BusDoc resultBusdoc = null;
			Cursor resultCursor = null;
			BusDoc busdoc = m_factory.createBusDoc();
			busdoc.setContentInfo(m_manager.getContentInfo());

			// createQuery cursor
			resultCursor = m_query.getCursor();
			if (resultCursor == null) {
				resultCursor = m_query.createCursor();
			}
			// set the fetch size; how many rows do we want
			resultCursor.setNumberOfRows(owner.nextSize);

			// are we retrieving the first set or just wants a buffered
			// set
			if (m_nextCursor != null) {
				// it is a buffer fetch set all parts of the cursor
				if (m_nextCursor.getPosition() > 0) {
					resultCursor.setPosition(m_nextCursor.getPosition());
				}
				// the id
				if (m_nextCursor.getId() != null) {
					resultCursor.setId(m_nextCursor.getId());
				}
				// the SQL parameters values
				if (m_nextCursor.getParameterIndex() != null
						) {
					resultCursor.setParameterIndex(m_nextCursor
							.getParameterIndex());
				}
			}

			// Metadata is requested only when the manager asks for it and only until it has been
			// received once.
			if (m_manager.metaData && owner.metadata == null) {
				m_query.enableMetaData(true);
			} else {
				m_query.enableMetaData(false);
			}

			// add query to busdoc
			busdoc.addCO(m_query);
			// Get GUID
			m_guid = busdoc.getHeader().getCorrelationId();

			// send the busdoc
			LogEvent log = LoggerFactory.createLogEvent(m_guid);
			log.storeMessage("Iterator.fetchSet(), create busdoc (BaanSQL) fetch size = "
					+ owner.nextSize);
			// The manager is registered under the busdoc correlation id only for the wait; finally
			// removes it whether the send succeeds or fails.
			Registry.registerManager(m_guid, null, null, m_manager);
			try {
				resultBusdoc = m_manager.sendAndWaitForAnswer(busdoc);
			} catch (BusException e) {
				LoggerFactory.removeLogEvent(log);
				throw e;
			} finally {
				Registry.unRegisterManager(m_guid, null, null);
			}

			// the versions of the request and reply protocols must be equal
			if (busdoc.getVersion() != resultBusdoc.getVersion()) {
				log.storeMessage("BusDoc protocol versions are not equal. request ver.= "
								+ busdoc.getVersion()
								+ ", reply ver.= "
								+ resultBusdoc.getVersion());
				s_logger.errorEvent(log);
				LoggerFactory.removeLogEvent(log);
				throw new BusException(
						"BusDoc protocol versions are not equal. request ver.= "
								+ busdoc.getVersion() + ", reply ver.= "
								+ resultBusdoc.getVersion());
			}

			s_logger.message("BusDoc Protocols are equal version = "
					+ busdoc.getVersion());
			LoggerFactory.removeLogEvent(log);

			// parse the result
			Set set = owner.new Set();
			m_nextCursor = set.setReplyBusdoc(resultBusdoc, m_elementType,
					m_typeName);
			// Save the metadata
			if (m_manager.metaData && owner.metadata == null) {
				// Metadata is stored before the set is returned and handed to the buffer, so a
				// consumer that has received the first set through getBufferedSet sees it.
				owner.metadata = set.getMetaData();
			}

			// there are errors retrieving
			if (set.exception != null) {
				throw set.exception;
			}
			return set;

		}

		/**
		 * Call to explicitly close down this fetcher thread.
		 * 
		 */
		public void stopAndClear() {
			m_manager.unregisterFetchThread(this);
			m_nextCursor = null;
			Registry.unRegisterManager(m_guid, null, null);
			stop();
		}
	}

	// end class FetchThread

	/** the buffer for storing the recently fetched data objects */

	private class SetBuffer {
		private Set m_bufferedSet = null;
		private boolean m_setUpdated = false;
		private BusException m_lastBusException = null;

		/**
		 * Single-slot handoff: m_setUpdated is true while the slot holds a set or exception not
		 * yet taken. An exception, once stored, is never cleared, so this and every later call
		 * throw it without waiting.
		 */
		synchronized Set getBufferedSet() throws BusException {
			while (!m_setUpdated && m_lastBusException == null) {
				try {
					wait();
				} catch (InterruptedException e) {
					// The interrupt flag is restored and the wait is reported as a BusException.
					Thread.currentThread().interrupt();
					throw new BusException("Interrupted while waiting for the next set");
				}
			}

			// Emptying the slot and notifying lets the fetch thread put the next set.
			m_setUpdated = false;
			notify();

			if (m_lastBusException == null) {
				return m_bufferedSet;
			}

			throw m_lastBusException;
		}

		synchronized void putBufferedSet(Set set) {
			while (m_setUpdated) {
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}

			m_bufferedSet = set;
			m_setUpdated = true;
			notify();
		}

		synchronized void putBusException(BusException exception) {
			while (m_setUpdated) {
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}

			m_lastBusException = exception;
			m_setUpdated = true;
			notify();
		}
	}
}
