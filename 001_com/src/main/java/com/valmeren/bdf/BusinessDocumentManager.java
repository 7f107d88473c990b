package com.valmeren.bdf;

import com.garrarix.b3.boi1.BoiProgrammingRException;
import com.garrarix.b3.boi1.BusinessObject;
import com.garrarix.b3.boi1.IUserInfo;
import com.garrarix.b3impl.boi1.IBusinessElementAdapter;
import com.garrarix.b3impl.boi1.UserInfo;
import com.garrarix.b3impl.boi1.UserSession;
import com.garrarix.b3impl.connection.BusTimeOutException;
import com.garrarix.b3impl.connection.Connection;
import com.garrarix.b3impl.connection.ConnectionFactory;
import com.garrarix.owimpl.fw.ccf.AdapterClientConfiguration;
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
import com.valmeren.co.ContentInfoCo;
import com.valmeren.co.DataSet;
import com.valmeren.co.Tuple;
import com.valmeren.co.dom.BusDocFactoryImpl;
import com.valmeren.co.dom.BusinessElementImpl;
import com.valmeren.exception.BusException;
import com.valmeren.exception.ProgrammingRException;
import com.valmeren.services.directory.DirectoryException;
import com.valmeren.services.guid.Guid;
import com.valmeren.services.runtime.Registry;
import com.valmeren.xml.util.DOMWriter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps BusinessElements in memory and synchronizes them with, or retrieves data from, a backend connection.
 */
public class BusinessDocumentManager {

    private static final ILogger s_logger = LoggerFactory.createLogger("com.valmeren.bdf", "BusinessDocumentManager");

    /**
     * This class contains a static reference to the defaultusersessions..
     */
    private static DefaultUserSessionCache s_DefaultUserSessions = DefaultUserSessionCache.getInstance();

    protected BusDocFactory factory;
    /**
     * Default reply timeout in milliseconds: 60 * 1000 = 60000, one minute. The constructor
     * replaces it with the configured value, and setTimeOut() ignores negative values.
     */
    long timeout = 60 * 1000;
    TupleStore memory;
    /**
     * Reset to false by close().
     */
    boolean metaData = false;
    /**
     * Reset to 0 by close().
     */
    private int m_transactionScope = 0;
    private Vector m_warnings = new Vector();
    private UserInfo m_userinfo = null;
    private UserSession m_userSession = null;
    private Connection m_connection = null;
    /**
     * Passed to each Synchronization created by synchronize(). close() does not reset it.
     */
    private boolean unconditional = false; // Safety during synch switch
    private ContentInfoCo m_contentinfo = null;
    /**
     * Each fetch thread is stored as both key and value, so registering the same thread twice
     * keeps one entry.
     */
    protected Hashtable IteratorFetchThreads = new Hashtable();
    /**
     * Maps an interface Class to the implementation Class that create() instantiates.
     */
    protected Hashtable interfacesToImplementations = new Hashtable();
    /**
     * Maps a busdoc tag name to an interface Class. Keys are case sensitive.
     */
    protected Hashtable tagsToInterfaces = new Hashtable();

    /**
     * Sets the ContentInfo to use when synching. This license is added by default to all busdocs sent to the backend
     * To supply a different license, just overwrite the license.
     * 
     * @param p_contentInfo
     *            The new license to apply to the synch busdocs.
     */
    public void setContentInfo(ContentInfoCo p_contentInfo) {
        m_contentinfo = p_contentInfo;
        s_logger.message("Added ContentInfo (License) to Manager");
    }

    public ContentInfoCo getContentInfo() {
        return m_contentinfo;
    }

    /**
     * Sets the UserInfo to use during initialization of the manager. It is used when no UserSession was supplied
     * to the manager using addToUserSession().
     * 
     * @param p_userInfo
     *            The new UserInfo mapped to the specified connector/connection. The alternative is an UserSession,
     *            which can be set using addToUserSession()
     * @exception BusException
     *                The Manager is already initialized, you have to add the UserInfo to the Manager Before
     *                initializing it.
     */
    public void setUserInfo(IUserInfo p_userInfo) throws BusException {
        // Only allowed before initialize(). To change the user of an initialized manager, call
        // close(), set the user, then initialize again. The cast requires a UserInfo, so any other
        // IUserInfo implementation throws ClassCastException here.
        if (m_connection != null)
            throw new BusException("Manager already initialized, add userInfo to manager before initializing.");
        m_userinfo = (UserInfo) p_userInfo;
    }

