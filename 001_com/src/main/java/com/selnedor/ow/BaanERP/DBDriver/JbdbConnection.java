package com.selnedor.ow.BaanERP.DBDriver;

import com.selnedor.ow.BaanERP.DBDriver.jni.IJbdb;

/**
 * A connection over an IJbdb connection id; its statements run in one session of that connection.
 */
public class JbdbConnection implements IConnection
{
	private final IJbdb	m_jbdb;
	private final int	m_connectionId;
	private final int	m_sessionId;

	public JbdbConnection(IJbdb jbdb, int connectionId) throws SQLException
	{
		m_jbdb = jbdb;
		m_connectionId = connectionId;
		// One session per connection object, opened here; all its statements share it.
		m_sessionId = jbdb.connectionCreateSession(connectionId, "", "");
	}

	public IStatement createStatement() throws SQLException
	{
		return new JbdbStatement(m_jbdb, m_jbdb.createStatement(m_sessionId));
	}

	public IJbdb getIJbdb_api()
	{
		return m_jbdb;
	}

	public int getConnectionId()
	{
		return m_connectionId;
	}

	public void close() throws SQLException
	{
		try {
			// The session stops before the connection closes; the finally closes the connection
			// even when stopping the session fails.
			m_jbdb.sessionStop(m_sessionId);
		} finally {
			m_jbdb.connectionClose(m_connectionId);
		}
	}
}
