package com.garrarix.b3.boi1;

import com.garrarix.b3.boi1.dt.TransactionScope;
import com.garrarix.b3.boi1.metadata.IBusinessObjectMetadata;
import com.garrarix.b3.boi1.metadata.IMetadataFactory;
import com.garrarix.b3.boi1.metadata.IMethodImplementationAdapter;
import com.garrarix.b3.boi1.metadata.IObjectMetadata;
import com.garrarix.b3.boi1.metadata.IParameterMetadata;
import com.garrarix.b3.boi1.metadata.IPrimalObjectMetadata;
import com.garrarix.owimpl.fw.log.LoggerFactory;
import com.garrarix.util.IntStack;
import com.valmeren.bdf.BusApplicationException;
import com.valmeren.bdf.BusSynchronizationException;
import com.valmeren.bdf.BusinessDocumentManager;
import com.valmeren.co.BaanDLLCall;
import com.valmeren.co.BaanSQLQuery;
import com.valmeren.co.BusinessElement;
import com.valmeren.co.DataSet;
import com.valmeren.co.Layout;
import com.valmeren.co.QueryByDLL;
import com.valmeren.co.Tuple;
import com.valmeren.co.dom.BusinessElementImpl;
import com.valmeren.co.dom.ContentInfoCoImpl;
import com.valmeren.exception.BusException;
import com.valmeren.services.directory.DirectoryException;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Stack;
import java.util.Vector;

import org.w3c.dom.Node;

abstract public class BusinessObjectManager {

   //~ Static fields/initializers ----------------------------------------------

   static {
      // Runs once when the class is loaded, before any manager is constructed, so the logger
      // application name is set before the backend manager is created.
      LoggerFactory.setApplicationName(LoggerFactory.APP_JAVA_CLIENT);
   }

   //~ Instance fields ---------------------------------------------------------

   private BdmAdapter         m_impl; //: The Business Document Manager

   //~ Methods -----------------------------------------------------------------

   protected void setContentLicense(String p_license) {
      m_impl.setContentLicense(p_license);
   }

   /***************************************************************************
    * Constructs the BusinessObjectManager.
    **************************************************************************/
   protected BusinessObjectManager()  throws BoiException {
      try {
         // BusException from setting up the backend manager is converted to BoiException. Subclass
         // business object registration happens inside this call.
         m_impl = new BdmAdapter(this);
      } catch(BusException e) {
         throw BoiToolkit.getDefaultToolkit().createBoiException(e);
      }
   }

   /***************************************************************************
    * Constructs the BusinessObjectManager given an ID and password
    * @param p_userID the ID needed to log into the backend business logic. Must
    *                 not be null.
    * @param p_Password the password needed to log into the backend business 
    *                 logic. Must not be null.
    **************************************************************************/
   protected BusinessObjectManager(String p_userID, String p_Password)  throws BoiException {
      try {
         // Same as the no-argument constructor, but the credentials are passed to the backend
         // manager.
         m_impl = new BdmAdapter(this, p_userID, p_Password);
      } catch(BusException e) {
         throw BoiToolkit.getDefaultToolkit().createBoiException(e);
      }
   }

   /**
    * Returns a reference to the parent BDM
    * @return A reference to the parent BDM
    */
   BdmAdapter getImpl() {
      return m_impl;
   }

   /**
    * Convenience method. Converts the given <code>p_date</code> to the
    * string format internally used to represent dates used by Baan.
    * This string may be passed as a <i>'date'</i> parameter (minor Type) to
    * the BaanDllCall (Baan C function calls).
    * @return A string representing the given <code>p_date</code>.
    * @param p_date date to be converted.
    */
   protected String date2String(Date p_date) {
      // Delegates to the element helper, so the string format matches what the backend element
      // layer uses.
      return BusinessElementImpl.Date2String(p_date);
   }

   /**
    * Convenience method. Converts the given byte[] to a base64-
    * string.
    * @param p_byteArray byte array to be converted.
    */
   protected String ByteArray2String(byte[] p_byteArray) {
      // Produces the base64 text used by the element layer for binary values.
      return BusinessElementImpl.BinBase642String(p_byteArray);
   }
   
   /**
    * Convenience method. Converts the given w3dom.Node to a string.
    * @param p_node node to be converted.
    */
   protected String XMLNode2String(Node p_node) {
      // Uses the element layer's XML serialization.
      return BusinessElementImpl.XMLNode2String(p_node);
   }
   /**
    * @return The BusinessObject classes this BusinessObjectManager uses.
    */
   abstract protected Class[] getBusinessObjectClasses();

   //~ Methods -----------------------------------------------------------------

   /**
    * Executes a Baan SQL query on the baan back-end business logic,
    * given a specification and an array of parameters for that
    * specification.
    * @param p_queryByBaanSqlSpec query specification. Must not be null.
    * @param p_parameters array of parameters belonging to that specification.
    * May be null when no parameters are to be used.
    * @return an <code>Iterator</code> over the returned Business Objects. Must
    * be an instanceof of <code>p_queryByBaanSqlSpec.returnElementClass</code>.
    * <code>hasNext</code> will never throw a <code>BoiApplicationException</code>.
    * @throws IllegalArgumentException the number of elements in
    * <code>p_parameters</code> does not match
    * <code>p_parameters.length</code> or the elements in
    * <code>p_parameters</code> are not suited for the
    * <code>p_queryByBaanSqlSpec.getParameters()[i]</code>.
    */
   protected Iterator baanSqlQueryIterator( final BaanSqlQuerySpec p_queryByBaanSqlSpec, final String[] p_parameters) throws BoiException {
      // Returns an iterator over the query results; no pending addBaanSqlQuery state is touched.
      return (m_impl.baanSqlQueryIterator(p_queryByBaanSqlSpec,p_parameters));
   }

   /**
    * Executes a Baan SQL query on the baan back-end business logic,
    * given a specification and an array of parameters for that
    * specification. It returns only one Business Object; if it encounters
    * another Business Object of the required class it rests silent.
    * @param p_queryByBaanSqlSpec query specification. Must not be null.
    * @param p_parameters array of parameters belonging to that specification.
    * May be null when no parameters are to be used.
    * @return a null-pointer or an instance of <code>p_queryByBaanSqlSpec.returnElementClass</code>.
    * @throws IllegalArgumentException the number of elements in
    * <code>p_parameters</code> does not match
    * <code>p_parameters.length</code> or the elements in
    * <code>p_parameters</code> are not suited for the
    * <code>p_queryByBaanSqlSpec.getParameters()[i]</code>.
    */
   protected BusinessObject baanSqlQueryBusinessObject( final BaanSqlQuerySpec p_queryByBaanSqlSpec, final String[] p_parameters) throws BoiException, BoiApplicationException {
      // Only the first result of the return element class is returned; null if none.
      return (m_impl.baanSqlQueryBusinessObject(p_queryByBaanSqlSpec, p_parameters));
   }

   /**
    * Adds a Baan SQL constructor to the list of constructors in the current
    * transaction.
    * Should be immediately followed by a call to the <code>getIterator</code>.
    * @param p_queryByBaanSqlSpec A SQL constructor specification. Must
    *                             not be null.
    * @param p_parameters parameters for the SQL constructor. May be null.
    * Each result of the SQL construct will have an object of this class.
    * @throws IllegalArgumentException The number of elements in
    *                                  <code>p_parameters</code> does not match
    *                                  <code>p_parameters.length</code>.
    * @throws IllegalStateException If a different query than the previous one
    *                               is added.
    */
   protected void addBaanSqlQuery( final BaanSqlQuerySpec p_queryByBaanSqlSpec, final String[] p_parameters) throws IllegalStateException {
      // Consecutive calls must use specs with the same idName until getIterator is called.
      m_impl.addBaanSqlQuery(p_queryByBaanSqlSpec,p_parameters);
   }

    /**
    * Executes a Baan Dll-call on the Baan back-end business logic,
    * given a specification and an array of parameters for that
    * specification.
    * @param p_queryByBaanDllSpec query specification. Must not be null.
    * @param p_parameters array of parameters belonging to that specification.
    * May be null when no parameters are to be used.
    * @return a Vector with which contains the elements returned by the Baan Dll call. 
    * Each element must be an instance of <code>p_queryByBaanDllSpec.returnObjectClass</code>.
    * @throws IllegalArgumentException the number of elements in
    * <code>p_parameters</code> does not match
    * <code>p_parameters.length</code> or the elements in
    * <code>p_parameters</code> are not suited for the
    * <code>p_queryByBaanDllSpec.getParameters()[i]</code>.
    */
   protected Vector baanDllCallVector( final BaanDllCallSpec p_queryByBaanDllSpec, final String[] p_parameters, final BusinessObject[] p_boParameters) throws BoiException, BoiApplicationException {
      // Returns every result of returnObjectClass; other results are dropped.
      return (m_impl.baanDllCallVector(p_queryByBaanDllSpec,p_parameters,p_boParameters));
   }
   
    /**
    * Executes a Baan Dll-call on the Baan back-end business logic,
    * given a specification and an array of parameters for that
    * specification. It returns only one Business Object; if it encounters
    * another Business Object of the required class it rests silent.
    * @param p_queryByBaanDllSpec query specification. Must not be null.
    * @param p_parameters array of parameters belonging to that specification.
    * May be null when no parameters are to be used.
    * @return a null-pointer or an instance of <code>p_queryByBaanDllSpec.returnObjectClass</code>.
    * @throws IllegalArgumentException the number of elements in
    * <code>p_parameters</code> does not match
    * <code>p_parameters.length</code> or the elements in
    * <code>p_parameters</code> are not suited for the
    * <code>p_queryByBaanDllSpec.getParameters()[i]</code>.
    */
   protected BusinessObject baanDllCallBusinessObject( final BaanDllCallSpec p_queryByBaanDllSpec, final String[] p_parameters, final BusinessObject[] p_boParameters) throws BoiException, BoiApplicationException {
      // First result of returnObjectClass, or null.
      return (m_impl.baanDllCallBusinessObject(p_queryByBaanDllSpec,p_parameters,p_boParameters));
   }

   /**
    * Executes a QueryByDLL call on the Baan back-end business logic,
    * given a specification and an array of parameters for that
    * specification.
    * @param p_queryByDllSpec query specification. Must not be null.
    * @param p_parameters array of parameters belonging to that specification.
    * May be null when no parameters are to be used.
    * @return an <code>Iterator</code> over the returned Business Objects. All
    * will be an instance of <code>p_queryByDllSpec.returnObjectClass</code>.
    * <code>hasNext</code> will never throw a <code>BoiApplicationException</code>.
    * @throws IllegalArgumentException the number of elements in
    * <code>p_parameters</code> does not match
    * <code>p_parameters.length</code> or the elements in
    * <code>p_parameters</code> are not suited for the
    * <code>p_queryByDllSpec.getParameters()[i]</code>.
    */
   protected Iterator queryByDllIterator( final QueryByDllSpec p_queryByDllSpec, final String[] p_parameters, final BusinessObject[] p_boParameters) {
      // Returns an iterator; parameter values are bound into the construct when this is called.
      return (m_impl.queryByDllIterator(p_queryByDllSpec,p_parameters,p_boParameters));
   }

   /**
    * Executes a Baan back-end call on the baan back-end business logic,
    * given a specification and an array of parameters for that
    * specification. An instance of the requested class will be returned;
    * all other objects returned in the same call will be discarded.
    * @param p_queryByDllSpec query specification. Must not be null.
    * @param p_parameters array of parameters belonging to that specification.
    * May be null when no parameters are to be used.
    * @return a null-pointer or an instance of <code>p_queryByDllSpec.returnObjectClass</code>.
    * @throws IllegalArgumentException the number of elements in
    * <code>p_parameters</code> does not match
    * <code>p_parameters.length</code> or the elements in
    * <code>p_parameters</code> are not suited for the
    * <code>p_queryByDllSpec.getParameters()[i]</code>.
    */
   protected BusinessObject queryByDllBusinessObject( final QueryByDllSpec p_queryByDllSpec, final String[] p_parameters, final BusinessObject[] p_boParameters) throws BoiException, BoiApplicationException {
      // First result of returnObjectClass, or null; others are discarded.
      return (m_impl.queryByDllBusinessObject(p_queryByDllSpec,p_parameters,p_boParameters));
   }