    /**
     * Sets the unconditional synch flag. When set to a value of true synchronisation is performed unconditionaly.
     * 
     * @param p_unconditional
     *            boolean indicating state of synch.
     */
    public void setUnconditional(boolean p_unconditional) {
        unconditional = p_unconditional;
    }

    /**
     * Sets the transaction scope of the manager.
     * 
     * @param p_transactionScope
     *            The new transaction scope.
     */
    public void setTransactionScope(int p_transactionScope) {
        m_transactionScope = p_transactionScope;
    }

    int getTransactionScope() {
        return m_transactionScope;
    }

    public BusinessDocumentManager(String Host, String p_CompanyDataAreaName) throws BusException {
        throw new BusException("This constructor is not implemented/'supported' anymore");
    }

    /**
     * Constructs and reads the timeout and default backend from the global/overwritable OW AdapterClient
     * (NOT B3!!!) configuration. If the default backend is found, automatically an connection and
     * UserSession is created with this default backend,. Enabling you to directly start calling this
     * manager for related synchronize actions, without having to call any additional initialization methods.
     *
     * Note: the initialization of the default backend can fail, in that case you can simply call
     * {@link #initialize(String) initialize} and resolve this problem.
     */
    public BusinessDocumentManager() throws BusException {
        factory = new BusDocFactoryImpl();
        memory = new TupleStore();
        try {
            // Read all the preffered defaults from the Ow AdapterClient configuration (Not B3 !!!)
            AdapterClientConfiguration adapterConf = AdapterClientContext.getCurrent();
            // If the configuration cannot be read, the OWConfigurationException is only logged.
            // The manager is then built without a connection and keeps the 60000 ms default
            // timeout.
            setTimeOut(adapterConf.getTimeout());
            String defaultBackend = adapterConf.getDefaultBackend();

            // Check if there is an default backend available, if so initialize the default backend
            // and create a connection with this backend
            if ((defaultBackend != null) && (defaultBackend.length() != 0))
                try {
                    // A failure here aborts construction, with the cause's message kept in the new
                    // exception. A missing or empty default backend leaves the manager
                    // uninitialized, and initialize() must be called later.
                    initialize(defaultBackend);
                } catch (BusException e) {
                    throw new BusException(
                            "Error while initializing manager with default backend," + e.getMessage());
                }

        } catch (OWConfigurationException confEx) {
            s_logger.errorException(confEx);
        }
    }

    /**
     * This method adds a user session to the manager. The user session (or if not created an userinfo will be used for
     * connecting to the backend.
     *
     * @param p_userSession
     *            The usersession to be added to the manager.
     *
     * @exception BusException
     *                The Manager is already initialized, or this manager already has an usersession
     */
    public void addToUserSession(UserSession p_userSession) throws BusException {
        // A manager holds at most one UserSession until close() clears it.
        if (m_connection != null)
            throw new BusException(
                    "This Manager is initialized, close the Manager Before adding it to an UserSession.");
        else if (m_userSession == null) {
            m_userSession = p_userSession;
        } else {
            throw new BusException("This Manager is already in control of an UserSession");
        }
    }

