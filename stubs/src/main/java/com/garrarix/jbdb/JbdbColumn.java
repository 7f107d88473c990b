/*
 * Stand-in for a column's meta-data as the Baan DB native interface (Jbdb) gives it; read from the H2 database's
 * JDBC metadata (indexes, primary key, foreign keys). H2 has no combined columns, so a column has no children.
 */
package com.garrarix.jbdb;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

public class JbdbColumn {

    private final JbdbTable m_table;
    private final String m_name;

    JbdbColumn(JbdbTable p_table, String p_name) {
        m_table = p_table;
        m_name = p_name;
    }

    public String getBaseName() {
        return m_name;
    }

    public JbdbTable getTable() {
        return m_table;
    }

    public JbdbColumn[] getChildren() throws SQLException {
        return new JbdbColumn[0];
    }

    public boolean isCombined() throws SQLException {
        return getChildren().length > 0;
    }

    public boolean isIndex() throws SQLException {
        return contains(meta().getIndexInfo(null, null, table(), false, false));
    }

    public boolean isPrimaryIndex() throws SQLException {
        return contains(meta().getPrimaryKeys(null, null, table()));
    }

    /** The foreign key on this column, or null. */
    public JbdbReference getReference() throws SQLException {
        try (ResultSet rs = meta().getImportedKeys(null, null, table())) {
            while (rs.next()) {
                if (rs.getString("FKCOLUMN_NAME").equalsIgnoreCase(m_name)) {
                    JbdbTable target = new JbdbTable(meta(), rs.getString("PKTABLE_NAME").toLowerCase());
                    return new JbdbReference(new JbdbColumn(target, rs.getString("PKCOLUMN_NAME").toLowerCase()),
                            rs.getInt("DELETE_RULE"), rs.getInt("UPDATE_RULE"));
                }
            }
        }
        return null;
    }

    private DatabaseMetaData meta() {
        return m_table.getMetaData();
    }

    private String table() {
        return m_table.getName().toUpperCase();
    }

    private boolean contains(ResultSet p_rs) throws SQLException {
        try (ResultSet rs = p_rs) {
            while (rs.next()) {
                if (m_name.equalsIgnoreCase(rs.getString("COLUMN_NAME"))) {
                    return true;
                }
            }
        }
        return false;
    }
}
