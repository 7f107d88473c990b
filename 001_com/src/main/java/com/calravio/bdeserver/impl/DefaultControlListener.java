package com.calravio.bdeserver.impl;

import com.calravio.bdeserver.IReceiverControlListener;

/**
 * Lets the ERP deactivate the receiver.
 */
public final class DefaultControlListener implements IReceiverControlListener {

    /**
     * Stateless, so one shared instance serves every receiver.
     */
    private static final DefaultControlListener s_instance = new DefaultControlListener();

    private DefaultControlListener() {
    }

    public static DefaultControlListener getInstance() {
        return s_instance;
    }

    /**
     * Always true, so the ERP is never kept from closing the receiver.
     */
    public boolean onClose() {
        return true;
    }
}
