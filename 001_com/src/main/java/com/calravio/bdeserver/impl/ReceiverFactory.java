package com.calravio.bdeserver.impl;

import com.calravio.bdeserver.IReceiver;

/**
 * Creates receivers.
 */
public final class ReceiverFactory {

    private ReceiverFactory() {
    }

    public static IReceiver createStringReceiver(IStringSyncListener p_syncListener, IStringEventListener p_eventListener,
            String p_busComponent) {
        // Each call gives a new receiver; the listeners passed in are shared by reference.
        return new StringReceiver(p_syncListener, p_eventListener, p_busComponent);
    }
}
