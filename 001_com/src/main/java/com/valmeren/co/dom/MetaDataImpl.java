package com.valmeren.co.dom;

import com.garrarix.b3.dom.ElementImpl;
import com.valmeren.co.MetaData;

/**
 * Has no state of its own. Its presence under a constructor is what enableMetaData switches on and
 * off.
 */
class MetaDataImpl extends ElementImpl implements MetaData {

    MetaDataImpl() {
        super("MetaData");
    }
}