   /**
    * @return The MetadataFactory to create Method Implementation Adapters from.
    */
   protected static IMetadataFactory getMetadataFactory() {
      // Comes from the default toolkit, so all managers share it.
      return BoiToolkit.getDefaultToolkit().getMetadataFactory();
   }

   /**
    * Returns the iterator which can be used to iterate over the
    * set of results of the list of constructors which was added
    * since the previous call to <code>getIterator<code> or since
    * the creation of the manager if no previous call to
    * <code>getIterator</code> exists.
    * @return an <code>Iterator</code> over the returned Business Objects. All
    * will be an instance of <code>p_QueryByBaanSqlSpec.returnElementClass</code>.
    * <code>hasNext</code> will never throw a <code>BoiApplicationException</code>.
    * @see #addBaanSqlQuery addBaanSqlQuery
    * @throws IllegalStateException if it is called without any previous call to
    * <code>addBaanSqlQuery</code>.
    */
   public Iterator getIterator() throws IllegalStateException {
      // Hands over and clears the pending addBaanSqlQuery batch. Calling it twice in a row throws
      // IllegalStateException the second time.
      return(m_impl.getIterator());
   }

   //------------------------- BoiException --------------------------

   /**
    The recommended public name based method to initialize the Business Object Manager.
    The exception thrown can be BoiConfigurationException in which case you can call 
    {@link IExceptionDescriptor.getSubCode getSubCode} to find out 
    more details.
    
    @throws BoiException
    */
   
   public void initialize(String p_configString) throws BoiException {
      // Configuration failures, including directory lookup errors, come back as BoiException.
      m_impl.initializeAdapt(p_configString);
   }

   /**
    The recommended public name based method to ping the Business Object Manager.
    
    @throws BoiException
    */
   
   public void ping() throws BoiException {
      m_impl.pingAdapt();
   }

   /**
    Recommended method to perform a synchronize.
    @throws BoiSynchronizationException, BoiException
    */
   
   public void synchronize() throws BoiException, BoiSynchronizationException {
      m_impl.synchronizeAdapt();
   }

   /**
    Use these methods to set the synchronization waiting time in seconds, 
    only valid if transactionScope is not equal to tsNone.
    @param p_timeOut waiting time in seconds
    
    @see BaanBOI.TransactionScope
    */
   
   public void setTimeOut(long p_timeOut) {
      // Stored on the backend manager. The doc above limits its meaning to scopes other than
      // tsNone.
      m_impl.setTimeOut(p_timeOut);
   }

   /**
    Returns the synchronization waiting time in seconds, only valid if transactionScope is 
    not equal to tsNone.
    
    @see BaanBOI.TransactionScope
    */
   
   public long getTimeOut() {
      return(m_impl.getTimeOut());
   }

   /**
    Adds a valid <code>BusinessObject</code> (not null) to the Business object Manager for synchronization.
    */
   public void add(BusinessObject p_businessObject) {
      m_impl.add(p_businessObject);
   }

   /**
    Adds a valid <code>BusinessObject</code> (not null) to the Business object Manager 
    for synchronization; identical to {@link #add add}.
    
    @see #add
    */
   
   public void introduce(BusinessObject p_businessObject) {
      // Same as add: also refuses Business Objects whose node is not synchronizable.
      m_impl.add(p_businessObject);
   }

   /**
    The recommended public name based method to close the Business Object Manager.
    */
   public void close() {
      m_impl.closeAdapt();
   }

   /**
    Releases all <code>BusinessObject</code> from the Business Object Manager to recover memory only valid 
    if transactionScope are equal to tsNone.
    @see BaanBOI.TransactionScope
    */
   public void releaseAll() {
      // Passed straight through. The doc above limits its meaning to tsNone.
      m_impl.releaseAll();
   }

   /**
    Releases a given <code>BusinessObject</code> from the Business Object Manager.
    */
   public void release(BusinessObject p_businessObject) {
      m_impl.releaseAdapt(p_businessObject);
   }

   /**
    Marks a given <code>BusinessObject</code> to be removed in the Business Back-end.
    */
   public void remove(BusinessObject p_businessObject) {
      m_impl.removeAdapt(p_businessObject);
   }

   /**
    The recommended public name based method to retrieve all Warnings recorded during Backend communications.
    @return A Array of descriptors for all encountered BoiExceptions and the occurrence of synchronisation errors.
    */
   
   public IExceptionDescriptor[] getWarnings() {
      return(m_impl.getWarningsAdapt());
   }

   /**
    Sets the transaction Scope for this Business Object Manager.
    */
   public void setTransactionScope(/*in*/ TransactionScope p_transactionScope) {
      // Maps each scope case to the integer code BdmAdapter expects: tsNone 0, tsGlobal 1,
      // tsManager 2, tsBusinessObject 3. Changing a number changes which scope is set.
      p_transactionScope.doSwitch(new TransactionScope.Switch() {
            public void tsNone() {
               m_impl.setTransactionScope(0);
            }
            public void tsGlobal() {
               m_impl.setTransactionScope(1);
            }
            public void tsManager() {
               m_impl.setTransactionScope(2);
            }
            public void tsBusinessObject() {
               m_impl.setTransactionScope(3);
            }
         });
   }

   /**
    Sets the UserInfo for this Business Object Manager.
    */
   public void setUserInfo(/*in*/ com.garrarix.b3.boi1.IUserInfo p_userInfo) {
      m_impl.setUserInfoAdapt(p_userInfo);
   }

   /**
    Sets the unconditional mode of this Business Object Manager.
    */
   
   public void setUnconditional(/*in*/ boolean p_unconditional) {
      // The flag is passed straight to the backend manager.
      m_impl.setUnconditional(p_unconditional);
   }

   /**
    Replaces the old Business Object by the new one in the Business Object Manager.
    */
   public void changeBusinessObject(/*in*/ BusinessObject p_oldBusinessObject, /*in*/ BusinessObject p_newBusinessObject) throws IllegalArgumentException, BoiProgrammingRException {
      m_impl.changeBusinessObject(p_oldBusinessObject,p_newBusinessObject);
   }

   public String getCurrentBackend() {
      return m_impl.getCurrentBackend();
   }

   //~ Static fields/initializers ----------------------------------------------

   public static final String BSQ_METHOD_ADAPTER_CLASS_NAME 
                              = "com.garrarix.b3.boi1.BusinessObjectManager$BsqMethodAdapter";

   public static final String BDC_METHOD_ADAPTER_CLASS_NAME 
                              = "com.garrarix.b3.boi1.BusinessObjectManager$BdcMethodAdapter";

   public static final String QBD_METHOD_ADAPTER_CLASS_NAME 
                              = "com.garrarix.b3.boi1.BusinessObjectManager$QbdMethodAdapter";

   /**
    * Sizing hint passed to the IntStack that tracks the sublayout indices in createBaanSqlQuery.
    */
   private static final int      AVG_LAYOUT_DEPTH = 3;

   /* ********************************************************************** */
   // Method numbers
   /* ********************************************************************** */

   protected final static int BDC_MNR_BUSINESSOBJECT = 0, BDC_MNR_VECTOR = 1, 
                              BSQ_MNR_BUSINESSOBJECT = 0, BSQ_MNR_ITERATOR = 1, 
                              BSQ_MNR_ADD = 2,
                              QBD_MNR_BUSINESSOBJECT = 0, QBD_MNR_ITERATOR = 1;

   //~ Methods -----------------------------------------------------------------

   /** 
    * Creates a new <code>BaanDBC</code> implementation adapter for the given
    * parameters. It is used to access the following
    * <code>BusinessObjectManager</code> methods which belong to the
    * <code>BaanDLC</code> type specification:
    * <code>#baanDllCallBusinessObject(BaanDllCallSpec, String[], BusinessObject[])</code>
    * <code>#baanDllCallVector(BaanDllCallSpec, String[], BusinessObject[])</code>
    */
   static protected IMethodImplementationAdapter createBdcMethodAdapter(final int p_methodNr, final BaanDllCallSpec p_methodSpec, final Class p_targetClass, final IParameterMetadata[] p_parameterTypes, final IParameterMetadata p_returnType, final int p_nrStringParameters, final int p_nrBoParameters) {
      // The method number must be a BDC constant; any other value is rejected only when invoke
      // runs.
      return(new BdcMethodAdapter(p_methodNr,p_methodSpec,p_targetClass,p_parameterTypes,p_returnType,p_nrStringParameters,p_nrBoParameters));
   }

   /** 
    * Creates a new <code>BaanSQL</code> implementation adapter for the given
    * parameters. It is used to access the following
    * <code>BusinessObjectManager</code> methods which belong to the
    * <code>BaanSQL</code> type specification:
    * <code>#baanSqlQueryBusinessObject(BaanSqlQuerySpec, String[])</code>,
    * <code>#baanSqlQueryIterator(BaanSqlQuerySpec, String[])</code> and
    * <code>#addBaanSqlQuery(BaanSqlQuerySpec, String[])</code>.
    */
   static protected IMethodImplementationAdapter createBsqMethodAdapter(final int p_methodNr, final BaanSqlQuerySpec p_methodSpec, final Class p_targetClass, final IParameterMetadata[] p_parameterTypes, final IParameterMetadata p_returnType, final int p_nrParameters) {
      // The method number must be a BSQ constant; the count sizes the string array.
      return(new BsqMethodAdapter(p_methodNr,p_methodSpec,p_targetClass,p_parameterTypes,p_returnType,p_nrParameters));
   }

   /** 
    * Creates a new <code>QueryByDll</code> implementation adapter for the given
    * parameters. It is used to access the following
    * <code>BusinessObjectManager</code> methods which belong to the
    * <code>QueryByDLL</code> type specification:
    * <code>#queryByDllBusinessObject(QueryByDllSpec, String[], BusinessObject[])</code>
    * and <code>#queryByDllIterator(QueryByDllSpec, String[], BusinessObject[])</code>.
    */
   static protected IMethodImplementationAdapter createQbdMethodAdapter(final int p_methodNr, final QueryByDllSpec p_methodSpec, final Class p_targetClass, final IParameterMetadata[] p_parameterTypes, final IParameterMetadata p_returnType, final int p_nrStringParameters, final int p_nrBoParameters) {
      // The method number must be a QBD constant; the counts must match the metadata split.
      return(new QbdMethodAdapter(p_methodNr,p_methodSpec,p_targetClass,p_parameterTypes,p_returnType,p_nrStringParameters,p_nrBoParameters));
   }

