package com.valmeren.co;

/**
 * <code>&lt;DataSet&gt;</code>: the answer to a constructor (its tuples, the request as answered, metadata), or the
 * tuples of a synchronization.
 */
public interface DataSet extends CommunicationObject {

    /**
     * Null for an empty set; walk on with Tuple.getNextTuple.
     */
    Tuple getFirstTuple();

    /**
     * Synchronization adds clones here, so the managers' own tuples stay in their memories.
     */
    void addTuple(Tuple p_tuple);

    void removeTuple(Tuple p_tuple);

    /** The constructor as answered (in <code>&lt;Request&gt;</code>), or null. */
    Constructor getRequest();

    MetaData getMetaData();
}