    /**
     * Method to initialize the manager with an backend reference. Initialize will make a connection to the backend, or
     * reuse a currently open connection depending on the backend. If no UserInfo/UserSession was set, an default
     * UserSession is used or created for the currently logged on user using the backend reference. If the manager
     * is already initialized it is closed first, which resets any user information set in this manager by
     * {@link #setUserInfo(IUserInfo) setUserInfo} or {@link #addToUserSession(UserSession) addToUserSession}.
     *
     * @param p_Backend
     *            The backend reference to connect to.
     * @exception com.valmeren.services.directory.DirectoryException
     *                Could not get a connection, check backendreference.
     */
    public void initialize(String p_Backend) throws DirectoryException, BusException {
        // close() clears m_userinfo and m_userSession. Re-initializing an initialized manager
        // therefore drops any user set earlier.
        if (m_connection != null)
            this.close();

        Connection conn = null;
        ConnectionFactory connFact = ConnectionFactory.getInstance();

        // On this path only m_userSession is passed, and it may be null. m_userinfo is not used.
        if (connFact.isBackendReference(p_Backend)) { // Initialize with just the backendreference, probably a single
                                                      // user situation (user already logged of).
            conn = connFact.giveConnectionFromBackendReference(p_Backend, m_userSession); // BackendReference
        } else {
            // The default session is fetched only when neither a session nor a UserInfo was
            // supplied. A session always takes precedence over a UserInfo.
            if ((m_userSession == null) && (m_userinfo == null))
                m_userSession = s_DefaultUserSessions.getDefaultUserSession(p_Backend);

            if (m_userSession != null) {
                conn = connFact.giveConnection(p_Backend, m_userSession); // Get an connection with the supplied
                                                                          // usersession.
            } else {
                conn = connFact.giveConnection(p_Backend, m_userinfo); // Initialize with the supplied userinfo
            }
        }
        // Assigned only after a connection was obtained. If giveConnection throws, the manager
        // stays uninitialized, because close() already set m_connection to null.
        m_connection = conn;
    }

    /**
     * Send and receive message from connection. As long the backend exists use only this interface to send and receive
     * busdocs.
     *
     * @param p_outMessage
     *            The message to be send.
     * @return BusDoc The recieved message from the backend.
     * @exception BusTimeOutException
     *                Timed out waiting for reply.
     * @exception BusException
     *                Out of memory while sending or receiving data.
     */
    public BusDoc sendAndWaitForAnswer(BusDoc p_outMessage) throws BusTimeOutException, BusException {
        try {
            // The log event is looked up by the request's correlation id. retrieveData() creates
            // that event first, so these lines join its log.
            LogEvent logRequest = LoggerFactory.getLogEvent(p_outMessage.getHeader().getCorrelationId());
            logRequest.storeMessage("Connection trough BusComponentID '"
                    + m_connection.getServerComponentId() + "'");

            // Requires an initialized manager: m_connection is dereferenced here and above without
            // a null check.
            return m_connection.sendAndWaitForAnswer(p_outMessage, timeout);
        } catch (OutOfMemoryError p_outOfMemError) {
            // The OutOfMemoryError is replaced, and its own message is not carried over.
            throw new BusException("Out of memory sending/receiving data");
        }
    }

    public Connection getConnection() {
        return m_connection;
    }

    /**
     * This function Ping's the Runsite/busdoc server to check status. The result will be discarded.
     *
     * @exception BusTimeOutException
     *                Timed out waiting for reply.
     * @exception BusException
     *                Probably no connection was made.
     */
    public void ping() throws BusTimeOutException, BusException {
        if (m_connection == null)
            throw new BusException("Manager is not initialized yet.");
        // The reply is discarded. Only a timeout or a BusException reaches the caller.
        m_connection.sendControlMessage("ping", "", timeout);
    }

    /**
     * Give the instance id of the current connected backend Returns null is there is no current backend connected
     */
    public String getCurrentBackend() {
        return m_connection != null ? m_connection.getServerComponentId() : null;
    }

