package com.valmeren.co.dom;

import com.garrarix.b3.dom.ElementImpl;
import com.garrarix.b3.dom.Node;
import com.valmeren.co.BusDoc;
import com.valmeren.co.CommunicationObject;
import com.valmeren.co.ContentInfoCo;
import com.valmeren.services.guid.Guid;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <code>&lt;BusDoc version="1" correlationId=".."&gt;</code>; the busdoc is its own header.
 */
class BusDocImpl extends ElementImpl implements BusDoc, BusDoc.Header {

    /**
     * Synchronization refuses answers with any other version than the request's.
     */
    static final int VERSION = 1;

    BusDocImpl() {
        super("BusDoc");
        setAttribute("version", String.valueOf(VERSION));
        // Every new busdoc gets its own correlation id at creation.
        generateNewCorrelationId();
    }

    /**
     * The busdoc is its own header; header calls read and write its attributes.
     */
    public Header getHeader() {
        return this;
    }

    public Guid getCorrelationId() {
        String id = getAttribute("correlationId");
        return id == null ? null : new Guid(id);
    }

    /**
     * Replaces the busdoc's correlationId attribute and returns the new id.
     */
    public Guid generateNewCorrelationId() {
        Guid id = new Guid();
        setAttribute("correlationId", id.toString());
        return id;
    }

    public int getVersion() {
        String version = getAttribute("version");
        // No version attribute reads as 0; surrounding blanks are ignored, so " 1 " reads as 1.
        return version == null ? 0 : Integer.parseInt(version.trim());
    }

    public void addCO(CommunicationObject p_co) {
        appendChild(p_co);
    }

    public CommunicationObject getFirstCO() {
        for (Node child = getFirstChild(); child != null; child = child.getNextSibling())
            if (child instanceof CommunicationObject && !(child instanceof ContentInfoCo))
                return (CommunicationObject) child;
        return null;
    }

    public void setContentInfo(ContentInfoCo p_contentInfo) {
        for (Node child = getFirstChild(); child != null; child = child.getNextSibling())
            if (child instanceof ContentInfoCo) {
                removeChild(child);
                break;
            }
        if (p_contentInfo != null)
            insertBefore(p_contentInfo.cloneNode(true), getFirstChild());
    }

    public boolean hasErrors() {
        return getChild("Error") != null;
    }

    public Enumeration getErrors() {
        return children("Error");
    }

    public Enumeration getWarnings() {
        return children("Warning");
    }

    /**
     * Returns a snapshot of the matching child elements; later changes to the busdoc do not show
     * in it.
     */
    private Enumeration children(String p_tagName) {
        Vector result = new Vector();
        for (Node child = getFirstChild(); child != null; child = child.getNextSibling())
            if (child.getNodeType() == ELEMENT_NODE && p_tagName.equals(child.getNodeName()))
                result.addElement(child);
        return result.elements();
    }
}
