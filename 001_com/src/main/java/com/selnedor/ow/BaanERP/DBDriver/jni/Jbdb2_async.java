package com.selnedor.ow.BaanERP.DBDriver.jni;

import com.garrarix.jbdb.Jbdb2;
import com.garrarix.jbdb.JbdbColumn;
import com.garrarix.jbdb.JbdbReference;
import com.garrarix.jbdb.JbdbTable;
import com.selnedor.ow.BaanERP.DBDriver.SQLException;

/**
 * Adapter from IJbdb to the static Jbdb2 API. Every method with a try block converts
 * java.sql.SQLException into this package's SQLException. Methods without one call Jbdb2 methods
 * that declare no checked java.sql.SQLException.
 */
public class Jbdb2_async implements IJbdb {


// wraps a JbdbColumn as an IJbdb.IColumn
private class Column implements IJbdb.IColumn {
  private JbdbColumn m_jbdbColumn;
  
  private Column(JbdbColumn jbdbColumn)  {
    m_jbdbColumn = jbdbColumn;
  }

  public String getBaseName() {
    return m_jbdbColumn.getBaseName(); 
  }
  
  
  /**
   * Get child columns.
   *
   * @exception        SQLException: error returned by database server.
   */
  public IJbdb.IColumn[] getChildren() throws SQLException {
    JbdbColumn[] subColumns=null;
    try {
      subColumns = m_jbdbColumn.getChildren();
    } catch (java.sql.SQLException e) {
      throw processException(e);
    }
    
    // One wrapper per child, in the order Jbdb2 returned them; no children gives an empty array.
    Column[] subArray = new Column[subColumns.length];
    for( int i=0; i < subColumns.length; i++) {
      subArray[i] = new Column( subColumns[i] );
    }
   return subArray;
  }
  
  /**
   * get Reference
   * @return Reference, or null if the column has none
   *
   * @exception        SQLException: error returned by database server.
   */
  public IJbdb.IReference getReference() throws SQLException {
    try {
      JbdbReference ref = m_jbdbColumn.getReference();
      // A missing reference is passed on as null rather than wrapped.
      if (ref==null) return null;
      return new Reference(ref);
    } catch(java.sql.SQLException e) {
      throw processException(e);
    }
  }
  

  /**
   * is column combined
   * @return boolean
   *
   * @exception        SQLException: error returned by database server.
   */
  public boolean isCombined() throws SQLException {
    try {
      return m_jbdbColumn.isCombined();
    } catch(java.sql.SQLException e) {
      throw processException(e);
    }
  }
  
  /**
   * is column index
   * @return boolean
   *
   * @exception        SQLException: error returned by database server.
   */
  public boolean isIndex() throws SQLException {
    try {
      return m_jbdbColumn.isIndex();
    } catch(java.sql.SQLException e) {
      throw processException(e);
    }
  }
  
  /**
   * Is column part of table PK
   * @return boolean
   *
   * @exception        SQLException: error returned by database server.
   */
  public boolean isPrimaryIndex() throws SQLException {
    try {
      return m_jbdbColumn.isPrimaryIndex();
    } catch(java.sql.SQLException e) {
      throw processException(e);
    }
  }
  
  /**
   * Get column's parent table
   * @return IJbdb.ITable
   */
  public IJbdb.ITable getTable() {
    // Declares no SQLException because JbdbColumn.getTable declares no checked
    // java.sql.SQLException.
    return new Table(m_jbdbColumn.getTable());
  }
}
  
  
/**
 * Wraps a JbdbTable; each column lookup returns a new Column wrapper.
 */
private class Table implements IJbdb.ITable {
  JbdbTable m_jbdbTable;
  
  public Table(JbdbTable jbdbTable){
    m_jbdbTable = jbdbTable;
  }
  
  public IJbdb.IColumn getColumn(String columnName) throws SQLException {
    try {
      return new Column(m_jbdbTable.getColumn(columnName));
    } catch(java.sql.SQLException e ) {
      throw processException(e);
    }
  }
  
  /**
   *  Returns table columns
   *
   *
   * @exception        SQLException: error returned by database server.
   */
  public IJbdb.IColumn[] getColumns() throws SQLException {
    JbdbColumn[] columns = null;
    try {
       columns = m_jbdbTable.getColumns();
    } catch( java.sql.SQLException e) {
      throw processException(e);
    }
    // Same mapping as getChildren: one new Column per element, order kept, empty stays empty.
    Column[] retVal = new Column[columns.length];
    for (int i=0; i<columns.length; i++) {
      retVal[i] = new Column( columns[i] );
    }
    return retVal;
  }
  
