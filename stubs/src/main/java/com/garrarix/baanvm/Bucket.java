/*
 * Stand-in for the Baan VM / ERP application server: a message on one of the VM's queues.
 */
package com.garrarix.baanvm;

class Bucket implements IBucket {

    private final String m_header;
    private final String m_text;

    Bucket(String p_header, String p_text) {
        m_header = p_header;
        m_text = p_text;
    }

    public String getHeader() {
        return m_header;
    }

    public String toString() {
        return m_text;
    }
}
