package com.valmeren.co.dom;

import com.garrarix.b3.dom.Element;
import com.garrarix.b3.dom.ElementImpl;
import com.valmeren.co.BaanDLLCall;
import com.valmeren.co.BusinessElement;

/**
 * <code>&lt;BaanDLL dll method returnType returnComponentType returnElement&gt;</code> with its
 * <code>&lt;Parameter&gt;</code>s.
 */
public class BaanDLLCallImpl extends ConstructorImpl implements BaanDLLCall {

    public BaanDLLCallImpl() {
        super("BaanDLL");
    }

    /**
     * Lets a subclass use another language name with the same dll, method and parameter handling.
     */
    BaanDLLCallImpl(String p_language) {
        super(p_language);
    }

    public void setDLL(String p_dll) {
        setAttribute("dll", p_dll);
    }

    public void setMethod(String p_method, String p_returnType, String p_returnComponentType) {
        // A null returnElement leaves that attribute out.
        setMethod(p_method, p_returnType, p_returnComponentType, null);
    }

    public void setMethod(String p_method, String p_returnType, String p_returnComponentType,
            String p_returnElement) {
        setAttribute("method", p_method);
        setAttribute("returnType", p_returnType);
        setAttribute("returnComponentType", p_returnComponentType);
        setAttribute("returnElement", p_returnElement);
    }

    public void addParameter(String p_name, String p_scope, String p_dcdType, String p_kind, String p_length,
            String p_value) {
        // A null p_value leaves the parameter without text.
        parameter(p_name, p_scope, p_dcdType, p_kind, p_length).setText(p_value);
    }

    public void addParameterElement(BusinessElement p_element, String p_scope, String p_dcdType, String p_kind,
            String p_length) {
        addParameterOWDOMElement(p_element, p_scope, p_dcdType, p_kind, p_length);
    }

    public void addParameterOWDOMElement(Element p_element, String p_scope, String p_dcdType, String p_kind,
            String p_length) {
        // The parameter is named after the element's tag and holds a deep copy, so the caller's
        // element stays in its own tree.
        parameter(p_element.getTagName(), p_scope, p_dcdType, p_kind, p_length).appendChild(p_element.cloneNode(true));
    }

    /**
     * Parameters are appended in call order, each with all five attributes, null ones left out.
     */
    private Element parameter(String p_name, String p_scope, String p_dcdType, String p_kind, String p_length) {
        Element parameter = new ElementImpl("Parameter");
        parameter.setAttribute("name", p_name);
        parameter.setAttribute("scope", p_scope);
        parameter.setAttribute("dcdType", p_dcdType);
        parameter.setAttribute("kind", p_kind);
        parameter.setAttribute("length", p_length);
        // Appending to this call ties the parameter to it before the caller fills in its text or
        // child.
        appendChild(parameter);
        return parameter;
    }
}