  /**
   *  Returns table name
   * @return String table name
   */
  public String getTableName() {
    return m_jbdbTable.getName();
  }
}

/**
 * Wraps a JbdbReference; delete and update modes pass through as the raw ints Jbdb2 returns.
 */
private class Reference implements IJbdb.IReference {
  JbdbReference m_jbdbReference;
  
  private Reference(JbdbReference jbdbReference) {
    m_jbdbReference = jbdbReference;
  }
  
  /**
	 * Returns which delete mode is used on this reference for this column.
   * @return int delete mode
   * @throws SQLException
   */
  public int  getDeleteMode() throws SQLException {
    try {
      return m_jbdbReference.getDeleteMode();
    } catch(java.sql.SQLException e) {
      throw processException(e);
    }
  }
  
  /**
	 * get reference column (the column this column points to)
	 * @return IJbdb.IColumn
	 * @throws SQLException
	 */
  public IJbdb.IColumn getReferenceColumn() throws SQLException {
    try {
      JbdbColumn refColumn = m_jbdbReference.getReferenceColumn();
      return new Column(refColumn);
    } catch(java.sql.SQLException e) {
      throw processException(e);
    }
  }
  
  /**
	 * Returns which update mode is used on this reference for this column.
   * @return int update mode
   * @throws SQLException
   */
  public int  getUpdateMode() throws SQLException {
    try {
      return m_jbdbReference.getUpdateMode();
    } catch(java.sql.SQLException e) {
      throw processException(e);
    }
  }
  
}


  /**
   * Jbdb2 is reached only through static calls, so the logger is set on the Jbdb2 class rather
   * than on this object, and every new instance sets it again. The constructor is package-private,
   * so instances are created within this package.
   */
  Jbdb2_async() {
    Jbdb2.setLogger( new OWJbdbLogger() );
  }

  /**
   * Returns instead of throwing, so callers write "throw processException(e)" and the compiler
   * sees every path end. Message, SQL state and error code are copied; the original exception is
   * not attached as the cause.
   */
  private SQLException processException(java.sql.SQLException e) throws SQLException {
    return new SQLException(e.getMessage()
                              ,e.getSQLState()
                              ,e.getErrorCode()  ); 
  }

  /** Closes the connection.
    */
  public void connectionClose( int connectionId ) throws SQLException { 
    try {
      Jbdb2.connectionClose(connectionId);
    } catch ( java.sql.SQLException jbe ) {
      throw processException(jbe);
    }
  }  /** Creates a new session.
    * @param connectionId The ID of the connection on which the session must be done
    * @param addpars Additional parameters.
    * @return Returns the ID of the session 
    */
  public int connectionCreateSession( int connectionId, String serializedConnection, String addpars ) throws SQLException { 
    try {
      // serializedConnection and addpars go to Jbdb2 unchanged. The returned session ID is what
      // createStatement and sessionStop take.
      return Jbdb2.connectionCreateSession(connectionId, serializedConnection, addpars );
    } catch ( java.sql.SQLException jbe ) {
      throw processException(jbe);
    }
  }  /**  Returns the  language of the connection.
   *   @param connectionId ID of the connection
   *   @return language of the connection as a character
   */
  public char connectionGetLanguage(int connectionId) { 
    return Jbdb2.connectionGetLanguage(connectionId); 
  }  /**  Returns the package combination of the connection.
   *   @param connectionId ID of the connection
   *   @return a String that represents the package combination.
   */
  public String connectionGetPackageCombination(int connectionId) { 
    return Jbdb2.connectionGetPackageCombination(connectionId); 
  }  /** Returns a table object that can be used to request meta-data concerning
   *   the named table.
   */
  public IJbdb.ITable connectionGetTable( int connectionId, String tableName ) throws SQLException { 
    try {
      // Each call wraps the table in a new Table object.
      return new Table(Jbdb2.connectionGetTable( connectionId,  tableName ));
    } catch (java.sql.SQLException sqle) {
      throw processException(sqle);
    }
  }  /** Creates a new connection.
    * @param connectionString The connection string.
    * @return Returns the ID of the connection 
    */
  public int createConnection( String connectionString ) throws SQLException { 
    try {
      // The returned connection ID is the key for all connection* calls and for connectionClose.
      return Jbdb2.createConnection(connectionString);
    } catch ( java.sql.SQLException sqle ) {
      throw processException(sqle);
    }
  }  
  /** Creates a new statement.
    * @param sessionId The ID of the session on which the statement must be done
    * @return Returns the ID of the statement 
    */
  public int createStatement( int sessionId ) { 
    // No exception conversion here: Jbdb2.createStatement declares no checked
    // java.sql.SQLException.
    return Jbdb2.createStatement( sessionId );
  }  /**  Nothing needs to be released in this implementation.
   */
  public void deInitialize( ) throws SQLException { 
    
    
  }  /**  Nothing needs to be initialized in this implementation.
   *   @param configFileName not used.
   */
  public void initialize( String configFileName ) throws SQLException { 
  }  /**  Returns a string that defines the PortingSet module version this JBDB
   *   interface was created with.
   *
   *   @exception        SQLException: error returned by database server.
   */
  public String getPortingSetVersion( ) throws SQLException { 
    try {
      return Jbdb2.getPortingSetVersion(  );
    } catch ( java.sql.SQLException sqle ) {
      throw processException(sqle);
    }
  }  /** Stops a session.
    * @param sessionId The ID of the session to stop
    */
  public void sessionStop( int sessionId ) throws SQLException { 
    try {
      Jbdb2.sessionStop( sessionId );
    } catch ( java.sql.SQLException jbe ) {
      throw processException(jbe);
    }
  }  /**  Bind a parameter to a statement buffer.
   *   @param statementId Statement identifier.
   *   @param nr  parameter number
   *   @param value String that defines the new parameter value.
   *
   *   @exception        SQLException: error returned by database server.
   *
   */
  public void statementBindParameter(int statementId, int nr, String value) throws SQLException {
    try {
      Jbdb2.statementBindParameter(statementId, nr, value);
    } catch (java.sql.SQLException e) {
      throw processException(e);
    }
  }  /**  Requests the server to break an ongoing action on the statement that is
   *   busy executing.
   *   @param statementId Statement identifier
   *
   *   @exception        SQLException: error returned by database server.
   */
  public void statementBreak( int statementId ) throws SQLException { 
    try {
      Jbdb2.statementBreak(  statementId );
    } catch ( java.sql.SQLException e ) {
      throw processException(e);
    }
  }  /**  Closes statement.
   *
   *   @param statementId identifier
   *
   *   @exception        SQLException: error returned by database server.
   */

