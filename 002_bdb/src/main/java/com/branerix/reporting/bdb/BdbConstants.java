package com.branerix.reporting.bdb;

/**
 * Constants of the BDB plug-in. None of them is used yet by the classes that implement it.
 */
public interface BdbConstants
{
}
