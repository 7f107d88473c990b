package com.selnedor.ow.BaanERP.DBDriver.jni;

import com.selnedor.ow.BaanERP.DBDriver.SQLException;

/**
 * The Baan DB interface: connections, sessions and statements by id, and table meta-data.
 */
public interface IJbdb {

  /**
   * Table meta-data: a column may be combined from child columns, may be an index, and may refer
   * to another column with delete and update modes.
   */
  interface IColumn {
    String getBaseName();
    IColumn[] getChildren() throws SQLException;
    IReference getReference() throws SQLException;
    boolean isCombined() throws SQLException;
    boolean isIndex() throws SQLException;
    boolean isPrimaryIndex() throws SQLException;
    ITable getTable();
  }

  interface ITable {
    IColumn getColumn(String columnName) throws SQLException;
    IColumn[] getColumns() throws SQLException;
    String getTableName();
  }

  interface IReference {
    int getDeleteMode() throws SQLException;
    IColumn getReferenceColumn() throws SQLException;
    int getUpdateMode() throws SQLException;
  }

  void initialize(String configFileName) throws SQLException;
  void deInitialize() throws SQLException;
  String getPortingSetVersion() throws SQLException;

  /**
   * Connections, sessions and statements are handled as the int ids these methods return: a
   * session is made from a connection id, a statement from a session id.
   */
  int createConnection(String connectionString) throws SQLException;
  void connectionClose(int connectionId) throws SQLException;
  int connectionCreateSession(int connectionId, String serializedConnection, String addpars) throws SQLException;
  char connectionGetLanguage(int connectionId);
  String connectionGetPackageCombination(int connectionId);
  ITable connectionGetTable(int connectionId, String tableName) throws SQLException;
  void sessionStop(int sessionId) throws SQLException;

  /**
   * Unlike the other statement calls, this one declares no SQLException.
   */
  int createStatement(int sessionId);
  void statementPrepare(int statementId, String statement, int options) throws SQLException;
  void statementSetQueryTimeout(int statementId, int iTimeout) throws SQLException;
  void statementBindParameter(int statementId, int nr, String value) throws SQLException;
  int statementNumParameters(int statementId) throws SQLException;
  int statementGetParameterType(int statementId, int parameterIndex) throws SQLException;
  void statementExecute(int statementId, int options) throws SQLException;
  void statementBreak(int statementId) throws SQLException;
  boolean statementFetch(int statementId) throws SQLException;
  void statementClose(int statementId) throws SQLException;
  int statementNumResultCols(int statementId) throws SQLException;
  String statementGetColumnName(int statementId, int columnNr) throws SQLException;
  int statementGetColumnType(int statementId, int colIndex) throws SQLException;
  int statementGetColumnLength(int statementId, int columnNr) throws SQLException;
  int statementGetColumnNullable(int statementId, int colIndex) throws SQLException;
  int statementGetColumnDepth(int statementId, int colIndex) throws SQLException;
  String statementGetValue(int statementId, int columnNr) throws SQLException;
  /**
   * Takes an element index besides the column, for columns that have a depth.
   */
  String statementGetArrayValue(int statementId, int columnNr, int index) throws SQLException;
}