   /**
    * Fills the given <code>result</code>-arrays with string values or
    * Business Objects, dependent on the Java type of the related
    * <code>p_values</code> element and the corresponding B3 parameter
    * type. All type checking is done in this method.
    * @param p_result array to be filled with string values read from the
    * p_values-parameter, or queried from the corresponding Business Objects
    * @param p_boParameters array to be filled with all Business Objects read
    * from the p_values-parameter
    * @param p_values the values to be checked and converted on behalf of the
    * queried type in the metadata
    */
   private static void fillParameterArrays(/*out*/final String[] p_result, /*out*/final BusinessObject[] p_boParameters, final Object[] p_values, final IParameterMetadata[] p_parameterTypes) throws IllegalArgumentException {

      // Direct values go to p_result, Business Objects to p_boParameters,
      // each in their own order of appearance:
      int direct = 0, boParameterIdx = 0;

      // Splits the values by metadata type, keeping their relative order in each output. Example:
      // types [primal, BO, primal] put values 0 and 2 into p_result[0] and p_result[1], and value
      // 1 into p_boParameters[0].
      for (int i = 0; i < p_parameterTypes.length; i++) {
         IObjectMetadata type = p_parameterTypes[i].getType();

         if (type instanceof IBusinessObjectMetadata) { // BO type

            // Business Object arguments must match the metadata type name exactly. An instance of
            // a subclass is rejected, and a null value fails here with a NullPointerException
            // rather than an IllegalArgumentException.
            if (!(p_values[i].getClass().getName().equals(type.getTypeName()))) {
               throw(new IllegalArgumentException("p_parameters[" + i + "] must be of type '" + type.getTypeName() + "' instead of '" + p_values[i].getClass().getName() + "'"));
            }

            p_boParameters[boParameterIdx++] = (BusinessObject)p_values[i];
         } else if (type instanceof IPrimalObjectMetadata) { // Primal type

            // The Java value is converted according to the declared primal type, then rendered in
            // the string form the backend calls take. A value of the wrong Java class surfaces as
            // ClassCastException, which is reported as an argument error.
            int primalType = BusinessObject.getPrimalType(type.getTypeName());
            BusinessObject.PrimalVal primalVal;

            try {
               primalVal = BusinessObject.PrimalVal.getInstance(p_values[i],primalType);
            } catch(ClassCastException e) {
               throw(new IllegalArgumentException("p_parameters[" + i + "] must be of type '" + type.getTypeName() + "' instead of '" + p_values[i].getClass().getName() + "'"));
            }

            p_result[direct++] = BusinessObject.primalValToDcdString(primalVal,primalType);
         } else {
            // Metadata that is neither Business Object nor primal is treated as an internal error,
            // not a caller error, so it is not an IllegalArgumentException.
            throw(new RuntimeException("Unrecognised parameter type in metadata: "
                                       + type));
         }
      }
   }
   
   /**
    * Fills the given <code>result</code>-arrays with string values or
    * Business Objects, dependent on the Java type of the related
    * <code>p_values</code> element and the corresponding B3 parameter
    * type. All type checking is done in this method. Conditional
    * String to primal conversion, for all direct parameters, is done.
    * @param p_result array to be filled with string values read from the
    * p_values-parameter, or queried from the corresponding Business Objects
    * @param p_boParameters array to be filled with all Business Objects read
    * from the p_values-parameter
    * @param p_values the values to be checked and converted on behalf of the
    * queried type in the metadata
    */
   private static void fillParameterArraysWithStrings(
      /*out*/final String[] p_result, /*out*/final BusinessObject[] p_boParameters,
      final Object[] p_values, final IParameterMetadata[] p_parameterTypes)
      throws IllegalArgumentException
   {
      // Direct values go to p_result, Business Objects to p_boParameters,
      // each in their own order of appearance:
      int direct = 0, boParameterIdx = 0;

      // Same split and ordering as fillParameterArrays. The difference is that primal values
      // arrive as strings and are parsed first.
      for (int i = 0; i < p_parameterTypes.length; i++) {
         IObjectMetadata type = p_parameterTypes[i].getType();
         if (type instanceof IBusinessObjectMetadata)
         { // BO type
            if (!(p_values[i].getClass().getName().equals(type.getTypeName()))) {
               throw(new IllegalArgumentException("p_parameters[" + i + "] must be of type '" + type.getTypeName() + "' instead of '" + p_values[i].getClass().getName() + "'"));
            }
            p_boParameters[boParameterIdx++] = (BusinessObject) p_values[i];
         } else if (type instanceof IPrimalObjectMetadata) { // Primal type
            int primalType = BusinessObject.getPrimalType(type.getTypeName());
            BusinessObject.PrimalVal primalVal;
            try {
               // Every primal argument must be a java.lang.String here, whatever its declared
               // type. It is parsed into the primal type and formatted back in the call's string
               // form, so text in another accepted format is normalized before it is sent.
               primalVal = BusinessObject.dcdStringToPrimalVal((String)p_values[i],
                                                               primalType);
            } catch(ClassCastException e) {
               throw(new IllegalArgumentException("p_parameters[" + i
                  + "] must be of type 'java.lang.String' instead of '"
                  + p_values[i].getClass().getName() + "'"));
            }

            p_result[direct++] = BusinessObject.primalValToDcdString(primalVal,primalType);
         } else {
            throw(new RuntimeException("Unrecognised parameter type in metadata: "
                                       + type));
         }
      }
   }
   
   //~ Inner Classes -----------------------------------------------------------

   private static class QbdMethodAdapter implements IMethodImplementationAdapter {

      //~ Instance fields -------------------------------------------------------

      private final Class                 m_targetClass;
      private final int                   m_methodNr;
      private final QueryByDllSpec        m_methodSpec;
      private final IParameterMetadata[]  m_parameterTypes;
      private final int                   m_nrStringParameters, m_nrBoParameters;

      //~ Constructors ----------------------------------------------------------

      public QbdMethodAdapter(
         final int p_methodNr, 
         final QueryByDllSpec p_methodSpec, 
         final Class p_targetClass, 
         final IParameterMetadata[] p_parameterTypes, 
         final IParameterMetadata p_returnType, 
         final int p_nrStringParameters, 
         final int p_nrBoParameters)
      {
         m_methodNr = p_methodNr;
         m_methodSpec = p_methodSpec;
         m_targetClass = p_targetClass;
         m_parameterTypes = p_parameterTypes;
         m_nrStringParameters = p_nrStringParameters;
         m_nrBoParameters = p_nrBoParameters;
      }

      //~ Methods ---------------------------------------------------------------

      /* ********************************************************************** */
      // Implementation of IMethodImplementationAdapter
      /* ********************************************************************** */

      public Object invoke(final Object p_instance, final Object[] p_parameters) throws IllegalArgumentException, InvocationTargetException {
         // Rejects calls on an object of another class before any parameter work, with an
         // IllegalArgumentException that names the expected class.
         if (!(m_targetClass.isInstance(p_instance))) {
            throw(new IllegalArgumentException("p_instance must be of type '" + m_targetClass.getName() + "'"));
         }

         // The isInstance check guards the class of p_instance against m_targetClass. This cast
         // then presumes m_targetClass is BusinessObjectManager or a subclass.
         BusinessObjectManager       manager = (BusinessObjectManager)p_instance;

         // The length must match the metadata exactly. Zero-parameter methods need an empty array,
         // not null.
         if ((p_parameters == null) || (p_parameters.length != m_parameterTypes.length)) {
            throw(new IllegalArgumentException("p_parameters must be non-null with length " + m_parameterTypes.length));
         }

         // The sizes come from the adapter's construction and must equal the number of primal and
         // Business Object entries in m_parameterTypes. If they are smaller, filling runs past the
         // array end; if larger, trailing nulls are passed on.
         final String[]                 strParameters = new String[m_nrStringParameters];
         final BusinessObject[]         boParameters = new BusinessObject[m_nrBoParameters];

         // Validates and splits before the try block, so an IllegalArgumentException from bad
         // argument types reaches the caller directly. Failures of the call itself are wrapped in
         // InvocationTargetException instead.
         fillParameterArrays(strParameters, boParameters, p_parameters,m_parameterTypes);

         try {
            // Method numbers are only meaningful per adapter. QBD_MNR_BUSINESSOBJECT and
            // BDC_MNR_BUSINESSOBJECT are both 0, so a number must be used with the adapter kind it
            // was defined for.
            switch(m_methodNr) {
            case QBD_MNR_BUSINESSOBJECT: 
               return(manager.m_impl.queryByDllBusinessObject(m_methodSpec,strParameters,boParameters));
            case QBD_MNR_ITERATOR: return(manager.m_impl.queryByDllIterator(m_methodSpec,strParameters,boParameters));

            default:
               throw(new RuntimeException("com.garrarix.b3.boi1.BusinessObjectManager."
                                          + "QbdMethodAdapter.invoke: Method number not recognised: " + m_methodNr));
            }
         } catch(Throwable e) {
            throw(new InvocationTargetException(e));
         }
      }
      
      /**
       * Identical to {@link #invoke(Object, Object[])} but assumed that the
       * parameters will contain possible string values for direct
       * parameters, and primal types for all other parameters (see 
       * {@link BusinessObjectManager#fillParameterArraysWithStrings(String[],BusinessObject[],Object[],IParameterMetadata[])}).
       */
      public Object invokeWithStrings(
         final Object p_instance,
         final Object[] p_parameters)
         throws IllegalArgumentException, InvocationTargetException {
         if (!(m_targetClass.isInstance(p_instance))) {
            throw(new IllegalArgumentException("p_instance must be of type '"
               + m_targetClass.getName() + "'"));
         }

         BusinessObjectManager manager = (BusinessObjectManager) p_instance;

         if ((p_parameters == null)
            || (p_parameters.length != m_parameterTypes.length)) {
            throw(new IllegalArgumentException(
               "p_parameters must be non-null with length "
                  + m_parameterTypes.length));
         }

         // Same sizing rule as invoke; the split is done by fillParameterArraysWithStrings.
         final String[] strParameters = new String[m_nrStringParameters];
         final BusinessObject[] boParameters = new BusinessObject[m_nrBoParameters];

         fillParameterArraysWithStrings(strParameters, boParameters, p_parameters, m_parameterTypes);

         try {
            switch (m_methodNr) {
               case QBD_MNR_BUSINESSOBJECT:
                  return(manager.m_impl.queryByDllBusinessObject(
                     m_methodSpec, strParameters, boParameters));
               case QBD_MNR_ITERATOR:
                  return(manager.m_impl.queryByDllIterator(
                     m_methodSpec, strParameters, boParameters));
               default:
                  throw(new RuntimeException(
                     "com.garrarix.b3.boi1.BusinessObjectManager."
                        + "QbdMethodAdapter.invokeWithStrings: "
                        + "Method number not recognised: " + m_methodNr));
            }
         } catch (Throwable e) {
            throw(new InvocationTargetException(e));
         }
      }
	}

   private static class BsqMethodAdapter implements IMethodImplementationAdapter {

      //~ Instance fields -------------------------------------------------------

      private final Class                 m_targetClass;
      private final int                   m_methodNr;
      private final BaanSqlQuerySpec      m_methodSpec;
      private final IParameterMetadata[]  m_parameterTypes;

      private final int m_nrParameters;

      //~ Constructors ----------------------------------------------------------

      public BsqMethodAdapter(
         final int p_methodNr, 
         final BaanSqlQuerySpec p_methodSpec, 
         final Class p_targetClass, 
         final IParameterMetadata[] p_parameterTypes, 
         final IParameterMetadata p_returnType, 
         final int p_nrParameters)
      {
         m_methodNr = p_methodNr;
         m_methodSpec = p_methodSpec;
         m_targetClass = p_targetClass;
         m_parameterTypes = p_parameterTypes;
         m_nrParameters = p_nrParameters;
      }

      //~ Methods ---------------------------------------------------------------

      /* ********************************************************************** */
      // Implementation of IMethodImplementationAdapter
      /* ********************************************************************** */

      public Object invoke(final Object p_instance, final Object[] p_parameters) throws IllegalArgumentException, InvocationTargetException {
         if (!(m_targetClass.isInstance(p_instance))) {
            throw(new IllegalArgumentException("p_instance must be of type '" + m_targetClass.getName() + "'"));
         }

         BusinessObjectManager       manager = (BusinessObjectManager)p_instance;

         if ((p_parameters == null) || (p_parameters.length != m_parameterTypes.length)) {
            throw(new IllegalArgumentException("p_parameters must be non-null with length " + m_parameterTypes.length));
         }

         final String[] strParameters = new String[m_nrParameters];
         // The BaanSQL adapter passes no Business Object array, so its parameter metadata is
         // expected to hold only primal types.
         fillParameterArrays(strParameters,null,p_parameters,m_parameterTypes);

         try {
            switch(m_methodNr) {
            case BSQ_MNR_BUSINESSOBJECT: 
               return(manager.m_impl.baanSqlQueryBusinessObject(m_methodSpec,strParameters));
            case BSQ_MNR_ITERATOR: 
               return(manager.m_impl.baanSqlQueryIterator(m_methodSpec,strParameters));
            // The add variant only queues a parameter set on the manager and returns null. Results
            // come later from getIterator.
            case BSQ_MNR_ADD: {
               manager.m_impl.addBaanSqlQuery(m_methodSpec,strParameters);

               return(null);
            }

            default:
               throw(new RuntimeException("com.garrarix.b3.boi1.BusinessObjectManager."
                                          + "BsqMethodAdapter.invoke: Method number not recognised: " + m_methodNr));
            }
         } catch(Throwable e) {
            throw(new InvocationTargetException(e));
         }
      }
		
