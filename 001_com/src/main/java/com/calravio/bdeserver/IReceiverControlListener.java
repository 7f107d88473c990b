package com.calravio.bdeserver;

/**
 * Asked when the ERP closes the bus component whether the receiver may be deactivated.
 */
public interface IReceiverControlListener {

    /**
     * Returning true lets the receiver be deactivated.
     */
    boolean onClose();
}
