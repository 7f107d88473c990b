package com.garrarix.b3.boi1.metadata;

import java.lang.reflect.InvocationTargetException;

/**
 * Calls a method of a Business Object Manager with its parameters given as objects.
 */
public interface IMethodImplementationAdapter {

   /**
    * Calls the method on <code>p_instance</code>; the parameters have the Java types of their metadata.
    * @throws InvocationTargetException holds what the method threw.
    */
   Object invoke(Object p_instance, Object[] p_parameters) throws IllegalArgumentException, InvocationTargetException;

   /**
    * As {@link #invoke invoke}, with the primal parameters given as strings.
    */
   Object invokeWithStrings(Object p_instance, Object[] p_parameters) throws IllegalArgumentException, InvocationTargetException;
}