  public void statementClose( int statementId ) throws SQLException { 
    try {
      Jbdb2.statementClose( statementId );
    } catch (java.sql.SQLException  e ) {
      throw processException(e);
    }
  }  /**  Executes a SQL statement that has been prepared before.
   *   @param statementId Statement identifier.
   *   @param options execution options
   *
   *   @exception        SQLException: error returned by database server.
   */
  public void statementExecute( int statementId, int options ) throws SQLException { 
    try {
      // options are forwarded unchanged, unlike statementPrepare, which drops its options
      // argument.
      Jbdb2.statementExecute( statementId, options );
    } catch ( java.sql.SQLException sqle ) {
      throw processException(sqle);
    }
  }  /**  Fetches the statement that has been processed with execute 
   *   @param statementId Statement identifier
   *   @return result of the fetch
   *
   *   @exception        SQLException: error returned by database server.
   */
  public boolean statementFetch( int statementId ) throws SQLException { 
    try {
      return Jbdb2.statementFetch( statementId );
    } catch (  java.sql.SQLException sqle ) {
      throw processException(sqle);
    }
  }  /** Returns an element of an array column, to obtain the value the statement 
   *   must have been executed before and a row must have been fetched
   *   successfully.
   *   @param statementId Statement identifier
   *   @param columnNr ResultSet column number
   *   @param index index of element within array.
   *   @return string that contains column value
   * 
   *
   *   @exception        SQLException: error returned by database server.
   */
  public String statementGetArrayValue( int statementId, int columnNr, int index ) throws SQLException { 
    try {
      return Jbdb2.statementGetArrayValue( statementId, columnNr, index );
    } catch ( java.sql.SQLException sqle ) {
      throw processException(sqle);
    }
  }  /** Returns the depth of a column in a statement.
   *   The statement must have been executed before.
   *   @param statementId Statement identifier
   *   @param colIndex ResultSet column number
   *   @return int depth of the column.
   *
   *   @exception        SQLException: error returned by database server.
   */
  public int statementGetColumnDepth( int statementId, int colIndex) throws SQLException { 
    try {
      return Jbdb2.statementGetColumnDepth( statementId, colIndex );
    } catch ( java.sql.SQLException  sqle ) {
      throw processException(sqle);
    }       
  }  /**  Returns length of a column in a select statement buffer. The statement must 
   *   have been executed before. 
   *   @param statementId Statement identifier
   *   @param columnNr column number
   *   @return length of column
   *
   *   @exception        SQLException: error returned by database server.
   *
   */
  public int statementGetColumnLength(int statementId, int columnNr) throws SQLException {
    try {
      return Jbdb2.statementGetColumnLength( statementId, columnNr);
    } catch ( java.sql.SQLException sqle ) {
      throw processException(sqle);
    }
  }  /**  Returns name of a column in a select statement buffer. The statement must 
   *   have been executed before. 
   *   @param statementId Statement identifier
   *   @param columnNr column number
   *   @return name of column. 
   *
   *   @exception        SQLException: error returned by database server.
   *
   */
  public String statementGetColumnName(int statementId, int columnNr) throws SQLException {
    try {
      return Jbdb2.statementGetColumnName( statementId, columnNr);
    } catch ( java.sql.SQLException sqle ) {
      throw processException(sqle);
    }
  }  /** Returns the  nullable flag of a column in a statement.
   *   The statement must have been executed before.
   *   @param statementId Statement identifier
   *   @param colIndex ResultSet column number
   *   @return nullable flag for column
   *
   *   @exception        SQLException: error returned by database server.
   */
  public int statementGetColumnNullable( int statementId, int colIndex) throws SQLException { 
    try {
      return Jbdb2.statementGetColumnNullable( statementId, colIndex);
    } catch ( java.sql.SQLException  jbe) {
      throw processException(jbe);
    }
       
  }  /** Returns the type of a column in a statement.
   *   The statement must have been executed before.
   *   @param statementId Statement identifier
   *   @param colIndex Result set column number
   *   @return result set column type
   *
   *
   *   @exception        SQLException: error returned by database server.
   */
  public int statementGetColumnType( int statementId, int colIndex) throws SQLException { 
    try {
      return Jbdb2.statementGetColumnType( statementId, colIndex);  
    } catch ( java.sql.SQLException jbe ) {
      throw processException(jbe);
    }
  }  
  /** Returns the type of a parameter, looked up through the column type.
   *   @param statementId Statement identifier
   *   @param parameterIndex parameter number
   *   @return parameter type
   *
   *   @exception        SQLException: error returned by database server.
   */
  public int statementGetParameterType( int statementId, int parameterIndex) throws SQLException { 
    try {
      return Jbdb2.statementGetColumnType( statementId, parameterIndex);
    } catch ( java.sql.SQLException sqle ) {
      throw processException(sqle);
    }
  }  
  /**  Returns value of a column in a select statement buffer. The statement must 
   *   have been executed before. 
   *   @param statementId Statement identifier
   *   @param columnNr column number
   *   @return string that contains column value
   *
   *   @exception        SQLException: error returned by database server.
   *
   */
  public String  statementGetValue(int statementId, int columnNr) throws SQLException {
    try {
      return Jbdb2.statementGetValue( statementId, columnNr);
    } catch ( java.sql.SQLException  sqle ) {
      throw processException(sqle);
    }
  }  /**  Get number of expected parameters in a statement buffer.
   *
   *   @param statementId Statement identifier
   *   @return int, number of parameters in statement buffer.
   *
   *   @exception        SQLException: error returned by database server.
   *
   */
  public int statementNumParameters( int statementId) throws SQLException {
    try {
      return Jbdb2.statementNumParameters(statementId);
    } catch ( java.sql.SQLException sqle ) {
      throw processException(sqle);
    }
  }  /**  Get number of columns in a select statement buffer.
   *
   *   @param statementId Statement identifier
   *   @return int, number of columns in statement buffer.
   *
   *   @exception        SQLException: error returned by database server.
   *
   */
  public int statementNumResultCols(int statementId) throws SQLException {
    try {
      return Jbdb2.statementNumResultCols(statementId);
    } catch ( java.sql.SQLException sqle ) {
      throw processException(sqle);
    }
  }
  /** Prepares a statement to be executed.
    * @param statementId The ID of the statement
    * @param statement the SQL statement to prepare
    * @param options not used
    */
  public void statementPrepare( int statementId, String statement, int options) throws SQLException { 
    try {
      Jbdb2.statementPrepare( statementId, statement);
    } catch ( java.sql.SQLException jbe ) {
      throw processException(jbe);
    }
  }
  /**
   * Set the query timeout for statement execution.
   * @param statementId ID of statement to set query timeout.
   * @param iTimeout number of seconds to wait before failure.
   * @throws SQLException
   */
  public void statementSetQueryTimeout(int statementId, int iTimeout) throws SQLException {
    try	{
      // iTimeout is forwarded in seconds as given; no range check is done here.
      Jbdb2.statementSetQueryTimeout( statementId, iTimeout);
    } catch ( java.sql.SQLException jbe ) {
      throw processException(jbe);
    }
  }

}
