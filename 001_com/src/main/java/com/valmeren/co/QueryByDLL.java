package com.valmeren.co;

/**
 * <code>&lt;QueryByDLL&gt;</code>: a DLL call whose answer is fetched in sets, like a query.
 */
public interface QueryByDLL extends BaanDLLCall, Query {
}
