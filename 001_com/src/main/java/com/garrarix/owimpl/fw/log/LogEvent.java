package com.garrarix.owimpl.fw.log;

import com.valmeren.co.BusDoc;
import com.valmeren.services.guid.Guid;
import com.valmeren.xml.util.DOMWriter;

/**
 * Collects the messages and busdocs of one request (by its correlation id); they are written out only when the
 * request fails ({@link ILogger#errorEvent(LogEvent)}).
 */
public class LogEvent {

    private final Guid m_guid;
    /**
     * One line per stored item; a busdoc is written as XML when stored, so later changes to it do
     * not show.
     */
    private final StringBuffer m_text = new StringBuffer();

    /**
     * Package-private: made through LoggerFactory, which also registers it by guid.
     */
    LogEvent(Guid p_guid) {
        m_guid = p_guid;
    }

    public Guid getGuid() {
        return m_guid;
    }

    public void storeMessage(String p_message) {
        m_text.append(p_message).append('\n');
    }

    public void storeXml(BusDoc p_busDoc) {
        m_text.append(new DOMWriter(p_busDoc).toString()).append('\n');
    }

    public String toString() {
        return "Log event " + m_guid + ":\n" + m_text;
    }
}