    /**
     * Adds the tuples describing the change from 'p_original' to 'p_current' to the memory of this manager.
     * If only 'p_current' is given an insertion is stored, if only 'p_original' is given a deletion is stored,
     * otherwise an update.
     *
     * @param p_original
     *            The BusinessElement to be replaced, can be null (case: insert businesselement.)
     * @param p_current
     *            The new BusinessElement, can be null (case: delete businesselement.)
     * @exception com.valmeren.exception.ProgrammingRException
     *                if an element is not introduced to this manager, both are null, or they are incompatible.
     */
    public void update(BusinessElement p_original, BusinessElement p_current)
            throws IllegalArgumentException, BoiProgrammingRException {
        Vector tupleVector = new Vector();

        // Check if the supplied business element are part of this implementation
        if (p_original != null && p_original.getManager() != this)
            throw new ProgrammingRException("p_oldValue must be introduce()d to this manager");
        if (p_current != null && p_current.getManager() != this)
            throw new ProgrammingRException("p_newValue must be introduce()d to this manager");

        // Check out of the different states of the object
        // And fill the tuplestore with the correct tuples
        if (p_original == null) {
            // If the original object is null, first check the current object
            // If the current is also null throw a ProgrammingRException, there is nothing to do.
            // If the current is not null add the tuples created by the insertion.
            if (p_current == null)
                throw new ProgrammingRException(
                        "Trying to use changeBusinessObject function with null arguments");
            else {
                // Insertion: only p_current is given, so the tuples describe a new element.
                p_current.createInsertionTuples(tupleVector, factory);
            }
        } // No object to replace exists.
        else if (p_current == null)
            // If the original is not null, and the current is null, its a deletion busdoc.
            p_original.createDeletionTuples(tupleVector, factory);
        else {
            // Adapter elements and plain (legacy) elements cannot be mixed in one update.
            boolean originalIsBC1 = p_original instanceof IBusinessElementAdapter;
            boolean currentIsBC1 = p_current instanceof IBusinessElementAdapter;
            Class origBoClass = null;
            Class currentBoClass = null;
            String objectRelationId = null;
            if ((!originalIsBC1) && (!currentIsBC1))
            // Both are legacy.
            {
                origBoClass = p_original.getClass();
                currentBoClass = p_current.getClass();
                objectRelationId = "legacy";
            } else if (originalIsBC1 && currentIsBC1)
            // Both are bc1, just new node class versions
            {
                // For adapters the wrapped business object classes are compared, not the adapter
                // classes themselves.
                origBoClass = ((IBusinessElementAdapter) p_original).getBusinessObjectClass();
                currentBoClass = ((IBusinessElementAdapter) p_current)
                        .getBusinessObjectClass();
                objectRelationId = "boi1";
            } else
            // p_original is legacy, p_current is boi1, or vice versa
            {
                throw new ProgrammingRException(
                        "p_oldValue and p_newValue are incompatible (boi1/legacy)");
            }

            // Check if the classes are equal, if not throw an exception
            {
                if (!origBoClass.equals(currentBoClass))
                    throw new ProgrammingRException(
                            "p_oldValue and p_newValue are incompatible (" + objectRelationId
                                    + ")");
            }
            // Reached only when both elements are non-null, of the same kind, and of the same
            // class.
            BusinessElementImpl.createUpdateTuples(tupleVector, p_original, p_current, factory);
        }
        // Now insert those tuples in the memory
        Enumeration tupleEnum = tupleVector.elements();
        while (tupleEnum.hasMoreElements()) {
            Tuple toInsert = (Tuple) tupleEnum.nextElement();
            memory.insert(toInsert);
        }
    }

    /**
     * This method will add a (new) businessobject to this manager. In synchronize (later on) an action type of
     * Constants.INSERT will be used. So it's an insert as seen by the synchronize process. You can use the add function
     * as a shortcut for adding true inserts to the manager. NOTE: This method will not create the business object, you
     * have to create the businessobject.
     *
     * @param p_businessObject
     *            the businessobject to be added
     */
    public void add(BusinessElement p_businessObject) {
        // Find a tuple, if it does not exist create or use a tuple
        Tuple tuple = p_businessObject.getTuple();
        // The duplicate check is on the element's own tuple. A tuple already in memory is left as
        // it is, so an existing original is never overwritten by an insert.
        if (tuple != null) {
            if (this.memory.contains(tuple)) {
                s_logger.message("Trying to add element to memory of manager that is already present, ignored");
                return;
            }
        } else {
            // A tuple still attached to the element but not in memory (for example after
            // releaseAll()) is reused instead.
            tuple = this.factory.createTuple();
        }
        // Finish it up, and insert it into the tuple store.
        tuple.setOriginal(null);
        tuple.setCurrent(p_businessObject);
        this.memory.insert(tuple);
    }

