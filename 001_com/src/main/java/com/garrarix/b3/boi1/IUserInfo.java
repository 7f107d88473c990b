package com.garrarix.b3.boi1;

/**
 * The user on whose behalf a manager connects to a backend.
 */
public interface IUserInfo {

   void setUsername(String p_username);

   String getUsername();

   void setPassword(String p_password);
}
