package com.garrarix.b3.server;

/**
 * A parameter of a call the ERP makes to a bus component: name, type, scope (1 in, 2 out) and value.
 */
public interface IParameter {

    String getName();

    int getType();

    int getScope();

    String getValueString();

    void setValue(String p_value);
}
