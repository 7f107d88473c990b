package com.garrarix.b3.boi1.metadata;

/**
 * The metadata of a parameter (or return value) of a Business Object Manager method.
 */
public interface IParameterMetadata {

   /**
    * Primal or Business Object type; see IObjectMetadata.getTypeName.
    */
   IObjectMetadata getType();
}
