package com.valmeren.co.dom;

import com.valmeren.co.QueryByDLL;

/**
 * <code>&lt;QueryByDLL&gt;</code>: a BaanDLL call with a cursor.
 */
class QueryByDLLImpl extends BaanDLLCallImpl implements QueryByDLL {

    QueryByDLLImpl() {
        // The tag is fixed to QueryByDLL; the rest comes from BaanDLLCallImpl.
        super("QueryByDLL");
    }
}