    /**
     * This method will delete an (new) businessobject from this manager. In synch (later on) an action type of
     * Constants.DELETE will be used. So it's an delete as seen by the synchronize process., The same 'philosophy' as add
     * is used here. The deletion tuple will be forged on this businessobject.
     *
     * NOTES ABOUT THIS FUNCTION: ATTENTION with deleting an 'original' part, it should be found in an search result
     * otherwise it will not synchronize as a deletion.
     *
     * @param p_businessObject
     *            The BusinessObject to be deleted.
     */
    public void remove(BusinessElement p_businessObject) {
        Tuple tuple = p_businessObject.getTuple();
        if (tuple != null) {
            // For a tuple added by add() both sides become null. For a memorized tuple the
            // original remains, so it synchronizes as a deletion.
            if (this.memory.contains(tuple)) {
                // its insertion is dropped, its update becomes the deletion of the original the backend holds
                tuple.setCurrent(null);
                return;
            }
        } else {
            tuple = this.factory.createTuple();
        }

        tuple.setCurrent(null);
        tuple.setOriginal(p_businessObject);
        // p_businessObject must be a BusinessElementImpl. Any other class throws
        // ClassCastException below, after the tuple has already been inserted.
        this.memory.insert(tuple);
        // Now mark it as an deletion proposed by the synchronization.
        ((BusinessElementImpl) p_businessObject).setChanged();
    }

    /**
     * Is used to put a Business Object directly into memory. The result after calling
     * synchronize will be that the current version is put in the original part of the BusDoc and
     * supplied as current part.
     *
     * Note: When used in combination with synchronize, no duplicate items are allowed, to prevent this check for
     * existence is done, before inserting the element in memory.
     *
     * @param p_businessObject
     *            The Busienssobject to be memorized.
     */
    public void memorize(BusinessElement p_businessObject) {
        Tuple tuple = p_businessObject.getTuple();
        if (tuple != null) {
            if (this.memory.contains(tuple)) {
                s_logger.message("Memorize: trying to add element to memory of manager that is already present");
                return;
            }
        } else {
            tuple = this.factory.createTuple();
        }
        // Copy deep so that later on changes on the tree will not be reflected into the original copy
        tuple.setOriginal(
                (BusinessElement) p_businessObject.cloneNode(true));
        // The original is a deep clone and the current is the caller's live element. Edits made
        // afterwards therefore show up as an update at synchronize.
        tuple.setCurrent(p_businessObject);
        this.memory.insert(tuple);
    }

    /**
     * This method will RELEASE ALL BusinessElements from the memory. This is a convenience function to do a brutal
     * release/memory flush.
     */
    public void releaseAll() {
        // Only the store is replaced. Tuples still attached to elements keep their original and
        // current parts, unlike release(), which clears them.
        this.memory = new TupleStore();
    }

    /**
     * Remove a BusinessObject from the managed memory/list of synchronizable objects.
     *
     * @param p_businessElement
     *            The businessobject to be released from memory
     */
    public void release(BusinessElement p_businessElement) {
        Tuple tuple = p_businessElement.getTuple();
        if (tuple != null) {
            // The tuple's parts are cleared even when it was not in this manager's memory.
            if (this.memory.contains(tuple))
                this.memory.remove(tuple);
            tuple.setCurrent(null);
            tuple.setOriginal(null);
        }
    }

