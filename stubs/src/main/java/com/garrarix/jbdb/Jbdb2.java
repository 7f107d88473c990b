/*
 * Stand-in for the Baan DB native interface (Jbdb, a JNI library of the Baan porting set), which is not served.
 * It hands on to H2 over JDBC. A connection string is "<H2 JDBC URL>?pacc=<package combination>&lang=<language>";
 * each connection and each of its sessions is a JDBC connection to that URL, each statement a prepared statement.
 * Errors are the java.sql.SQLExceptions of H2.
 */
package com.garrarix.jbdb;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Jbdb2 {

    private static final AtomicInteger s_ids = new AtomicInteger();
    private static final Map<Integer, Properties> s_connectionInfo = new ConcurrentHashMap<>();
    private static final Map<Integer, Connection> s_connections = new ConcurrentHashMap<>();
    private static final Map<Integer, Connection> s_sessions = new ConcurrentHashMap<>();
    private static final Map<Integer, Statement> s_statements = new ConcurrentHashMap<>();
    private static JbdbLogger s_logger;

    private static final class Statement {
        final Connection m_session;
        PreparedStatement m_prepared;
        ResultSet m_result;
        int m_timeout;

        Statement(Connection p_session) {
            m_session = p_session;
        }
    }

    private Jbdb2() {
    }

    public static void setLogger(JbdbLogger p_logger) {
        s_logger = p_logger;
    }

    public static int createConnection(String p_connectionString) throws SQLException {
        String[] parts = p_connectionString.split("\\?", 2);
        Properties info = new Properties();
        info.setProperty("url", parts[0]);
        for (String pair : (parts.length > 1 ? parts[1] : "").split("&")) {
            String[] keyValue = pair.split("=", 2);
            info.setProperty(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        s_logger.trace("connect " + parts[0]);
        Connection connection = DriverManager.getConnection(parts[0]);
        int id = s_ids.incrementAndGet();
        s_connectionInfo.put(id, info);
        s_connections.put(id, connection);
        return id;
    }

    public static void connectionClose(int p_connectionId) throws SQLException {
        s_connectionInfo.remove(p_connectionId);
        s_connections.remove(p_connectionId).close();
    }

    public static int connectionCreateSession(int p_connectionId, String p_serializedConnection, String p_addpars)
            throws SQLException {
        int id = s_ids.incrementAndGet();
        s_sessions.put(id, DriverManager.getConnection(s_connectionInfo.get(p_connectionId).getProperty("url")));
        return id;
    }

    public static void sessionStop(int p_sessionId) throws SQLException {
        s_sessions.remove(p_sessionId).close();
    }

    public static char connectionGetLanguage(int p_connectionId) {
        return s_connectionInfo.get(p_connectionId).getProperty("lang").charAt(0);
    }

    public static String connectionGetPackageCombination(int p_connectionId) {
        return s_connectionInfo.get(p_connectionId).getProperty("pacc");
    }

    public static JbdbTable connectionGetTable(int p_connectionId, String p_tableName) throws SQLException {
        return new JbdbTable(s_connections.get(p_connectionId).getMetaData(), p_tableName);
    }

    public static String getPortingSetVersion() throws SQLException {
        org.h2.Driver h2 = new org.h2.Driver();
        return "H2 " + h2.getMajorVersion() + "." + h2.getMinorVersion();
    }

    public static int createStatement(int p_sessionId) {
        int id = s_ids.incrementAndGet();
        s_statements.put(id, new Statement(s_sessions.get(p_sessionId)));
        return id;
    }

    public static void statementPrepare(int p_statementId, String p_statement) throws SQLException {
        Statement st = s_statements.get(p_statementId);
        s_logger.trace("prepare " + p_statement);
        try {
            st.m_prepared = st.m_session.prepareStatement(p_statement);
        } catch (SQLException e) {
            s_logger.error(e.getMessage());
            throw e;
        }
        st.m_prepared.setQueryTimeout(st.m_timeout);
    }

    public static void statementSetQueryTimeout(int p_statementId, int p_timeout) throws SQLException {
        Statement st = s_statements.get(p_statementId);
        st.m_timeout = p_timeout;
        if (st.m_prepared != null) {
            st.m_prepared.setQueryTimeout(p_timeout);
        }
    }

    /** Parameters are numbered from 1. */
    public static void statementBindParameter(int p_statementId, int p_nr, String p_value) throws SQLException {
        s_statements.get(p_statementId).m_prepared.setString(p_nr, p_value);
    }

    public static int statementNumParameters(int p_statementId) throws SQLException {
        return s_statements.get(p_statementId).m_prepared.getParameterMetaData().getParameterCount();
    }

    public static void statementExecute(int p_statementId, int p_options) throws SQLException {
        Statement st = s_statements.get(p_statementId);
        try {
            st.m_result = st.m_prepared.execute() ? st.m_prepared.getResultSet() : null;
        } catch (SQLException e) {
            s_logger.error(e.getMessage());
            throw e;
        }
    }

    public static void statementBreak(int p_statementId) throws SQLException {
        s_statements.get(p_statementId).m_prepared.cancel();
    }

    public static boolean statementFetch(int p_statementId) throws SQLException {
        return s_statements.get(p_statementId).m_result.next();
    }

    public static void statementClose(int p_statementId) throws SQLException {
        Statement st = s_statements.remove(p_statementId);
        if (st.m_prepared != null) {
            st.m_prepared.close();
        }
    }

    /** Result columns are numbered from 1. */
    public static int statementNumResultCols(int p_statementId) throws SQLException {
        ResultSet rs = s_statements.get(p_statementId).m_result;
        return rs == null ? 0 : rs.getMetaData().getColumnCount();
    }

    public static String statementGetColumnName(int p_statementId, int p_columnNr) throws SQLException {
        return meta(p_statementId).getColumnName(p_columnNr).toLowerCase();
    }

    public static int statementGetColumnType(int p_statementId, int p_columnNr) throws SQLException {
        return meta(p_statementId).getColumnType(p_columnNr);
    }

    public static int statementGetColumnLength(int p_statementId, int p_columnNr) throws SQLException {
        return meta(p_statementId).getPrecision(p_columnNr);
    }

    public static int statementGetColumnNullable(int p_statementId, int p_columnNr) throws SQLException {
        return meta(p_statementId).isNullable(p_columnNr);
    }

    /** The number of elements of an array column, 1 for other columns. */
    public static int statementGetColumnDepth(int p_statementId, int p_columnNr) throws SQLException {
        ResultSetMetaData meta = meta(p_statementId);
        return meta.getColumnType(p_columnNr) == Types.ARRAY ? meta.getPrecision(p_columnNr) : 1;
    }

    public static String statementGetValue(int p_statementId, int p_columnNr) throws SQLException {
        return s_statements.get(p_statementId).m_result.getString(p_columnNr);
    }

    /** Elements are numbered from 1. */
    public static String statementGetArrayValue(int p_statementId, int p_columnNr, int p_index) throws SQLException {
        Object[] element = (Object[]) s_statements.get(p_statementId).m_result.getArray(p_columnNr).getArray(p_index, 1);
        return String.valueOf(element[0]);
    }

    private static ResultSetMetaData meta(int p_statementId) throws SQLException {
        return s_statements.get(p_statementId).m_result.getMetaData();
    }
}
