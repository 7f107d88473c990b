package com.garrarix.b3.dom;

/**
 * The children of a node, in order.
 */
public interface NodeList {

    int getLength();

    /**
     * p_index counts from 0, in child order.
     */
    Node item(int p_index);
}