      /**
       * Identical to {@link #invoke(Object, Object[])} but assumed that the
       * parameters will contain possible string values for direct
       * parameters, and primal types for all other parameters (see 
       * {@link BusinessObjectManager#fillParameterArraysWithStrings(String[],BusinessObject[],Object[],IParameterMetadata[])}).
       */
      public Object invokeWithStrings(
         final Object p_instance,
         final Object[] p_parameters)
         throws IllegalArgumentException, InvocationTargetException {
         if (!(m_targetClass.isInstance(p_instance))) {
            throw(new IllegalArgumentException("p_instance must be of type '"
               + m_targetClass.getName() + "'"));
         }

         BusinessObjectManager manager = (BusinessObjectManager) p_instance;

         if ((p_parameters == null)
            || (p_parameters.length != m_parameterTypes.length)) {
            throw(new IllegalArgumentException(
               "p_parameters must be non-null with length "
                  + m_parameterTypes.length));
         }

         // As in invoke, only primal parameters are expected, so no Business Object array is
         // built.
         final String[] strParameters = new String[m_nrParameters];
         fillParameterArraysWithStrings(strParameters,null,p_parameters,m_parameterTypes);

         try {
            switch (m_methodNr) {
               case BSQ_MNR_BUSINESSOBJECT:
                  return(manager.m_impl.baanSqlQueryBusinessObject(
                     m_methodSpec, strParameters));
               case BSQ_MNR_ITERATOR:
                  return(manager.m_impl.baanSqlQueryIterator(
                     m_methodSpec, strParameters));
               case BSQ_MNR_ADD:
               {
                  manager.m_impl.addBaanSqlQuery(m_methodSpec, strParameters);
                  return(null);
               }
               default:
                  throw(new RuntimeException(
                     "com.garrarix.b3.boi1.BusinessObjectManager."
                        + "BsqMethodAdapter.invokeWithStrings: "
                        + "Method number not recognised: " + m_methodNr));
            }
         } catch (Throwable e) {
            throw(new InvocationTargetException(e));
         }
      }
	}
	
	
   private static class BdcMethodAdapter
      implements IMethodImplementationAdapter {

      //~ Instance fields -------------------------------------------------------

      private final Class                 m_targetClass;
      private final int                   m_methodNr;
      private final BaanDllCallSpec       m_methodSpec;
      private final IParameterMetadata[]  m_parameterTypes;

      private final int                   m_nrStringParameters, m_nrBoParameters;

      //~ Constructors ----------------------------------------------------------

      public BdcMethodAdapter(
         final int p_methodNr, 
         final BaanDllCallSpec p_methodSpec, 
         final Class p_targetClass, 
         final IParameterMetadata[] p_parameterTypes,
         final IParameterMetadata p_returnType, 
         final int p_nrStringParameters, 
         final int p_nrBoParameters)
      {
         m_methodNr = p_methodNr;
         m_methodSpec = p_methodSpec;
         m_targetClass = p_targetClass;
         m_parameterTypes = p_parameterTypes;
         m_nrStringParameters = p_nrStringParameters;
         m_nrBoParameters = p_nrBoParameters;
      }

      //~ Methods ---------------------------------------------------------------

      public Object invoke(final Object p_instance, final Object[] p_parameters) throws IllegalArgumentException, InvocationTargetException {
         if (!(m_targetClass.isInstance(p_instance))) {
            throw(new IllegalArgumentException("p_instance must be of type '" + m_targetClass.getName() + "'"));
         }

         BusinessObjectManager       manager = (BusinessObjectManager)p_instance;

         if ((p_parameters == null) || (p_parameters.length != m_parameterTypes.length)) {
            throw(new IllegalArgumentException("p_parameters must be non-null with length " + m_parameterTypes.length));
         }

         // Both arrays are sized from construction-time counts that must match the metadata split.
         final String[]         strParameters = new String[m_nrStringParameters];
         final BusinessObject[] boParameters = new BusinessObject[m_nrBoParameters];

         fillParameterArrays(strParameters, boParameters, p_parameters,m_parameterTypes);

         try {
            switch(m_methodNr) {
            case BDC_MNR_BUSINESSOBJECT: 
               return(manager.m_impl.baanDllCallBusinessObject(m_methodSpec,strParameters,boParameters));
            case BDC_MNR_VECTOR: return(manager.m_impl.baanDllCallVector(m_methodSpec,strParameters,boParameters));

            default:
               throw(new RuntimeException("com.garrarix.b3.boi1.BusinessObjectManager."
                                          + "BdcMethodAdapter.invoke: Method number not recognised: " + m_methodNr));
            }
         } catch(Throwable e) {
            throw(new InvocationTargetException(e));
         }
      }

      /**
       * Identical to {@link #invoke(Object, Object[])} but assumed that the
       * parameters will contain possible string values for direct
       * parameters, and primal types for all other parameters (see 
       * {@link BusinessObjectManager#fillParameterArraysWithStrings(String[],BusinessObject[],Object[],IParameterMetadata[])}).
       */
      public Object invokeWithStrings(
         final Object p_instance,
         final Object[] p_parameters)
         throws IllegalArgumentException, InvocationTargetException {
         if (!(m_targetClass.isInstance(p_instance))) {
            throw(new IllegalArgumentException("p_instance must be of type '"
               + m_targetClass.getName() + "'"));
         }

         BusinessObjectManager manager = (BusinessObjectManager) p_instance;

         if ((p_parameters == null)
            || (p_parameters.length != m_parameterTypes.length)) {
            throw(new IllegalArgumentException(
               "p_parameters must be non-null with length "
                  + m_parameterTypes.length));
         }

         // Same sizing rule as invoke; string values are parsed per declared primal type.
         final String[] strParameters = new String[m_nrStringParameters];
         final BusinessObject[] boParameters = new BusinessObject[m_nrBoParameters];
         fillParameterArraysWithStrings(strParameters, boParameters, p_parameters,m_parameterTypes);

         try {
            switch (m_methodNr) {
               case BDC_MNR_BUSINESSOBJECT:
                  return(manager.m_impl.baanDllCallBusinessObject(m_methodSpec,
                     strParameters, boParameters));
               case BDC_MNR_VECTOR:
                  return(manager.m_impl.baanDllCallVector(m_methodSpec,
                     strParameters, boParameters));
               default:
                  throw(new RuntimeException(
                     "com.garrarix.b3.boi1.BusinessObjectManager."
                        + "BdcMethodAdapter.invokeWithStrings: "
                        + "Method number not recognised: " + m_methodNr));
            }
         } catch (Throwable e) {
            throw(new InvocationTargetException(e));
         }
      }
   }

   /**
    * <code>QueryByDllParameterSpec</code> contains the metadata needed to setup and
    * handle parameters used in the <code>QueryByDLL</code> type of BAAN constructors.
    */
   public static class QueryByDllParameterSpec {

      /**
       * String literals are already interned, so these constants are identical to any interned
       * "out", "in" or "inout". The scope checks use reference comparison on that basis.
       */
      public static final String      QBDP_SCOPE_OUT = "out".intern(), QBDP_SCOPE_IN = "in".intern(), 
			      QBDP_SCOPE_INOUT = "inout".intern();
	   public final boolean	      isElement;
      public final String             scope, typeName, dcdType, 
                                      length;

      //~ Constructors ----------------------------------------------------------

      /**
       * Constructs a <code>QueryByDllParameterSpec</code> instance; `null' is a
       * legal value for p_length.
       * @param p_isElement <code>true</code> you pass a <code>BusinessObject</code>
       * @param p_scope the scope of the parameter. Must be one of `out', `in'
       * or `inout', or a value equal to one of the scope-constants in this class.
       * @param p_typeName the type of the parameter. Must not be `null'.
       * @param p_dcdType the DirectQuery type of the parameter. Must not be `null'.
       * @param p_length the maximum length of the parameter.
       * @throws NullPointerException `p_dcdType' or `p_typeName' is `null'.
       * @throws IllegalArgumentException `p_scope' does not have one of the aforementioned
       * values.
       */
      public QueryByDllParameterSpec(
		   /*in*/ boolean	  p_isElement,
         /*in*/ final String                 p_scope, 
         /*in*/ final String                 p_typeName, 
         /*in*/ final String                 p_dcdType, 
         /*in*/ final String                 p_length) throws NullPointerException, IllegalArgumentException {
         // Interning first lets the checks use identity. A null scope fails here with a
         // NullPointerException, before the other checks.
         String internedScope = p_scope.intern();

         // Any scope other than out, in or inout is rejected, case-sensitively.
         if ((internedScope != QBDP_SCOPE_OUT) && (internedScope != QBDP_SCOPE_IN) && (internedScope != QBDP_SCOPE_INOUT)) {
            throw(new IllegalArgumentException("value " + internedScope + " not valid for p_scope"));
         }

         if (p_typeName == null) {
            throw(new NullPointerException("p_typeName must not be null"));
         }

         if (p_dcdType == null) {
            throw(new NullPointerException("p_dcdType must not be null"));
         }
         isElement = p_isElement;
         scope = internedScope;
         typeName = p_typeName;
         dcdType = p_dcdType;
         length = p_length;
      }
   }

   /**
    * <code>QueryByDllSpec</code> contains the metadata of a <code>QueryByDLL</code>
    * type constructor.
    */
   public static class QueryByDllSpec {
      /**
       * One shared empty array; safe to share because a zero-length array has no elements to
       * change.
       */
      private static final QueryByDllParameterSpec[] QBD_EMPTY_PARAMETERS = new QueryByDllParameterSpec[0];
      public final String              idName, dllName, 
                                       methodName, methodReturnTypeName, 
                                      methodReturnComponentTypeName;
      public final Class               returnObjectClass;
      private QueryByDllParameterSpec[]	   m_parameters = QBD_EMPTY_PARAMETERS;

      //~ Constructors ----------------------------------------------------------

      /**
       * Constructs an <code>QueryByDLLSpec</code> instance; `null' is a legal
       * value for <code>p_methodReturnTypeName</code> and
       * <code>p_methodReturnComponentTypeName</code>. By default parameters is a
       * zero length array.
       * @throws NullPointerException <code>p_idName</code>,
       * <code>p_dllName</code>, <code>p_methodName</code> or
       * <code>p_returnObjectClass</code> is `null'.
       */
      public QueryByDllSpec(
		   /*in*/ final String       p_idName, 
         /*in*/ final String       p_dllName, 
         /*in*/ final String       p_methodName, 
         /*in*/ final String       p_methodReturnTypeName, 
         /*in*/ final String       p_methodReturnComponentTypeName,
         /*in*/ final Class 	p_returnObjectClass) throws NullPointerException {
         if (p_idName == null) {
            throw(new NullPointerException("p_idName must not be null"));
         }

         if (p_dllName == null) {
            throw(new NullPointerException("p_dllName must not be null"));
         }

         if (p_methodName == null) {
            throw(new NullPointerException("p_methodName must not be null"));
         }

         if (p_returnObjectClass == null) {
            throw(new NullPointerException("p_returnObjectClass must not be null"));
         }

         idName = p_idName;
         dllName = p_dllName;
         methodName = p_methodName;
         methodReturnTypeName = p_methodReturnTypeName;
         methodReturnComponentTypeName = p_methodReturnComponentTypeName;
         returnObjectClass = p_returnObjectClass;
      }

      //~ Methods ---------------------------------------------------------------

      /**
       * @return The array with parameter specifications belonging to this
       * specification. Will never be `null'.
       */
      public QueryByDllParameterSpec[] getParameters() {
         return(m_parameters);
      }

