/*
 * Stand-in for a table's meta-data as the Baan DB native interface (Jbdb) gives it; read from the H2 database's
 * JDBC metadata.
 */
package com.garrarix.jbdb;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class JbdbTable {

    private final DatabaseMetaData m_metaData;
    private final String m_name;

    JbdbTable(DatabaseMetaData p_metaData, String p_name) throws SQLException {
        m_metaData = p_metaData;
        m_name = p_name;
        try (ResultSet rs = p_metaData.getTables(null, null, p_name.toUpperCase(), null)) {
            if (!rs.next()) {
                throw new SQLException("Table " + p_name + " not found", "42S02", 42102);
            }
        }
    }

    DatabaseMetaData getMetaData() {
        return m_metaData;
    }

    public String getName() {
        return m_name;
    }

    public JbdbColumn getColumn(String p_name) throws SQLException {
        try (ResultSet rs = m_metaData.getColumns(null, null, m_name.toUpperCase(), p_name.toUpperCase())) {
            if (!rs.next()) {
                throw new SQLException("Column " + m_name + "." + p_name + " not found", "42S22", 42122);
            }
        }
        return new JbdbColumn(this, p_name);
    }

    public JbdbColumn[] getColumns() throws SQLException {
        List<JbdbColumn> columns = new ArrayList<>();
        try (ResultSet rs = m_metaData.getColumns(null, null, m_name.toUpperCase(), null)) {
            while (rs.next()) {
                columns.add(new JbdbColumn(this, rs.getString("COLUMN_NAME").toLowerCase()));
            }
        }
        return columns.toArray(new JbdbColumn[0]);
    }
}
