package com.garrarix.b3.boi1.metadata;

/**
 * Creates the metadata that the method implementation adapters of a Business Object Manager are built from.
 */
public interface IMetadataFactory {

   /** @param p_typeName one of the primal type names of BusinessObject */
   IPrimalObjectMetadata createPrimalObjectMetadata(String p_typeName);

   /**
    * The type name becomes the class's binary name.
    */
   IBusinessObjectMetadata createBusinessObjectMetadata(Class p_businessObjectClass);

   /**
    * p_type may be primal or a Business Object type.
    */
   IParameterMetadata createParameterMetadata(IObjectMetadata p_type);
}
