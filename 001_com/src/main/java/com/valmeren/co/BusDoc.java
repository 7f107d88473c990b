package com.valmeren.co;

import com.garrarix.b3.dom.Element;
import com.valmeren.services.guid.Guid;

import java.util.Enumeration;

/**
 * A business document: <code>&lt;BusDoc version=".." correlationId=".."&gt;</code> holding the content info, the
 * errors and warnings of a reply and the communication objects.
 */
public interface BusDoc extends Element {

    /** The header data of a busdoc. */
    interface Header {

        /**
         * The busdoc's correlationId attribute; parsing uses it to find the manager that creates
         * the busdoc's business elements.
         */
        Guid getCorrelationId();

        /** Gives the busdoc a new correlation id and returns it. */
        Guid generateNewCorrelationId();
    }

    Header getHeader();

    /**
     * Synchronization refuses an answer whose version differs from that of its request.
     */
    int getVersion();

    void addCO(CommunicationObject p_co);

    /** The first communication object (the content info not counted), or null. */
    CommunicationObject getFirstCO();

    /** Puts a copy of p_contentInfo in this busdoc (replacing any); null removes it. */
    void setContentInfo(ContentInfoCo p_contentInfo);

    /**
     * True as soon as the busdoc holds one Error child.
     */
    boolean hasErrors();

    /** The <code>&lt;Error code=".."&gt;message&lt;/Error&gt;</code> elements ({@link Element}s). */
    Enumeration getErrors();

    /** The <code>&lt;Warning code=".."&gt;message&lt;/Warning&gt;</code> elements ({@link Element}s). */
    Enumeration getWarnings();
}
