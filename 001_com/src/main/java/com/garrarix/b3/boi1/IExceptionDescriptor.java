package com.garrarix.b3.boi1;

/**
 * Describes one error or warning the backend reported: its code.
 */
public interface IExceptionDescriptor {

   String getCode();
}
