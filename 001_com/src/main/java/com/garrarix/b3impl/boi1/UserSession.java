package com.garrarix.b3impl.boi1;

import com.garrarix.b3.boi1.IUserInfo;

/**
 * The session of a user: the managers added to it connect to their backends as this user.
 */
public class UserSession {

   private final IUserInfo m_userInfo;
   private String m_licenseOverrideDll;
   private int m_licenseOverrideId = -1;

   public UserSession(IUserInfo p_userInfo) {
      m_userInfo = p_userInfo;
   }

   public String getUserName() {
      return m_userInfo.getUsername();
   }

   /** Asks a one-time licence override for the DLL. */
   public void enableLicenseOverride(String p_dllName) {
      enableLicenseOverrideWithId(p_dllName, -1);
   }

   /** Asks a one-time licence override for the DLL with the licence id. */
   public void enableLicenseOverrideWithId(String p_dllName, int p_id) {
      m_licenseOverrideDll = p_dllName;
      m_licenseOverrideId = p_id;
   }
}
