package com.valmeren.co;

import com.garrarix.b3.dom.Element;

/**
 * <code>&lt;BaanDLL dll=".." method=".." returnType=".." returnComponentType=".." returnElement=".."&gt;</code>
 * with its parameters. Null attribute values are left out.
 */
public interface BaanDLLCall extends Constructor {

    void setDLL(String p_dll);

    /**
     * Same as the four-argument form with a null returnElement, so that attribute is left out.
     */
    void setMethod(String p_method, String p_returnType, String p_returnComponentType);

    /**
     * Each value becomes an attribute of the BaanDLL element, and a null value is left out.
     */
    void setMethod(String p_method, String p_returnType, String p_returnComponentType, String p_returnElement);

    /** Adds a plain parameter; p_value (may be null) becomes its text. */
    void addParameter(String p_name, String p_scope, String p_dcdType, String p_kind, String p_length,
            String p_value);

    /** Adds a parameter named after the element's tag, holding a copy of the element. */
    void addParameterElement(BusinessElement p_element, String p_scope, String p_dcdType, String p_kind,
            String p_length);

    /** As {@link #addParameterElement}, for any OW DOM element. */
    void addParameterOWDOMElement(Element p_element, String p_scope, String p_dcdType, String p_kind,
            String p_length);
}
