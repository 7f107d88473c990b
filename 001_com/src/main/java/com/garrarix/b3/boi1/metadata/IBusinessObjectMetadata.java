package com.garrarix.b3.boi1.metadata;

/**
 * The metadata of a Business Object type; its type name is the name of the Business Object class.
 */
public interface IBusinessObjectMetadata extends IObjectMetadata {
}
