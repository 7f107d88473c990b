package com.calravio.soap.http.diagnostics;

/**
 * ICheck. <br>
 */
public interface ICheck {
  /**
   * Returns true for Success and False for Failure.
   * 
   * @return true on success
   */
  public boolean check();

  /**
   * Returns a message describing the status of the check.
   * 
   * @return message
   */
  public String getMessage();
}
