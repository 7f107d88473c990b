package com.garrarix.b3.server;

/**
 * How the ERP activates a bus component: by program (PROG, giving a backend reference) or through the ASM on a port.
 */
public final class ServerActivationCallBack {

    /**
     * -1 until setASMPortNr is called, null until setBackendReference is called.
     */
    private int m_asmPortNr = -1;
    private String m_backendReference = null;

    /**
     * Private: instances come only from the two factories below.
     */
    private ServerActivationCallBack() {
    }

    /**
     * Both factories give a fresh object in the same state; the setters called afterwards make the
     * difference.
     */
    public static ServerActivationCallBack getActivationCallBackPROG() {
        return new ServerActivationCallBack();
    }

    public static ServerActivationCallBack getActivationCallBackASM() {
        return new ServerActivationCallBack();
    }

    public void setASMPortNr(int p_portNr) {
        m_asmPortNr = p_portNr;
    }

    /** The ASM port, -1 for PROG activation. */
    public int getASMPortNr() {
        return m_asmPortNr;
    }

    public void setBackendReference(String p_reference) {
        m_backendReference = p_reference;
    }

    /** The reference by which ERP programs reach the activated component. */
    public String getBackendReference() {
        return m_backendReference;
    }
}
