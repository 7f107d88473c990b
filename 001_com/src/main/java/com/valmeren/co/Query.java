package com.valmeren.co;

/**
 * A constructor whose answer is fetched in sets, with a cursor.
 */
public interface Query extends Constructor {

    /** The cursor, null when none was created. */
    Cursor getCursor();

    Cursor createCursor();

    /**
     * Enabling asks for MetaData; the answer's DataSet then holds it.
     */
    void enableMetaData(boolean p_enable);
}