      /**
       * Sets the paramter array associated with this object. Use an empty array
       * to indicate no parameters are necessary, `null' is treated as an empty
       * array. A copy of <code>p_parameters</code> is not made internally.
       */
      public void setParameters(
		  /*in*/ final QueryByDllParameterSpec[] p_parameters) {
         // The caller's array is stored as is, so later changes to it are seen by this spec. null
         // selects the shared empty array, so getParameters never returns null.
         m_parameters = ((p_parameters == null) ? QBD_EMPTY_PARAMETERS : p_parameters);
      }
   }

   /**
    * <code>BaanDLLCallParameterSpec</code> contains the metadata needed to setup and
    * handle parameters used in the <code>BaanDLLCall</code> type of BAAN constructors.
    */
   public static class BaanDllCallParameterSpec {

      public static final String      BDCP_SCOPE_OUT = "out".intern(), BDCP_SCOPE_IN = "in".intern(), 
			      BDCP_SCOPE_INOUT = "inout".intern();
	   public final boolean	      isElement;
      public final String             scope, typeName, dcdType, 
                                      length;

      //~ Constructors ----------------------------------------------------------

      /**
       * Constructs a <code>BaanDllCallParameterSpec</code> instance; `null' is a
       * legal value for p_length.
       * @param p_isElement <code>true</code> you pass a <code>BusinessObject</code>
       * @param p_scope the scope of the parameter. Must be one of `out', `in'
       * or `inout', or a value equal to one of the scope-constants in this class.
       * @param p_typeName the type of the parameter. Must not be `null'.
       * @param p_dcdType the DirectQuery type of the parameter. Must not be `null'.
       * @param p_length the maximum length of the parameter.
       * @throws NullPointerException `p_dcdType' or `p_typeName' is `null'.
       * @throws IllegalArgumentException `p_scope' does not have one of the aforementioned
       * values.
       */
      public BaanDllCallParameterSpec(
		   /*in*/ boolean	  p_isElement,
         /*in*/ final String                 p_scope, 
         /*in*/ final String                 p_typeName, 
         /*in*/ final String                 p_dcdType, 
         /*in*/ final String                 p_length) throws NullPointerException, IllegalArgumentException {
         // Interning first lets the checks below and in createBaanDllCall use identity. A null
         // scope fails here with a NullPointerException.
         String internedScope = p_scope.intern();

         if ((internedScope != BDCP_SCOPE_OUT) && (internedScope != BDCP_SCOPE_IN) && (internedScope != BDCP_SCOPE_INOUT)) {
            throw(new IllegalArgumentException("value " + internedScope + " not valid for p_scope"));
         }

         if (p_typeName == null) {
            throw(new NullPointerException("p_typeName must not be null"));
         }

         if (p_dcdType == null) {
            throw(new NullPointerException("p_dcdType must not be null"));
         }
         isElement = p_isElement;
         scope = internedScope;
         typeName = p_typeName;
         dcdType = p_dcdType;
         length = p_length;
      }
   }

	/**
    * <code>BaanDLLCallSpec</code> contains the metadata of a <code>BaanDLLCall</code>
    * type constructor.
    */
   public static class BaanDllCallSpec {
      private static final BaanDllCallParameterSpec[] BDC_EMPTY_PARAMETERS = new BaanDllCallParameterSpec[0];
      public final String              dllName, 
                                       methodName, methodReturnTypeName, 
                                      methodReturnComponentTypeName;
      public final Class               returnObjectClass;
      private BaanDllCallParameterSpec[]	   m_parameters = BDC_EMPTY_PARAMETERS;

      //~ Constructors ----------------------------------------------------------

      /**
       * Constructs an <code>BaanDLLCallSpec</code> instance; `null' is a legal
       * value for <code>p_methodReturnTypeName</code> and
       * <code>p_methodReturnComponentTypeName</code>. By default parameters is a
       * zero length array.
       * @throws NullPointerException <code>p_dllName</code>,
       * <code>p_methodName</code> or
       * <code>p_returnObjectClass</code> is `null'.
       */
      public BaanDllCallSpec(
         /*in*/ final String       p_dllName, 
         /*in*/ final String       p_methodName, 
         /*in*/ final String       p_methodReturnTypeName, 
         /*in*/ final String       p_methodReturnComponentTypeName,
         /*in*/ final Class 	p_returnObjectClass) throws NullPointerException {
         if (p_dllName == null) {
            throw(new NullPointerException("p_dllName must not be null"));
         }

         if (p_methodName == null) {
            throw(new NullPointerException("p_methodName must not be null"));
         }

         if (p_returnObjectClass == null) {
            throw(new NullPointerException("p_returnObjectClass must not be null"));
         }

         dllName = p_dllName;
         methodName = p_methodName;
         methodReturnTypeName = p_methodReturnTypeName;
         methodReturnComponentTypeName = p_methodReturnComponentTypeName;
         returnObjectClass = p_returnObjectClass;
      }

      //~ Methods ---------------------------------------------------------------

      /**
       * @return The array with parameter specifications belonging to this
       * specification. Will never be `null'.
       */
      public BaanDllCallParameterSpec[] getParameters() {
         return(m_parameters);
      }

      /**
       * Sets the paramter array associated with this object. Use an empty array
       * to indicate no parameters are necessary, `null' is treated as an empty
       * array. A copy of <code>p_parameters</code> is not made internally.
       */
      public void setParameters(
		  /*in*/ final BaanDllCallParameterSpec[] p_parameters) {
         // Stored without a copy, as in QueryByDllSpec. null becomes the shared empty array.
         m_parameters = ((p_parameters == null) ? BDC_EMPTY_PARAMETERS : p_parameters);
      }
   }

   //--------------------------------------------------------------------------

   /**
    * <code>BaanSqlQuerySubLayoutSpec</code> holds all metadata needed to
    * set up the sub-content of a <code>BaanSQLQuery</code>-layout;
    * i.e. the **SELECT-*.
    * They are used recursively, inside <code>BaanSqlQueryLayoutSpec</code>
    * instances, to provide complex query results.
    */
   public static class BaanSqlQuerySubLayoutSpec {

      /* ---------------------------------------------------------------------- */

      //~ Instance fields -------------------------------------------------------

      public final BaanSqlQueryLayoutSpec	layoutDef;
      public final boolean		isReference;
      public final BaanSqlQuerySpec	querySpec;
      public final boolean		shouldAppendConstructor, shouldProcessLayoutDef;

      //~ Constructors ----------------------------------------------------------

      public BaanSqlQuerySubLayoutSpec(
		   /*in*/ final BaanSqlQueryLayoutSpec	p_layoutDef,
         /*in*/ final boolean		p_isReference,
         /*in*/ final BaanSqlQuerySpec	p_querySpec,
         /*in*/ final boolean		p_shouldAppendConstructor,
         /*in*/ final boolean		p_shouldProcessLayoutDef) throws NullPointerException {
         if (p_layoutDef == null) {
            throw(new NullPointerException("p_layoutDef must not be null"));
         }
         // querySpec may be null; the layout then gets no constructor reference.
         layoutDef = p_layoutDef;
         isReference = p_isReference;
         querySpec = p_querySpec;
         shouldAppendConstructor = p_shouldAppendConstructor;
         shouldProcessLayoutDef = p_shouldProcessLayoutDef;
      }
   }

   /* ********************************************************************** */

   /**
    * <code>BaanSqlQueryLayoutSpec</code> holds all metadata needed to
    * set up the layout of a <code>BaanSQLQuery</code>-type of constructor;
    * i.e. the **FROM-* and where the **SELECT-* is excluded. They are used
    * recursively to provide complex query results and dependencies between
    * those.
    */
   public static class BaanSqlQueryLayoutSpec {

      /* ********************************************************************** */

      /* ---------------------------------------------------------------------- */
      private static final BaanSqlQuerySubLayoutSpec[]    BSQ_EMPTY_SUBLAYOUTS 
                                                            =new BaanSqlQuerySubLayoutSpec[0];

      //~ Instance fields -------------------------------------------------------

      private BaanSqlQuerySubLayoutSpec[]	m_subLayouts = BSQ_EMPTY_SUBLAYOUTS;

      public final String			typeName;
      public final boolean		isAlias;

      //~ Constructors ----------------------------------------------------------

      public BaanSqlQueryLayoutSpec(
         /*in*/ final String			p_typeName,
         /*in*/ final boolean		p_isAlias) throws NullPointerException {
         if (p_typeName == null) {
            throw(new NullPointerException("p_typeName must not be null"));
         }
         typeName=p_typeName;
         isAlias = p_isAlias;
      }

      //~ Methods ---------------------------------------------------------------

      public BaanSqlQuerySubLayoutSpec[] getSubLayouts() {
         return(m_subLayouts);
      }

      public void setSubLayouts(
		  /*in*/ final BaanSqlQuerySubLayoutSpec[] p_subLayouts) {
         // null becomes the shared empty array, which the layout walk handles as having no
         // sublayouts.
         m_subLayouts = ((p_subLayouts == null) ? BSQ_EMPTY_SUBLAYOUTS : p_subLayouts);
      }
   }

   /* ********************************************************************** */

   /**
    * <code>BaanSqlQueryReturnTypeSpec</code> holds all metadata needed to
    * handle the return value of a <code>BaanSQLQuery</code>.
    */
   public static class BaanSqlQueryReturnTypeSpec {
      public final Class		   returnElementClass;

      public BaanSqlQueryReturnTypeSpec(
         /*in*/ final Class		   p_returnElementClass) throws NullPointerException {
         if (p_returnElementClass == null) {
            throw(new NullPointerException("p_returnElementClass must not be null"));
         }
         returnElementClass=p_returnElementClass;
      }
   }

   /* ********************************************************************** */

   /**
    * <code>BaanSqlQueryParameterSpec</code> holds all metadata needed to
    * handle parameters used in the <code>BaanSQLQuery</code> type of BAAN constructors.
    */
   public static class BaanSqlQueryParameterSpec {

      /* ---------------------------------------------------------------------- */

      //~ Instance fields -------------------------------------------------------

      public final String			typeName, dcdType, relatedColumn;

      //~ Constructors ----------------------------------------------------------

      /**
       * Constructs a <code>BaanSqlQueryParameterSpec</code> instance; `null' is a
       * legal value for p_relatedColumn.
       * @param p_typeName the type of the parameter. Must not be `null'.
       * @param p_dcdType the DirectQuery type of the parameter. Must not be `null'.
       * @param p_relatedColumn a column which the parameter relates to (see DiectQuery).
       * @throws NullPointerException `p_dcdType' or `p_typeName' is `null'.
       */
      public BaanSqlQueryParameterSpec(
         /*in*/ final String			p_typeName, 
         /*in*/ final String			p_dcdType, 
         /*in*/ final String			p_relatedColumn) throws NullPointerException {
         if (p_typeName == null) {
            throw(new NullPointerException("p_typeName must not be null"));
         }

         if (p_dcdType == null) {
            throw(new NullPointerException("p_dcdType must not be null"));
         }
         typeName=p_typeName;
         dcdType=p_dcdType;
         relatedColumn=p_relatedColumn;
      }
   }

   /* ********************************************************************** */

   /**
    * <code>BaanSqlQuerySpec</code> holds all information about a constructor
    * of type <code>BaanSQLQuery</code>.
    */
   public static class BaanSqlQuerySpec {
      private static final BaanSqlQueryParameterSpec[] BSQ_EMPTY_PARAMETERS = new BaanSqlQueryParameterSpec[0];
      private BaanSqlQueryParameterSpec[]		   m_parameters = BSQ_EMPTY_PARAMETERS;

      public final String		queryText, idName;
      public final BaanSqlQueryLayoutSpec layoutDef;
      public final BaanSqlQueryReturnTypeSpec returnType;

      //~ Methods ---------------------------------------------------------------

      public BaanSqlQuerySpec(
		  /*in*/ final String				p_queryText, 
		  /*in*/ final String				p_idName, 
		  /*in*/ final BaanSqlQueryLayoutSpec		p_layoutDef,
		  /*in*/ final BaanSqlQueryReturnTypeSpec	p_returnType) throws NullPointerException {
         if (p_queryText == null) {
            throw(new NullPointerException("p_queryText must not be null"));
         }

         if (p_idName == null) {
            throw(new NullPointerException("p_idName must not be null"));
         }
         // layoutDef and returnType are not checked. A null layoutDef only means no layout, but
         // returnType is needed before the spec is executed.
         queryText=p_queryText;
         idName=p_idName;
         layoutDef=p_layoutDef;
         returnType=p_returnType;
      }

