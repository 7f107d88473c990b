package com.selnedor.ow.BaanERP.DBDriver;

/**
 * Descriptions of tools versions till Reger 2: the description columns of the table definitions (ttadv420) and
 * table fields (ttadv421), per package combination and language. An unknown table or column has description "".
 */
public class DescriptionTillReger2 implements IDescriptions
{
	/**
	 * Parameters in order: package combination, language, table name.
	 */
	private static final String TABLE_QUERY = "select ttadv420.dsca from ttadv420 where ttadv420.pacc = ?"
		+ " and ttadv420.clan = ? and ttadv420.tnam = ?";
	private static final String COLUMN_QUERY = "select ttadv421.dsca from ttadv421 where ttadv421.pacc = ?"
		+ " and ttadv421.clan = ? and ttadv421.tnam = ? and ttadv421.fnam = ?";

	private IConnection			m_connection;
	private String				m_packageCombination;
	private String				m_language;
	private DescriptionCache	m_cache;
	private String				m_tableQuery;
	private String				m_columnQuery;

	public DescriptionTillReger2(IConnection connection, String packageCombination, String language, DescriptionCache cache)
	{
		this(connection, packageCombination, language, cache, TABLE_QUERY, COLUMN_QUERY);
	}

	/**
	 * Package-private so subclasses can pass their own SQL. Both queries must take pacc, language
	 * and table name as parameters 1 to 3, and the column query the column name as 4.
	 */
	DescriptionTillReger2(IConnection connection, String packageCombination, String language, DescriptionCache cache,
		String tableQuery, String columnQuery)
	{
		m_connection = connection;
		m_packageCombination = packageCombination;
		m_language = language;
		m_cache = cache;
		m_tableQuery = tableQuery;
		m_columnQuery = columnQuery;
	}

	public String queryTableDescription(String tableName) throws SQLException
	{
		String desc = query(m_tableQuery, tableName, null);
		// Always queries; the cache is written here, not read.
		m_cache.m_CacheTableDescription.put(tableName, desc);
		return desc;
	}

	public String queryColumnDescription(String tableName, String columnName) throws SQLException
	{
		String desc = query(m_columnQuery, tableName, columnName);
		// Key example: table "t1", column "c1" gives "t1.c1".
		m_cache.m_CacheColumnDescription.put(tableName + "." + columnName, desc);
		return desc;
	}

	private String query(String sql, String tableName, String columnName) throws SQLException
	{
		IStatement st = m_connection.createStatement();
		try
		{
			st.prepare(sql);
			st.bindParameter(1, m_packageCombination);
			st.bindParameter(2, m_language);
			st.bindParameter(3, tableName);
			// A null column name marks a table query with three parameters.
			if (columnName != null)
			{
				st.bindParameter(4, columnName);
			}
			st.execute();
			// Only the first row counts; no row gives "".
			return st.fetch() ? st.getValue(1) : "";
		}
		finally
		{
			// Also closed when a bind, execute or fetch fails, so the statement is not left open.
			st.close();
		}
	}
}