    /**
     * Create a new nodeclass (version 1) instance through reflection, found in the factory map.
     *
     * @param p_boClass
     *            the class of the business object to create
     * @return Newly created businesselement
     */
    public BusinessElement create(Class p_boClass) throws BusException {
        BusinessElement newBo = null;
        // The lookup is by exact Class key. A null p_boClass makes Hashtable.get throw
        // NullPointerException.
        Class nodeClass = (Class) interfacesToImplementations.get(p_boClass);

        if (nodeClass == null)
            throw new BusException("Cannot find implementation class for " + p_boClass);
        else {
            // Two kinds of implementation are accepted: a BusinessElement used directly, or a
            // BusinessObject whose BusinessElement is taken. Both need an accessible no-argument
            // constructor.
            if (BusinessElement.class.isAssignableFrom(nodeClass)) {
                try {
                    newBo = (BusinessElement) nodeClass.newInstance();
                    newBo.setManager(this);
                } catch (IllegalAccessException iae) {
                    throw new BusException(
                            "Failed to instantiate " + p_boClass + ", due to: " + iae);
                } catch (InstantiationException ie) {
                    throw new BusException(
                            "Failed to instantiate " + p_boClass + ", due to: " + ie);
                }
            } else {
                if (BusinessObject.class.isAssignableFrom(nodeClass)) {
                    try {
                        BusinessObject busObject = (BusinessObject) nodeClass.newInstance();

                        newBo = BusinessDocumentHack.getElement(busObject);
                        newBo.setManager(this);
                    } catch (IllegalAccessException iae) {
                        throw new BusException(
                                "Failed to instantiate " + p_boClass + ", due to: " + iae);
                    } catch (InstantiationException ie) {
                        throw new BusException(
                                "Failed to instantiate " + p_boClass + ", due to: " + ie);
                    }
                } else
                    throw new BusException("Cannot find a valid implementation class for "
                            + p_boClass + " (found class " + nodeClass + ")");
            }
        }

        return newBo;
    }

    /**
     * Only used by create() to obtain the BusinessElement behind a newly created BusinessObject.
     */
    private static class BusinessDocumentHack extends BusinessObject {

        public static BusinessElement getElement(BusinessObject sbo) {
            return BusinessObject.getBusinessElement(sbo);
        }
    }

    /**
     * Create a new BusinessElement instance
     *
     * @param businessElementName
     *            the name of the BusinessElement to find in the factory map.
     * @return newly created instance if found in the factoy map. Else return as default a valid Business Element.
     */
    public BusinessElement createBusinessElement(String businessElementName) {
        BusinessElement businessElement = null;
        try {
            // The exact tag is tried first, then its lower-case form. Registering tags in lower
            // case lets names in any case find them. A null name throws NullPointerException.
            Class boClass = (Class) tagsToInterfaces.get(businessElementName);
            if (boClass == null) {
                s_logger.message("Try to map lower case tag name: "
                        + businessElementName.toLowerCase());
                boClass = (Class) tagsToInterfaces.get(businessElementName.toLowerCase());
            }
            if (boClass == null) {
                s_logger.message("Using busdocfactory to create business element for name: "
                        + businessElementName);
                // Unregistered tags fall back to the factory, so an unknown name still yields an
                // element attached to this manager.
                businessElement = factory.createBusinessElement(businessElementName);
                businessElement.setManager(this);
            } else {
                businessElement = this.create(boClass);
            }
        } catch (BusException be) {
            // A failure in create() is only logged, and null is returned to the caller.
            s_logger.errorException(be);
        }
        return businessElement;
    }

    /**
     * This method synchronizes all businessobjects in this manager.
     * <p>
     * The warnings are cleared, an instance of the class Synchronization is created, this manager is added to it
     * and the synchronization is executed.
     *
     * @exception BusTimeOutException
     *                Timed out waiting for reply.
     * @exception BusException
     *                This method throws only checked exceptions
     */
    public void synchronize() throws BusSynchronizationException, BusTimeOutException, BusException {
        // Warnings hold only those of the latest synchronize() or retrieveData() call.
        m_warnings.removeAllElements();
        Synchronization sync = new Synchronization();
        sync.addManager(this);
        sync.setUnconditional(unconditional);
        sync.execute();
    }

