/*
 * Stand-in for a reference (foreign key) of a column as the Baan DB native interface (Jbdb) describes it;
 * made from the foreign keys of the H2 database (JDBC metadata).
 */
package com.garrarix.jbdb;

public class JbdbReference {

    private final JbdbColumn m_referenceColumn;
    private final int m_deleteMode;
    private final int m_updateMode;

    JbdbReference(JbdbColumn p_referenceColumn, int p_deleteMode, int p_updateMode) {
        m_referenceColumn = p_referenceColumn;
        m_deleteMode = p_deleteMode;
        m_updateMode = p_updateMode;
    }

    /** The delete rule of the foreign key (java.sql.DatabaseMetaData.importedKey*). */
    public int getDeleteMode() throws java.sql.SQLException {
        return m_deleteMode;
    }

    public JbdbColumn getReferenceColumn() throws java.sql.SQLException {
        return m_referenceColumn;
    }

    /** The update rule of the foreign key (java.sql.DatabaseMetaData.importedKey*). */
    public int getUpdateMode() throws java.sql.SQLException {
        return m_updateMode;
    }
}
