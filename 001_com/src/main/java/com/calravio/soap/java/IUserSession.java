package com.calravio.soap.java;

/**
 * An interface used to enable License Override.  This interface is used internally the Framework.
 */
public interface IUserSession {

   /**
    * Enable License Override for the HTTP Session associated with this UserSession. One-time override using
    * the DLL name.
    */
   public void enableLicenseOverride(String p_dllName);

   /**
    * Enable License Override for the HTTP Session associated with this UserSession. One-time override but using
    * the license id.
    */
   public void enableLicenseOverrideWithId(String p_dllName, int p_id);
   
   /**
    * Return the UserName associated with this UserSession.
    */
   public String getUserName();
   
}
