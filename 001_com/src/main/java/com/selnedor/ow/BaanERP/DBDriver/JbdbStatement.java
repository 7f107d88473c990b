package com.selnedor.ow.BaanERP.DBDriver;

import com.selnedor.ow.BaanERP.DBDriver.jni.IJbdb;

/**
 * A statement over an IJbdb statement id.
 */
public class JbdbStatement implements IStatement
{
	private final IJbdb	m_jbdb;
	private final int	m_statementId;

	/**
	 * Package-private: made by JbdbConnection.createStatement within its session.
	 */
	JbdbStatement(IJbdb jbdb, int statementId)
	{
		m_jbdb = jbdb;
		// Every call passes this id to the same IJbdb that made it.
		m_statementId = statementId;
	}

	public void prepare(String sql) throws SQLException
	{
		m_jbdb.statementPrepare(m_statementId, sql, 0);
	}

	public void bindParameter(int nr, String value) throws SQLException
	{
		m_jbdb.statementBindParameter(m_statementId, nr, value);
	}

	public void execute() throws SQLException
	{
		m_jbdb.statementExecute(m_statementId, 0);
	}

	public boolean fetch() throws SQLException
	{
		return m_jbdb.statementFetch(m_statementId);
	}

	public String getValue(int nr) throws SQLException
	{
		return m_jbdb.statementGetValue(m_statementId, nr);
	}

	public void close() throws SQLException
	{
		// Releases the statement id; the connection and session stay open.
		m_jbdb.statementClose(m_statementId);
	}
}
