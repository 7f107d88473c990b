package com.calravio.soap.java;

import com.calravio.soapimpl.java.ManagerFactoryImpl;

import java.io.File;

/**
 * A Generic Factory class that provides all of the basic SOAP Message services.
 */
public abstract class ManagerFactory {

   //Protect the factory
   protected ManagerFactory() {
   }

   /**
    * Return the Manager Factory to use to create Managers to process SOAP messages
    * using the default license (the unrestricted, default install license)
    *
    * @return A valid Manager Factory
    */
   public static ManagerFactory getManagerFactory() throws ManagerException {
      // The constructor is protected, so callers get a factory only through this method. This
      // public class delegates to ManagerFactoryImpl in the implementation package, and any
      // ManagerException raised there reaches the caller unchanged.
      return ManagerFactoryImpl.getManagerFactory();
   }
   /**
    * Closes the Manager. The management, such as closing peer connection, is
    * dependent on the actual Manager implementation. Since the implementation
    * of this method is implementation dependant, the exact semantic of a call to
    * close() is also dependent on the implementation. This method will create a
    * ManagerException in case the call to close returns anything other then 
    * E_SUCCESS.
    *  
    * @throws ManagerException For exception processing the returned data
    */
   public abstract void close() throws ManagerException;
   
   /**
    * Returns the current license info from the application server
    *
    * @throws ManagerException a problem has occoured retrieving the license info.
    */
   public abstract String getLicenseInfo() throws ManagerException;

   /**
    * This method is used to create a new IDispatcher, which is used to dispatch other
    * SOAP requests from within other SOAP requests.
    * 
    */
   public abstract IDispatcher createDispatcher() throws ManagerException;

   /**
    * Creates a Manager used to process BDE requests.  This requires a BDE namespace
    * ('BDE' from the 'calravio.justintime.BDE' namespace) and a security context
    * is never used for this request. Only requests from the same domain in which
    * this Manager is created on will be accepted.
    *
    * @param p_namespace The namespace to match against the BDE requests
    *
    * @throws ManagerException a problem has occoured creating the Manager.
    * @throws IllegalArgumentException The namespace passed in is 0 length  or null.
    */
   public abstract IBdeManager createBdeManager(String p_namespace) throws ManagerException;

   /**
    * Creates a Manager used to process BDE requests.  This requires a BDE namespace
    * ('BDE' from the 'calravio.justintime.BDE' namespace) and will be authenticated with a
    * security context.  Only requests from the same domain in which this Manager is created
    * on will be accepted.
    *
    * @param p_namespace   The namespace to match against the BDE requests
    * @param p_userSession The UserSession to use for authentication purposes.
    *
    * @throws ManagerException a problem has occoured creating the Manager.
    * @throws IllegalArgumentException The namespace passed in is 0 length  or null.
    */
   public abstract IBdeManager createBdeManager(
         String      p_namespace,
         IUserSession p_userSession)
         throws ManagerException;

   /**
    * Create an IUserSession that can be used for authentication purposes.  An
    * IUserSession is used for BDE Authentication only, and at this time cannot
    * be used for generic session authentication.
    */
   public abstract IUserSession createUserSession(String p_userId, String p_password);

   /**
    * Return the WSDL document (as a File) for the given BDE name.
    *
    * This method returns a file containing the WSDL assoicated with the
    * web service with the given p_bdeName.
    *
    * <P>This method will return <C>null</C> if the WSDL for the given
    * p_bdeName can not be found.
    * <P>The WSDL document returned is prepared for the bootstrapping a web
    * service client vendor toolkit.
    * <UL>
    * <LI>All <C>soapAction</C> values are <B>EMPTY</B>.  This is because
    * the way some vendor clients handle the <C>soapAction</C>.
    *
    * <LI>There is only one operation generated per binding.  When a client
    * SDK is generated from a WSDL document with more then one operation, the
    * method signature contains an extra parameter to distinguish which
    * operation the call belongs to.
    *
    * <LI>The web <C>location</C> that the client will connect to is set to
    * the empty string because the environment from which the WSDL is created
    * is almost assuredly not the final production environment.
    *
    * </UL>
    *
    * @param p_bdeName  The name of the BDE who's WSDL should be returned.
    */
   public abstract File getWSDL(String p_bdeName) throws ManagerException;

   /**
    * Return a String[] containing the names of all BDEs available through the
    * Web Service.
    */
   public abstract String[] getWebServices() throws ManagerException;

}
