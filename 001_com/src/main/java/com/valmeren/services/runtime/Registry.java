package com.valmeren.services.runtime;

import com.valmeren.bdf.BusinessDocumentManager;
import com.valmeren.services.guid.Guid;

import java.util.HashMap;

/**
 * Which manager handles a busdoc: registered by correlation id (while a request waits for its answer) or by
 * element tag. The busdoc parser asks it to create the business elements of an answer.
 */
public final class Registry {

    /**
     * Raw maps guarded by the class lock, since every method is static synchronized.
     */
    private static final HashMap s_byCorrelationId = new HashMap();
    private static final HashMap s_byTag = new HashMap();

    /**
     * Registers p_manager under the correlation id and/or the tag (either may be null).
     *
     * @param p_context
     *            not used (callers pass null).
     */
    public static synchronized void registerManager(Guid p_correlationId, Object p_context, String p_tag,
            BusinessDocumentManager p_manager) {
        // Registers under either key or both. A second registration under the same key replaces
        // the first.
        if (p_correlationId != null)
            s_byCorrelationId.put(p_correlationId, p_manager);
        if (p_tag != null)
            s_byTag.put(p_tag, p_manager);
    }

    public static synchronized void unRegisterManager(Guid p_correlationId, Object p_context, String p_tag) {
        // Removes only the keys given; a null key is left alone.
        if (p_correlationId != null)
            s_byCorrelationId.remove(p_correlationId);
        if (p_tag != null)
            s_byTag.remove(p_tag);
    }

    /** The manager of the correlation id, else of the tag, else null. */
    public static synchronized BusinessDocumentManager getManager(Guid p_correlationId, String p_tag) {
        // The correlation id wins over the tag. A null manager stored under the id falls back to
        // the tag.
        BusinessDocumentManager manager = p_correlationId == null ? null
                : (BusinessDocumentManager) s_byCorrelationId.get(p_correlationId);
        return manager != null || p_tag == null ? manager : (BusinessDocumentManager) s_byTag.get(p_tag);
    }
}