      public BaanSqlQueryParameterSpec[] getParameters() {
         return(m_parameters);
      }

      public void setParameters(/*in*/ final BaanSqlQueryParameterSpec[] p_parameters) {
         // null becomes the shared empty array, so the parameter loops run zero times.
         m_parameters = ((p_parameters == null) ? BSQ_EMPTY_PARAMETERS : p_parameters);
      }
   }

   //##########################################################################
   // BdmAdapter
   //##########################################################################

   private static class BdmAdapter extends BusinessDocumentManager {
      private BaanSQLQuery m_currentBaanSqlQuery;
      private String m_currentBaanSqlQueryId;
      private Class m_currentReturnElementClass;
	private final BusinessObjectManager outer;
      //~ Constructors ----------------------------------------------------------

      BdmAdapter(/*in*/ final BusinessObjectManager p_outer) throws BusException {
         super();
		// Must be set before registerBusinessObjects, which calls back into outer.
		outer = p_outer;
         // Runs inside the BusinessObjectManager constructor, before m_impl is assigned and before
         // subclass field initializers have run. So getBusinessObjectClasses must not depend on
         // subclass instance state or on m_impl.
         registerBusinessObjects();
      }

      BdmAdapter(/*in*/ final BusinessObjectManager p_outer, final String p_userID, final String p_password) throws BusException {
         super(p_userID, p_password);
		outer = p_outer;
         registerBusinessObjects();
      }

      //~ Methods ---------------------------------------------------------------

      private void registerBusinessObjects() {
         // Every returned class is registered along with its dependencies. A class listed twice,
         // or reached both directly and as a dependency, is registered only once.
         Class[]                     bos = outer.getBusinessObjectClasses();

         for(int i = 0; i < bos.length; i++) {
            // Registration order follows the array, but duplicates and shared dependencies are
            // skipped by the check in registerBusinessObject.
            registerBusinessObject(bos[i]);
         }
      }

      /**
       * Closes underlying businessDocument objects.
       * @see com.valmeren.bdf.BusinessDocumentManager#close
       */
      void closeAdapt() {
         // Close never throws. A BusException from the super close is dropped, so callers cannot
         // tell whether closing succeeded.
         try {
            super.close();
         } catch(BusException e) {
            ; // ignored
         }
      }

      /**
       * Sets the user information in this manager
       * @param p_userInfo user information
       * @see com.valmeren.bdf.BusinessDocumentManager#setUserInfo
       */
      void setUserInfoAdapt(/*in*/ com.garrarix.b3.boi1.IUserInfo p_userInfo) {
         try {
            super.setUserInfo(p_userInfo);
         } catch(BusException e) {
            // A failing setUserInfo is turned into an unchecked BoiProgrammingRException, with the
            // original as cause.
            throw(new BoiProgrammingRException(e.getMessage(), e));
         }
      }

      //Overwrites the content info of this manager at runtime with the given license.
      void setContentLicense(String p_license) {
         // Replaces the content info object, not just its license field.
         super.setContentInfo(new ContentInfoCoImpl(p_license));
      }

      /**
       * Registers the BusinessObject class and its dependencies, adds the
       * necessary name to implementation bindings
       */
      private void registerBusinessObject(/*in*/ final Class p_businessObjectImplementationClass) {
         String[]                    names = BusinessObject.getNames(p_businessObjectImplementationClass);

         // The registered-implementation check comes first and the binding is made before
         // recursing. Together these stop cyclic dependencies: with A depending on B and B on A,
         // the second visit to A finds it already registered and returns.
         if(getRegisteredImplementation(p_businessObjectImplementationClass) == null) {
            // Iterate over all names of the Business Object:
            for(int j = 0; j < names.length; j++) {
               // Every name of the class maps to the same class, which is also bound as its own
               // implementation below.
               registerName2Interface(names[j],p_businessObjectImplementationClass);
            }

            registerInterface2Implementation(p_businessObjectImplementationClass, 
                                             p_businessObjectImplementationClass);

            // Iterate over the dependencies of the Business Object:
            Class[]                     dependencies = BusinessObject.getDependencies(p_businessObjectImplementationClass);

            // Dependencies are registered after the class itself, depth first, so every class
            // reachable from getBusinessObjectClasses gets name bindings.
            for(int j = 0; j < dependencies.length; j++) {
               registerBusinessObject(dependencies[j]);
            }
         }
         // end if
      }
      // end registerBusinessObject

      /**
       * This method collects the manager related information of the BusinessObject
       * and passes the BusinessElement to the method of the super class.
       * @param p_businessObject BusinessObject.
       * @see #removeAdapt
       */
      void add(/*in*/ final BusinessObject p_businessObject) {
         BusinessElement             node = p_businessObject.getNode();

         // Only synchronizable elements are accepted. The element is bound to this manager before
         // it is added.
         if(node.isSynchronizable()) {
            node.setManager(this);
            super.add(node);
         } else { // if
            throw(new RuntimeException("Cannot add a readonly Business Object"));
         }
      }

      /**
       * Performs the synchronization of the complete document
       * @exception BoiSynchronizationException
       */
      void synchronizeAdapt() throws BoiSynchronizationException, BoiException {
         // Called via synchronize; errors from the super call are translated to Boi exceptions.
         try {
            super.synchronize();
         } catch(BusSynchronizationException e) {
            throw((BoiSynchronizationException)BoiToolkit.getDefaultToolkit().createBoiException(e));
         } catch(BusException e) {
            throw(BoiToolkit.getDefaultToolkit().createBoiException(e));
         }
      }

      /**
       * Pings the backend.
       * @exception BoiException
       * @see com.valmeren.bdf.BusinessDocumentManager#ping
       */
      void pingAdapt() throws BoiException {
         try {
            super.ping();
         } catch(BusException e) {
            throw(BoiToolkit.getDefaultToolkit().createBoiException(e));
         }
      }

      /**
       * Performs the initialization with the given configuration string.
       * @exception BoiException
       * @see com.valmeren.bdf.BusinessDocumentManager#initialize
       */
      void initializeAdapt(String p_ConfigString) throws BoiException {
         try {
            super.initialize(p_ConfigString);
         } catch(DirectoryException e) {
            throw(BoiToolkit.getDefaultToolkit().createBoiException(e));
         } catch(BusException e) {
            throw(BoiToolkit.getDefaultToolkit().createBoiException(e));
         }
      }

      /**
       * For clients only.
       * This method collects the manager related information of the BusinessObject
       * and passes the BusinessElement to the method of the Business Manager class Object.
       */
      void releaseAdapt(/*in*/ final BusinessObject p_businessObject) {
         // No read-only check here, unlike add and remove; releasing works for any Business
         // Object.
         super.release(p_businessObject.getNode());
      }

      /**
       * For clients only.
       * This method collects the manager related information of the BusinessObject
       * and passes the BusinessElement to the method of the Business Manager class Object.
       */
      void removeAdapt(/*in*/ final BusinessObject p_businessObject) {
         BusinessElement             node = p_businessObject.getNode();

         // Read-only Business Objects cannot be marked for removal; a RuntimeException is thrown
         // before the super call.
         if(node.isSynchronizable()) {
            super.remove(node);
         } else { // if
            throw(new RuntimeException("Cannot remove a readonly Business Object"));
         }
      }

      /**
       * Returns at a given point in time a set of warnings collected from the backend.
       * @see com.valmeren.bdf.BusinessDocumentManager#getWarnings
       */
      IExceptionDescriptor[] getWarningsAdapt() {
         // The descriptors are built from the backend warnings at the moment of the call.
         return(BoiException.createDescriptors(super.getWarnings()));
      }

      /**
       Replaces the old Business Object by the new one; both may be null.
      */
      void changeBusinessObject(/*in*/ BusinessObject p_oldBusinessObject, /*in*/ BusinessObject p_newBusinessObject) {
         BusinessElement             oldNode;

         // Either side may be null; only the non-null sides are checked for being synchronizable.
         // Both nodes, or null, go to update as given.
         if(p_oldBusinessObject == null) {
            oldNode = null;
         } else {
            oldNode = p_oldBusinessObject.getNode();

            if(!oldNode.isSynchronizable()) {
               throw(new RuntimeException("Cannot change a readonly Business Object"));
            }
         }

         BusinessElement             newNode;

         if(p_newBusinessObject == null) {
            newNode = null;
         } else {
            newNode = p_newBusinessObject.getNode();

            // The new object is checked too, so neither side of an update may be read-only.
            if(!newNode.isSynchronizable()) {
               throw(new RuntimeException("Cannot change a readonly Business Object"));
            }
         }

         super.update(oldNode,newNode);
      }

      /*
       * Executes a Baan SQL query on the baan back-end business logic,
       * given a specification and an array of parameters for that
       * specification.
       * When the query text contains a `$', the client-side parameters
       * are processed.
       * @param p_baanSqlQuerySpec query specification. Must not be null.
       * @return the constructed BaanSQLQuery.
       * @exception BoiException
       */
      private BaanSQLQuery baanSqlQuery(/*in*/ final BaanSqlQuerySpec p_baanSqlQuerySpec, /*in*/ final String[] p_parameters) throws BoiException {
         // Parameters are declared only by the loop below, which attaches the values given.
         BaanSQLQuery                result = createBaanSqlQuery(p_baanSqlQuerySpec,false);

         BaanSqlQueryParameterSpec[] parameterSpecs = p_baanSqlQuerySpec.getParameters();

         // p_parameters is indexed once per parameter spec. When the spec declares parameters it
         // needs at least that many entries, so null is only usable for specs without parameters.
         for(int i = 0; i < parameterSpecs.length; i++) {
            BaanSqlQueryParameterSpec paramSpec = parameterSpecs[i];
            result.addParameter(paramSpec.typeName, p_parameters[i], paramSpec.dcdType, paramSpec.relatedColumn);
         } // for

		// Only process the client-side parameters when the statement
		// contains any references to the parameters ($):
		if (p_baanSqlQuerySpec.queryText.indexOf('$') != -1) {
			try
			{
				result.processClientSideParameters();
			} catch(BusException e) {
				throw(BoiToolkit.getDefaultToolkit().createBoiException(e));
			}
		}

         return(result);
      }

      Iterator baanSqlQueryIterator(/*in*/ final BaanSqlQuerySpec p_baanSqlQuerySpec, /*in*/ final String[] p_parameters) throws BoiException {
         BaanSQLQuery                result = baanSqlQuery(p_baanSqlQuerySpec,p_parameters);

         // returnType must be set on the spec; it is dereferenced here and in the other query
         // paths.
         return(BoiToolkit.getDefaultToolkit().createIterator(result,this,p_baanSqlQuerySpec.returnType.returnElementClass));
      }

      BusinessObject baanSqlQueryBusinessObject(/*in*/ final BaanSqlQuerySpec p_baanSqlQuerySpec, /*in*/ final String[] p_parameters) throws BoiException, BoiApplicationException {
         BaanSQLQuery                baanSqlQuery = baanSqlQuery(p_baanSqlQuerySpec,p_parameters);
         // Executes immediately, unlike the iterator variant, which leaves execution to the
         // toolkit iterator.
         DataSet                     dataSet;

         try {
            dataSet = super.retrieveData(baanSqlQuery);
         } catch(BusApplicationException e) {
            throw((BoiApplicationException)BoiToolkit.getDefaultToolkit().createBoiException(e));
         } catch(BusException e) {
            throw(BoiToolkit.getDefaultToolkit().createBoiException(e));
         }

         // Walks the whole data set even after a match is found, so every tuple is removed from
         // it. The first tuple whose object is an instance of the return class is kept; the rest
         // are discarded.
         Tuple                       tuple = dataSet.getFirstTuple();
         BusinessObject              result = null;

         while(tuple != null) {
            // The next tuple is read before the current one is removed, so the walk does not
            // depend on the removed tuple's links.
            Tuple                       nextTuple = tuple.getNextTuple();

            try {
               dataSet.removeTuple(tuple);

               // Tuples that do not convert to a Business Object give a ClassCastException and are
               // skipped, as are objects of other classes.
               BusinessObject              test = BusinessObject.elementToBo(tuple.getOriginal());

               if((result == null) && (p_baanSqlQuerySpec.returnType.returnElementClass.isInstance(test))) {
                  result = test;
               }
            } catch(ClassCastException e) {
               // do nothing, just ignore
            }

            tuple = nextTuple;
         }

         return(result);
      }