    /**
     * Retrieve data from the backend.
     *
     * @return The returned DataSet.
     * @param p_command
     *            The command as send to the backend. This command must be a subclass of the Constructor Communication
     *            Object.
     * @exception BusApplicationException
     *                Something went wrong in the backend, and it also produced some error logs.. see this logs.
     * @exception BusTimeOutException
     *                Timed out waiting for reply.
     * @exception BusException
     *                No backend specified, the protocol versions differ, or the answer is missing or invalid.
     */
    public DataSet retrieveData(Constructor p_command)
            throws BusApplicationException, BusTimeOutException, BusException {
        if (m_connection == null)
            throw new BusException("Backend not specified");

        // remove all warnings from the warnings vector, new block (retrieve-session) started.
        m_warnings.removeAllElements();

        // Create busdoc (with the correct version)
        BusDoc doc = factory.createBusDoc();
        // m_contentinfo is attached as it stands, and it may be null if setContentInfo() was never
        // called.
        doc.addCO(p_command);
        doc.setContentInfo(m_contentinfo);

        // Give the doc an correlation id, and use this same id to log the doc.
        Guid correlationId = doc.getHeader().generateNewCorrelationId();

        // Register the manager with the correlation id (now used in the rest of the function
        // as a key (reference) to track the hole (a-synchronous) operation
        // workflow through the application.
        Registry.registerManager(correlationId, null, null, this);

        // Logging the current connection information (enabe debugging, getting the information as
        // early
        // as possible
        LogEvent reqLog = LoggerFactory.createLogEvent(correlationId);
        reqLog.storeMessage("BusinessDocumentManager.retrieveData(), Created Busdoc ("
                + p_command.getLanguage() + ")");

        BusDoc result;
        try {
            // The finally block unregisters the manager even on a timeout or error, so the
            // Registry keeps no entry for a finished request.
            result = this.sendAndWaitForAnswer(doc);
        } finally {
            // And finally, unRegister the manager.
            Registry.unRegisterManager(correlationId, null, null);
        }

        // Store the result in the log
        reqLog.storeMessage("Retreived answer from backend");
        // Stored before any check, so a rejected reply is still in the log.
        reqLog.storeXml(result);

        // Now check for protocol correctness.
        if (doc.getVersion() == result.getVersion()) // All right
        {
            // The request and reply must carry the same protocol version.
            s_logger.flowMessage(
                    "BusDoc Protocols are equal version = " + doc.getVersion());
        } else // Busdoc protocol out of synch. Crash and throw exception.
        {
            reqLog.storeMessage("BusDoc protocol versions are not equal. request ver.= "
                    + doc.getVersion() + ", reply ver.= " + result.getVersion());
            // The log event is kept and reported on a version mismatch, and also when the reply
            // reports errors.
            s_logger.errorEvent(reqLog);
            throw new BusException(
                    "BusDoc protocol versions are not equal. request ver.= " + doc.getVersion()
                            + ", reply ver.= " + result.getVersion());
        }

        {
            // Throw any exceptions reported in the answer.
            ProtocolErrors.seekAndThrowManagerExceptions(result);
        }

        // No application errors, now delete the log event
        LoggerFactory.removeLogEvent(reqLog);

        // Only the first communication object of the reply is used. A non-DataSet object is
        // serialized into the exception message.
        CommunicationObject co = result.getFirstCO();
        if (co != null) {
            if (co instanceof DataSet)
                return (DataSet) result.getFirstCO();
            else {
                throw new BusException("Received invalid answer: " + new DOMWriter(co).toString());
            }
        }
        throw new BusException("Retrieved no answer");
    }

    /**
     * Call this function to register the manager in the {@link com.valmeren.services.runtime.Registry Registry} for
     * every tag registered with registerName2Interface.
     */
    public void registerManager() {
        // Registers once per tag known at this moment. Tags added later need another call.
        s_logger.message("Now registering manager " + this + " in the Registry");
        Enumeration interfaceNames = tagsToInterfaces.keys();

        while (interfaceNames.hasMoreElements()) {
            String name = (String) interfaceNames.nextElement();
            Registry.registerManager(null, null, name, this);
        }
    }

