package com.garrarix.b3.boi1.metadata;

/**
 * The metadata of a primal type (string, long, double, boolean, date).
 */
public interface IPrimalObjectMetadata extends IObjectMetadata {
}
