package com.garrarix.b3.boi1;

/**
 * Describes one error or warning the backend reported: its code and its message.
 */
public interface IExceptionDescriptor {

   String getCode();

   String getMessage();
}
