/*
 * Stand-in for the OpenWorld licence server client: a change of a licence (reasons: 1 expired, 2 extended,
 * 4 confirm error).
 */
package com.valmeren.services.licensing;

public class LicenseEvent {

    private final ILicense m_license;
    private final int m_reason;
    private final String m_message;

    public LicenseEvent(ILicense p_license, int p_reason, String p_message) {
        m_license = p_license;
        m_reason = p_reason;
        m_message = p_message;
    }

    public ILicense getLicense() {
        return m_license;
    }

    public int getReason() {
        return m_reason;
    }

    public String getMessage() {
        return m_message;
    }
}
