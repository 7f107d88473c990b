package com.garrarix.b3impl.boi1;

import com.garrarix.b3.boi1.IUserInfo;

/**
 * The session of a user: the managers added to it connect to their backends as this user.
 */
public class UserSession {

   private final IUserInfo m_userInfo;

   public UserSession(IUserInfo p_userInfo) {
      m_userInfo = p_userInfo;
   }

   public String getUserName() {
      // Read from the user info on each call, so a later setUsername there shows here.
      return m_userInfo.getUsername();
   }

   /** For IUserSession; no connection passes a licence override on, so none is kept. */
   public void enableLicenseOverride(String p_dllName) {
   }

   /**
    * Like enableLicenseOverride, this keeps nothing; p_id is not used.
    */
   public void enableLicenseOverrideWithId(String p_dllName, int p_id) {
   }
}
