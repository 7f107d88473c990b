package com.garrarix.b3impl.boi1;

import com.garrarix.b3.boi1.IUserInfo;

/**
 * The user of a backend; no connection authenticates with the password, so it is not kept.
 */
public class UserInfo implements IUserInfo {

   private String m_username;

   public void setUsername(String p_username) {
      m_username = p_username;
   }

   public String getUsername() {
      return m_username;
   }

   /**
    * The password is dropped; no field holds it and no getter returns it.
    */
   public void setPassword(String p_password) {
   }
}
