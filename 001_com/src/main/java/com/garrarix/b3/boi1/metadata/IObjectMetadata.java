package com.garrarix.b3.boi1.metadata;

/**
 * The metadata of a type: a Business Object class or a primal type.
 */
public interface IObjectMetadata {

   /** @return the class name of a Business Object type, the primal type name (see BusinessObject) otherwise. */
   String getTypeName();
}
