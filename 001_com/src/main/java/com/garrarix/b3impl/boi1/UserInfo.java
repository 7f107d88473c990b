package com.garrarix.b3impl.boi1;

import com.garrarix.b3.boi1.IUserInfo;

/**
 * The user name and password of a user of a backend.
 */
public class UserInfo implements IUserInfo {

   private String m_username;
   private String m_password;

   public void setUsername(String p_username) {
      m_username = p_username;
   }

   public String getUsername() {
      return m_username;
   }

   public void setPassword(String p_password) {
      m_password = p_password;
   }
}
