package com.valmeren.services.guid;

import java.util.UUID;

/**
 * A globally unique id, e.g. the correlation id of a busdoc.
 */
public final class Guid {

    private final String m_value;

    public Guid() {
        // A random UUID in its 36-character text form.
        m_value = UUID.randomUUID().toString();
    }

    /**
     * p_value must not be null, because equals and hashCode read it.
     */
    public Guid(String p_value) {
        m_value = p_value;
    }

    /**
     * Equal by text, so a Guid rebuilt from the same string matches.
     */
    public boolean equals(Object p_other) {
        return p_other instanceof Guid && ((Guid) p_other).m_value.equals(m_value);
    }

    public int hashCode() {
        return m_value.hashCode();
    }

    public String toString() {
        return m_value;
    }
}
