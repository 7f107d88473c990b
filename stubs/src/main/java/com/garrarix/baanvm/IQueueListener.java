/*
 * Stand-in for the Baan VM / ERP application server: receives the messages the VM puts on a queue.
 */
package com.garrarix.baanvm;

public interface IQueueListener {

    void onReceive(IBucket p_bucket);
}