      /**
       * Adds a Baan SQL constructor metadata-parameters.
       * Should be immediately followed by a call to `getIterator()'.
       * @param p_baanSqlQuerySpec query specification. Must not be null;
	    * its `idName' must equal the one of the previously added query.
       * @param p_parameters parameters for the SQL constructor. May be null.
       * Each result of the SQL construct will have an object of this class.
       * @throws IllegalStateException If a different query than the previous one
       * is added.
       */
      void addBaanSqlQuery(/*in*/ final BaanSqlQuerySpec p_baanSqlQuerySpec, /*in*/ final String[] p_parameters) throws IllegalStateException {
         // The first add after construction or after getIterator creates the construct and fixes
         // its id and return class. Later adds must use the same idName. Their layout and return
         // type are not re-read; only one more parameter set is appended.
         if(m_currentBaanSqlQuery == null) {
            m_currentBaanSqlQuery = createBaanSqlQuery(p_baanSqlQuerySpec,false);
			m_currentBaanSqlQueryId = p_baanSqlQuerySpec.idName;
            m_currentReturnElementClass = p_baanSqlQuerySpec.returnType.returnElementClass;
         } else if(!m_currentBaanSqlQueryId.equals(p_baanSqlQuerySpec.idName)) {
            // A different idName is refused while a batch is pending. The pending batch is kept,
            // so getIterator still returns it.
            throw(new IllegalStateException("Can't iterate over different Queries (i.e. Constructors); Please call 'getIterator()' to clear the Managers state"));
         }

         BaanSQLQuery                current = m_currentBaanSqlQuery;
         BaanSqlQueryParameterSpec[] parameterSpecs = p_baanSqlQuerySpec.getParameters();

         // Each call adds exactly one parameter set. Example: three adds with the same spec give
         // one construct with three parameter sets.
         for(int i = 0; i < parameterSpecs.length; i++) {
            BaanSqlQueryParameterSpec paramSpec = parameterSpecs[i];
            current.addParameter(paramSpec.typeName, p_parameters[i], paramSpec.dcdType, paramSpec.relatedColumn);
         }

         // Closes the current parameter set, so the next call's values form a new set.
         current.addParameterSetToList();
      }

      /**
       * Creates a BaanSQLQuery constructor metadata sub-contents and layout.
       * @param p_baanSqlQuerySpec query specification. Must not be null
	    * @param p_recursive when true, the specified parameters are added
       * without values.
       * @return the resulting BaanSQLQuery.
       */
      private BaanSQLQuery createBaanSqlQuery(/*in*/ final BaanSqlQuerySpec p_baanSqlQuerySpec, final boolean p_recursive) {
         // factory comes from BusinessDocumentManager; the "BaanSQL" kind name must give a
         // BaanSQLQuery, or the cast fails.
         BaanSQLQuery                baanSqlQuery = (BaanSQLQuery)factory.createConstructor("BaanSQL");

         baanSqlQuery.setQueryText(p_baanSqlQuerySpec.queryText);
         baanSqlQuery.setId(p_baanSqlQuerySpec.idName);

         /*
          * When it is not recursive, we also leave out the specified
          * parameters.
          */
         if(p_recursive) {
            // Top-level callers pass false because they add the parameters with values themselves
            // afterwards. Declaring them here as well would add each parameter twice.
            BaanSqlQueryParameterSpec[] parameterSpecs = p_baanSqlQuerySpec.getParameters();

            for(int i = 0; i < parameterSpecs.length; i++) {
               BaanSqlQueryParameterSpec paramSpec = parameterSpecs[i];
               baanSqlQuery.addParameter(paramSpec.typeName, null, paramSpec.dcdType, paramSpec.relatedColumn);
            }
         }

         // A null layoutDef is allowed; the query is then built with no layout at all.
         if(p_baanSqlQuerySpec.layoutDef != null) {
            Layout                      layout = baanSqlQuery.createLayout().createLayout(p_baanSqlQuerySpec.layoutDef.typeName);

            // Recursive loop through all the sublayouts:
            BaanSqlQuerySubLayoutSpec[] subLayoutSpecs = p_baanSqlQuerySpec.layoutDef.getSubLayouts();

            // Nothing is pushed for an empty sublayout array, because the loop below always reads
            // index 0 of the top array.
            if(subLayoutSpecs.length != 0) {
               // Example: sublayouts [A, B], where A has nested [A1] and should be processed. A is
               // created under layout, then [A1] is pushed and A1 is created under A. A1 is the
               // last in its array, so [A1] is popped and parentLayout goes back to layout. With
               // phase0 false, A is not created again; the index moves to 1 and B is created under
               // layout. B is the last, so the outer array is popped and the loop ends.
               Stack                       layoutStack = new Stack<BaanSqlQuerySubLayoutSpec[]>();
               IntStack                    indexStack = new IntStack(AVG_LAYOUT_DEPTH);
               Layout                      parentLayout = layout;

               // Phase 0 creates the layout at the current index; phase 1
               // moves on to the next sibling or back to the higher level:
               boolean                     phase0 = true;

               layoutStack.push(subLayoutSpecs);
               indexStack.push(0);

               // Walks the sublayout tree depth first without recursion. The two stacks always
               // have the same depth. The top of layoutStack is the sibling array being processed,
               // the top of indexStack is the position in it, and parentLayout is the layout that
               // new siblings at that level are created under. The loop ends when the outermost
               // array is popped.
               while(!layoutStack.empty()) {
                  // Read fresh on every pass, because a push or an index increment before a
                  // continue changes the top of both stacks.
                  int index = indexStack.peek();
                  subLayoutSpecs = (BaanSqlQuerySubLayoutSpec[])layoutStack.peek();

                  BaanSqlQuerySubLayoutSpec subSpec = subLayoutSpecs[index];
                  BaanSqlQueryLayoutSpec layoutSpec = subSpec.layoutDef;

                  // Phase 0:
                  if(phase0) {
                     // Runs only in phase 0. When the loop returns to a level after finishing a
                     // nested array, phase0 is false, so the entry whose children were just built
                     // is not created a second time.
                     Layout newLayout = parentLayout.createLayout(layoutSpec.typeName);

                     // Handle references:
                     if(subSpec.isReference) {
                        newLayout.setReference(true);
                     }

                     // Handle aliases:
                     if(layoutSpec.isAlias) {
                        newLayout.setAlias(true);
                     }

                     // Handle separated sql constructs:
                     if(subSpec.querySpec != null) {
                        // The layout names its construct by the referenced spec's idName with a
                        // '#' prefix. The construct is appended only when shouldAppendConstructor
                        // is set. Otherwise a construct with that id has to be supplied some other
                        // way.
                        newLayout.setConstructor('#' + subSpec.querySpec.idName);

                        // Whether to create the sql construct immediately:
                        if(subSpec.shouldAppendConstructor) {
                           // Builds the referenced construct with p_recursive true, so its
                           // parameters are declared without values. It is appended to the outer
                           // query being built, not to the sub construct.
                           baanSqlQuery.appendConstructor(createBaanSqlQuery(subSpec.querySpec,true));
                        }
                     }

                     // If there is further stuff on this level we go one level deeper:
                     if(subSpec.shouldProcessLayoutDef) {
                        BaanSqlQuerySubLayoutSpec[] nestedSubLayoutSpecs = layoutSpec.getSubLayouts();

                        // An empty nested array is treated like a leaf. Pushing it would index
                        // element 0 of a zero-length array.
                        if(nestedSubLayoutSpecs.length != 0) {
                           // Descending: the new layout becomes the parent for the nested array.
                           // Continue skips phase 1, so the current index stays on the stack until
                           // the nested level is done.
                           parentLayout = newLayout;
                           layoutStack.push(nestedSubLayoutSpecs);
                           indexStack.push(0);
                           continue;
                        }
                     }

                     // The entry has no children to visit, so go straight to phase 1 for this same
                     // index.
                     phase0 = false;
                  }

                  // Phase 1:
                  indexStack.pop();

                  // The pop above drops the current index. If there is a next sibling, its index
                  // replaces it and phase 0 builds it. Otherwise the index stays popped and the
                  // level is closed below.
                  if(index < subLayoutSpecs.length - 1) {
                     phase0 = true;
                     indexStack.push(index + 1); // increment index

                     continue;
                  }

                  // All sublayouts are done, get back to higher level:
                  parentLayout = parentLayout.getParentLayout();

                  // Closes a finished level: parentLayout moves up one and the sibling array is
                  // dropped. This keeps the two stacks the same depth. After the outermost level,
                  // parentLayout ends above layout, but it is not read again.
                  layoutStack.pop();
               }
            }
         }

         return(baanSqlQuery);
      }
      /* createBaanSqlQuery */

      /*
       * Executes a Baan Dll-call on the Baan back-end business logic,
       * given a specification and an array of parameters for that
       * specification.
       * @param p_baanDllCallSpec the method to be ran.
       * @param p_parameters array of parameters belonging to that specification.
       * May be null when no parameters are to be used.
       * @return a Vector with all returned objects of `p_baanDllCallSpec.
       * returnObjectClass'.
       * @exception BoiException
       * @throws IllegalArgumentException the number of elements in
       * `p_parameters' does not match
       * `p_parameters.length' or the elements in
       * `p_parameters' are not suited for the
       * `p_baanDllCallSpec.getParameters()[i]'.
       */
      Vector baanDllCallVector(
		  /*in*/ final BaanDllCallSpec p_baanDllCallSpec, 
		  /*in*/ final String[] p_parameters, 
		  /*in*/ final BusinessObject[] p_boParameters) throws BoiException, BoiApplicationException {
         BaanDLLCall 	baanDllCall = createBaanDllCall(p_baanDllCallSpec,p_parameters,p_boParameters);
         DataSet                     dataSet;

         // Application errors map to BoiApplicationException; the cast depends on the toolkit's
         // mapping.
         try {
            dataSet = super.retrieveData(baanDllCall);
         } catch(BusApplicationException e) {
            throw((BoiApplicationException)BoiToolkit.getDefaultToolkit().createBoiException(e));
         } catch(BusException e) {
            throw(BoiToolkit.getDefaultToolkit().createBoiException(e));
         }

         // Collects every matching object in data set order. Tuples that do not convert, or
         // convert to another class, are dropped, and all tuples are removed from the data set.
         Tuple                       tuple = dataSet.getFirstTuple();
         Vector                      result = new Vector();

         while(tuple != null) {
            Tuple                       nextTuple = tuple.getNextTuple();

            try {
               dataSet.removeTuple(tuple);

               BusinessObject              test = BusinessObject.elementToBo(tuple.getOriginal());

               if(p_baanDllCallSpec.returnObjectClass.isInstance(test)) {
                  result.addElement(test);
               }
            } catch(ClassCastException e) {
               // do nothing, just ignore...
            }

            tuple = nextTuple;
         }

         return(result);
      }

