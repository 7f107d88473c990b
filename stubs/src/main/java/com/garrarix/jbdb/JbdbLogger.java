/*
 * Stand-in for the logger interface of the Baan DB native interface (Jbdb): where Jbdb writes its trace and errors.
 */
package com.garrarix.jbdb;

public interface JbdbLogger {

    void trace(String p_message);

    void error(String p_message);
}
