/*
 * Stand-in for the Baan VM / ERP application server: a message the VM puts on one of its queues.
 */
package com.garrarix.baanvm;

public interface IBucket {

    /** The header of the message; not null for an error message. */
    String getHeader();

    /** The text of the message. */
    String toString();
}