		/*
       * Executes a Baan Dll-call on the Baan back-end business logic,
       * given a specification and an array of parameters for that
       * specification.
       * @param p_baanDllCallSpec constructor specification. Must not be null.
       * @param p_parameters array of parameters belonging to that specification.
       * May be null when no parameters are to be used.
       * @return the first object of the Baan Dll call `p_baanDllCallSpec.
       * returnObjectClass'. All other returned objects will be ignored.
       * @exception BoiException
       * @throws IllegalArgumentException the number of elements in
       * `p_parameters' does not match
       * `p_parameters.length' or the elements in
       * `p_parameters' are not suited for the
       * `p_baanDllCallSpec.getParameters()[i]'.
       */
		BusinessObject baanDllCallBusinessObject(
		  /*in*/ final BaanDllCallSpec p_baanDllCallSpec, 
		  /*in*/ final String[] p_parameters,
		  /*in*/ final BusinessObject[] p_boParameters) throws BoiException, BoiApplicationException 
      {
         BaanDLLCall 	baanDllCall = createBaanDllCall(p_baanDllCallSpec,p_parameters,p_boParameters);
         DataSet                     dataSet;

         // Backend application errors keep their own Boi subtype; all other BusException cases
         // become plain BoiException.
         try {
            dataSet = super.retrieveData(baanDllCall);
         } catch(BusApplicationException e) {
            throw((BoiApplicationException)BoiToolkit.getDefaultToolkit().createBoiException(e));
         } catch(BusException e) {
            throw(BoiToolkit.getDefaultToolkit().createBoiException(e));
         }

         // Same walk as baanDllCallVector, but only the first matching object is returned; null if
         // none matches.
         Tuple                       tuple = dataSet.getFirstTuple();
         BusinessObject              result = null;

         while(tuple != null) {
            Tuple                       nextTuple = tuple.getNextTuple();

            try {
               dataSet.removeTuple(tuple);

               BusinessObject              test = BusinessObject.elementToBo(tuple.getOriginal());

               if((result == null) && (p_baanDllCallSpec.returnObjectClass.isInstance(test))) {
                  result = test;
               }
            } catch(ClassCastException e) {
               // do nothing, just ignore...
            }

            tuple = nextTuple;
         }

         return(result);
      }

      /*
       * Creates a BaanDLLCall constructor metadata, dll, method sub-contents.
       * The returned value may be added to the manager, making use of
       * all kinds of aligned parsing.
       * @param p_baanDllCallSpec constructor specification. Must not be null
       * @param p_parameters the string parameters for the Baan Dll call.
       * @param p_boParameters the BusinessObject parameters for the Baan Dll call.
       * @return the constructed BaanDLLCall.
       */
      private BaanDLLCall createBaanDllCall(
		  /*in*/ final BaanDllCallSpec p_baanDllCallSpec,
		  /*in*/ final String[] p_parameters,
		  /*in*/ final BusinessObject[] p_boParameters)
		{
         String[]                    returnObjNames
                                       = BusinessObject.getNames(p_baanDllCallSpec.returnObjectClass);
			String returnElementName = null;
			// The element name is the second name reported for the return class. With fewer than
			// two names it stays null.
			if (returnObjNames != null && returnObjNames.length > 1) {
				returnElementName = returnObjNames[1];
			}

         // The "BaanDLL" kind must give a BaanDLLCall for this cast.
         BaanDLLCall baanDllCall = (BaanDLLCall)factory.createConstructor("BaanDLL");

         baanDllCall.setDLL(p_baanDllCallSpec.dllName);
         baanDllCall.setMethod(p_baanDllCallSpec.methodName, 
                                  p_baanDllCallSpec.methodReturnTypeName,
                                  p_baanDllCallSpec.methodReturnComponentTypeName,
                                  returnElementName);

		int		strNr = 0, boNr = 0;

		BaanDllCallParameterSpec[] parameterSpecs
			= p_baanDllCallSpec.getParameters();
		// Out parameters use no input value. In and inout parameters take the next entry from
		// p_boParameters (elements) or p_parameters (direct values). Example: specs [in value, out
		// value, inout element, in value] use p_parameters[0], nothing, p_boParameters[0],
		// p_parameters[1].
		for (int i = 0; i < parameterSpecs.length; i++) {
			BaanDllCallParameterSpec	pSpec = parameterSpecs[i];

			if (pSpec.isElement) {
				// The scope is compared by identity. This works because the spec constructor
				// always stores the interned scope, and the constants are interned literals.
				if (pSpec.scope == BaanDllCallParameterSpec.BDCP_SCOPE_OUT)
					baanDllCall.addParameter(pSpec.typeName, BaanDllCallParameterSpec.BDCP_SCOPE_OUT, 
											 null, "elements", null, null);
				else
					baanDllCall.addParameterElement(p_boParameters[boNr++].getNode(), 
                                            pSpec.scope, null, "elements", null);
			} else {
				if (pSpec.scope == BaanDllCallParameterSpec.BDCP_SCOPE_OUT)
					baanDllCall.addParameter(pSpec.typeName, BaanDllCallParameterSpec.BDCP_SCOPE_OUT, 
											 pSpec.dcdType, null, pSpec.length, null);
				else
					baanDllCall.addParameter(pSpec.typeName, pSpec.scope, pSpec.dcdType, 
											 null, pSpec.length, p_parameters[strNr++]);
			}
		}

         return(baanDllCall);
      }
      /* createBaanDllCall */

      /*
       * Executes a QueryByDLL call on the Baan back-end business logic,
       * given a specification and an array of parameters for that
       * specification.
       * @param p_queryByDllSpec query specification. Must not be null.
       * @param p_parameters array of parameters belonging to that specification.
       * May be null when no parameters are to be used.
       * @return an `Iterator' over the returned Business Objects. All
       * will be an instance of `p_queryByDllSpec.returnObjectClass'.
       * `hasNext' will never throw a `BoiApplicationException'.
       * @throws IllegalArgumentException the number of elements in
       * `p_parameters' does not match
       * `p_parameters.length' or the elements in
       * `p_parameters' are not suited for the
       * `p_queryByDllSpec.getParameters()[i]'.
       */
		Iterator queryByDllIterator(
		  /*in*/ final QueryByDllSpec p_queryByDllSpec, final String[] p_parameters, final BusinessObject[] p_boParameters) {
         // No call is made here. The construct is handed to the toolkit iterator along with this
         // manager.
         QueryByDLL                  queryByDLL = createQueryByDll(p_queryByDllSpec,p_parameters,p_boParameters);

         // The return class given here decides which objects the iterator hands out.
         return(BoiToolkit.getDefaultToolkit().createIterator(queryByDLL,this,p_queryByDllSpec.returnObjectClass));
      }

      /*
       * Executes a Baan back-end call on the baan back-end business logic,
       * given a specification and an array of parameters for that
       * specification. An instance of the requested class will be returned;
       * all other objects returned in the same call will be discarded.
       * @param p_queryByDllSpec query specification. Must not be null.
       * @param p_parameters array of parameters belonging to that specification.
       * May be null when no parameters are to be used.
       * @return The Business Object which is returned from the baan backend,
	    * having the specified classtype p_queryByDllSpec.returnObjectClass`;
	    * a null-pointer if there is no Business Object which satisfies.
       * @throws IllegalArgumentException the number of elements in
       * `p_parameters' does not match
       * `p_parameters.length' or the elements in
       * `p_parameters' are not suited for the
       * `p_queryByDllSpec.getParameters()[i]'.
       */
		BusinessObject queryByDllBusinessObject(
		  /*in*/ final QueryByDllSpec p_queryByDllSpec, final String[] p_parameters, final BusinessObject[] p_boParameters) throws BoiException, BoiApplicationException {
         QueryByDLL                  queryByDLL = createQueryByDll(p_queryByDllSpec,p_parameters,p_boParameters);
         DataSet                     dataSet;

         // Same exception translation as the BaanDLLCall paths.
         try {
            dataSet = super.retrieveData(queryByDLL);
         } catch(BusApplicationException e) {
            throw((BoiApplicationException)BoiToolkit.getDefaultToolkit().createBoiException(e));
         } catch(BusException e) {
            throw(BoiToolkit.getDefaultToolkit().createBoiException(e));
         }

         // Same first-match walk: all tuples are removed, and null is returned when no object of
         // returnObjectClass is found.
         Tuple                       tuple = dataSet.getFirstTuple();
         BusinessObject              result = null;

         while(tuple != null) {
            Tuple                       nextTuple = tuple.getNextTuple();

            try {
               dataSet.removeTuple(tuple);

               BusinessObject              test = BusinessObject.elementToBo(tuple.getOriginal());

               if((result == null) && (p_queryByDllSpec.returnObjectClass.isInstance(test))) {
                  result = test;
               }
            } catch(ClassCastException e) {
               // do nothing, just ignore...
            }

            tuple = nextTuple;
         }

         return(result);
      }

      /*
       * Creates a QueryByDLL constructor metadata, dll, method sub-contents.
       * The returned value may be added to the manager, making use of
       * all kinds of aligned parsing.
       * @param p_queryByDllSpec query specification. Must not be null
       * @param p_parameters the string parameters for the query by dll
       * @param p_boParameters the BusinessObject parameters for the query by dll
       * @return the constructed QueryByDLL.
       */
		private QueryByDLL createQueryByDll(
		  /*in*/ final QueryByDllSpec p_queryByDllSpec,
		  /*in*/ final String[] p_parameters,
		  /*in*/ final BusinessObject[] p_boParameters) 
		{
         // The "QueryByDLL" kind must give a QueryByDLL for this cast.
         QueryByDLL                  queryByDll = (QueryByDLL)factory.createConstructor("QueryByDLL");

         queryByDll.setDLL(p_queryByDllSpec.dllName);

         queryByDll.setMethod(p_queryByDllSpec.methodName, 
                              p_queryByDllSpec.methodReturnTypeName,
                              p_queryByDllSpec.methodReturnComponentTypeName);

         // Unlike BaanDLLCall, a QueryByDLL construct carries the spec's idName.
         queryByDll.setId(p_queryByDllSpec.idName);

			int		strNr = 0, boNr = 0;

			QueryByDllParameterSpec[] parameterSpecs 
				= p_queryByDllSpec.getParameters();
			// Same consumption rule as createBaanDllCall: out specs take no value, and other specs
			// take the next string or Business Object in order.
			for (int i = 0; i < parameterSpecs.length; i++) {
				QueryByDllParameterSpec		pSpec = parameterSpecs[i];

				if (pSpec.isElement) {
					if (pSpec.scope == QueryByDllParameterSpec.QBDP_SCOPE_OUT)
						queryByDll.addParameter(pSpec.typeName, QueryByDllParameterSpec.QBDP_SCOPE_OUT, 
												null, "elements", null, null);
					else
						queryByDll.addParameterElement(p_boParameters[boNr++].getNode(), 
													   pSpec.scope, null, "elements", null);
				} else {
					if (pSpec.scope == QueryByDllParameterSpec.QBDP_SCOPE_OUT)
						queryByDll.addParameter(pSpec.typeName, QueryByDllParameterSpec.QBDP_SCOPE_OUT, 
												pSpec.dcdType, null, pSpec.length, null);
					else
						queryByDll.addParameter(pSpec.typeName, pSpec.scope, pSpec.dcdType, 
												null, pSpec.length, p_parameters[strNr++]);
				}
			}

         return(queryByDll);
      }
      /* createQueryByDll */

      /**
       * Returns the interface on which objects can be requested from the 
       * currently active constructors.
       * @return the interface on the active constructors.
       * @throws IllegalStateException if this method is called without previous 
	    * calls to `addBaanSqlQuery'.
       */
		Iterator getIterator() throws IllegalStateException {
			Iterator		it;

			// Both fields are set together in addBaanSqlQuery and cleared together below, so
			// either being null means no adds are pending.
			if(m_currentBaanSqlQueryId == null || m_currentBaanSqlQuery == null) {
            throw(new IllegalStateException("Nothing to iterate; first call some add...() method on the Manager"));
			} else {
				BaanSQLQuery                baanSqlQuery = m_currentBaanSqlQuery;
				Class                       returnElementClass = m_currentReturnElementClass;
				// State is cleared before the iterator is created. The next addBaanSqlQuery then
				// starts a new batch, even if iterator creation fails.
				m_currentBaanSqlQuery = null;
				m_currentBaanSqlQueryId = null;
				m_currentReturnElementClass = null;
				it =
					BoiToolkit.getDefaultToolkit().createIterator(baanSqlQuery,
															  this,
															  returnElementClass);
         }

			return(it);
      }

   }
   // end class BdmAdapter
}