    /**
     * Used to set the timeout for sending synchronize messages This timeout is also used to set the timeout for
     * retrieveData() busrequests, it is used in the sendandwaitforanswers checks. If the method is not called the
     * default is used. Negative values are ignored.
     *
     * @param p_timeOut
     *            The new timeout.
     */
    public void setTimeOut(long p_timeOut) {
        // Zero is accepted and negative values are ignored, so the last non-negative value stays
        // in force.
        if (p_timeOut >= 0)
            this.timeout = p_timeOut;
    }

    /**
     * Get the timeout value
     *
     * @return The timeout value in milliseconds.
     */
    public long getTimeOut() {
        return this.timeout;
    }

    /**
     * Stops the registered fetch threads, releases the connection and resets the state of this manager.
     *
     * @exception BusException
     *                If something when wrong during the closing of the managed connection.
     */
    public void close() throws BusException {
        s_logger.flowMessage("called close for instance " + this.toString());
        // Fetch threads are stopped before the connection is released. Hashtable's elements()
        // Enumeration is not fail-fast, so a thread leaving the table meanwhile does not throw.
        // close() itself does not remove them.
        Enumeration enumThreads = IteratorFetchThreads.elements();
        while (enumThreads.hasMoreElements()) {
            Iterator.FetchThread thread = (Iterator.FetchThread) enumThreads.nextElement();
            thread.stopAndClear();
        }

        // Also called when the manager was never initialized, with a null connection.
        ConnectionFactory.getInstance().releaseConnection(this.m_connection);
        this.m_connection = null;
        // Only connection and user state is reset. Timeout, memory, content info, the
        // unconditional flag and the tag and implementation maps are kept.
        this.m_transactionScope = 0;
        this.m_userinfo = null;
        this.m_userSession = null;
        this.m_warnings = new Vector();
        this.metaData = false;
    }

    /**
     * Registers's an new fetch thread in this manager.
     *
     * @param newThread
     *            The thread to be registered in this manager.
     */
    void registerFetchThread(Thread newThread) {
        IteratorFetchThreads.put(newThread, newThread);
    }

    /**
     * Unregisters the fetch thread.
     *
     * @param existingThread
     *            The thread to be unregistered.
     */
    void unregisterFetchThread(Thread existingThread) {
        IteratorFetchThreads.remove(existingThread);
    }

    /**
     * This method maps the baan node tag (the SALES-ORDER in SALES-ORDER.nodename) to the real java BusinessElement
     * interface class name.
     *
     * @param p_nodeName
     *            the tag (node) name as found in the busdoc
     * @param p_interfaceClassName
     *            The class object representing the interface ({@link com.garrarix.b3.boi1.BusinessObject BusinessObject}
     */
    public void registerName2Interface(String p_nodeName, Class p_interfaceClassName) {
        s_logger.flowMessage(
                "Registering " + p_interfaceClassName + " for tag " + p_nodeName);
        // A second registration for the same tag replaces the first.
        this.tagsToInterfaces.put(p_nodeName, p_interfaceClassName);
    }

    public Class getRegisteredInterface(String p_nodeName) {
        return (Class) this.tagsToInterfaces.get(p_nodeName);
    }

    public Class getRegisteredImplementation(Class p_boClass) {
        return (Class) this.interfacesToImplementations.get(p_boClass);
    }

    /**
     * Register an implementation for an interface.
     *
     * @param p_interfaceClassName
     *            the interface class object.
     * @param p_implementation
     *            the implementation class object.
     */
    public void registerInterface2Implementation(Class p_interfaceClassName,
            Class p_implementation) {
        s_logger.flowMessage("Registering implementation" + p_implementation
                + " for interface " + p_interfaceClassName);
        // A second registration for the same interface replaces the first.
        this.interfacesToImplementations.put(p_interfaceClassName, p_implementation);
    }

    public BusDocFactory getFactory() {
        return this.factory;
    }

    public void enableMetaData(boolean enable) {
        this.metaData = enable;
    }

    public Enumeration getWarnings() {
        // Enumerates the live Vector. Later synchronize() or retrieveData() calls clear it, while
        // close() replaces it with a new one.
        return m_warnings.elements();
    }

    public void addWarning(Object p_warning) {
        m_warnings.addElement(p_warning);
    }
}
