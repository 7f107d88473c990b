package com.selnedor.ow.BaanERP.DBDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.selnedor.ow.BaanERP.DBDriver.jni.IJbdb;
import com.selnedor.ow.BaanERP.DBDriver.jni.JbdbFactory;
import org.junit.After;
import org.junit.Test;

/**
 * Runs DescriptionMetaData against a small dictionary in an in-memory H2 database named per test.
 */
public class DescriptionMetaDataTest
{
	private IConnection	m_con;

	/** A Reger dictionary in database db: table tdsls040 with column amnt, their labels if withLabels. */
	private DescriptionMetaData reger(String db, boolean withLabels) throws SQLException
	{
		connect(db);
		// ttadv420 and ttadv421 give each table and column a label code. ttadv140 gives the text
		// of a code per language (clan).
		exec("create table ttadv420 (company_nr int, pacc varchar, tnam varchar, zb_clab varchar)",
			"create table ttadv421 (company_nr int, pacc varchar, tnam varchar, fnam varchar, zb_clab varchar)",
			"insert into ttadv420 values (0, 'B61', 'tdsls040', 'tdsls040')",
			"insert into ttadv421 values (0, 'B61', 'tdsls040', 'amnt', 'tdsls040.amnt')");
		if (withLabels)
		{
			exec("create table ttadv140 (company_nr int, pacc varchar, clab varchar, clan varchar, dsca varchar)",
				"insert into ttadv140 values (0, 'B61', 'tdsls040', '2', 'Sales Orders'),"
					+ " (0, 'B61', 'tdsls040', '3', 'Verkaufsauftraege'), (0, 'B61', 'tdsls040.amnt', '2', 'Amount')");
		}
		return new DescriptionMetaData(m_con, db);
	}

	private void connect(String db) throws SQLException
	{
		IJbdb jbdb = JbdbFactory.createJbdb();
		// Each db name gives its own in-memory database. With lang=2 the tests expect the clan '2'
		// text: "Sales Orders", not the clan '3' row.
		m_con = new JbdbConnection(jbdb, jbdb.createConnection("jdbc:h2:mem:" + db + "?pacc=B61&lang=2"));
	}

	private void exec(String... sqls) throws SQLException
	{
		for (String sql : sqls)
		{
			IStatement st = m_con.createStatement();
			st.prepare(sql);
			st.execute();
			st.close();
		}
	}

	@After
	public void close() throws SQLException
	{
		m_con.close();
	}

	@Test
	public void descriptionsOfTablesAndColumns() throws SQLException
	{
		DescriptionMetaData meta = reger("labels", true);
		assertEquals("Sales Orders", meta.TableDescription("tdsls040"));
		// A suffix on the column name is kept on its description: "amnt(2)" gives "Amount(2)".
		assertEquals("Amount(2)", meta.ColumnDescription("tdsls040", "amnt(2)"));
		// company_nr and rcd_utc are described although the dictionary has no rows for them.
		assertEquals("Company Number", meta.ColumnDescription("tdsls040", "company_nr"));
		assertEquals("Record Last Modification Time", meta.ColumnDescription("tdsls040", "rcd_utc"));
	}

	@Test
	public void dictionaryWithoutLabelCodeUsesDescriptionColumns() throws SQLException
	{
		connect("older");
		exec("create table ttadv420 (company_nr int, pacc varchar, tnam varchar, clan varchar, dsca varchar)",
			"create table ttadv421 (company_nr int, pacc varchar, tnam varchar, fnam varchar, clan varchar, dsca varchar)",
			"insert into ttadv420 values (0, 'B61', 'tdsls040', '2', 'Sales Orders')",
			"insert into ttadv421 values (0, 'B61', 'tdsls040', 'amnt', '2', 'Amount')");
		DescriptionMetaData meta = new DescriptionMetaData(m_con, "older");
		assertEquals("Sales Orders", meta.TableDescription("tdsls040"));
		// Without label codes the text comes from dsca of ttadv420/421, and "amnt[1]" gives
		// "Amount[1]".
		assertEquals("Amount[1]", meta.ColumnDescription("tdsls040", "amnt[1]"));
	}

	@Test
	public void secondTimeFromCache() throws SQLException
	{
		reger("cached", true).ColumnDescription("tdsls040", "amnt");
		exec("update ttadv140 set dsca = 'Changed'");
		// A new instance still answers "Amount" after the update, so cached descriptions outlive
		// the instance that read them.
		assertEquals("Amount", new DescriptionMetaData(m_con, "cached").ColumnDescription("tdsls040", "amnt"));
	}

	@Test
	public void missingTableOrColumnHasEmptyDescription() throws SQLException
	{
		DescriptionMetaData meta = reger("missing", true);
		assertEquals("", meta.TableDescription("tdsls999"));
		assertEquals("", meta.ColumnDescription("tdsls040", "cuno"));
	}

	@Test
	public void databaseErrorReachesCaller() throws SQLException
	{
		// Without ttadv140 the label lookup fails. The SQLException from H2 must reach the caller,
		// not become an empty description.
		DescriptionMetaData meta = reger("error", false);
		try
		{
			meta.TableDescription("tdsls040");
			fail();
		}
		catch (SQLException e)
		{
			assertEquals("42S02", e.getSQLState());
			assertEquals(42102, e.getErrorCode());
		}
	}
}
