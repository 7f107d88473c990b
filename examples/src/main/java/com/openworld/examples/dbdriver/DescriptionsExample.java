package com.openworld.examples.dbdriver;

import com.selnedor.ow.BaanERP.DBDriver.DescriptionMetaData;
import com.selnedor.ow.BaanERP.DBDriver.IConnection;
import com.selnedor.ow.BaanERP.DBDriver.IStatement;
import com.selnedor.ow.BaanERP.DBDriver.JbdbConnection;
import com.selnedor.ow.BaanERP.DBDriver.jni.IJbdb;
import com.selnedor.ow.BaanERP.DBDriver.jni.JbdbFactory;

/**
 * Table and column descriptions from a Baan data dictionary (Reger and up: label codes and labels), which this
 * example first creates in the stand-in DB for package combination B61, language 2.
 */
public class DescriptionsExample
{
	/**
	 * The statements run in array order, so each table is created before its rows are inserted.
	 * Every row carries the B61 that the URL names as pacc. tdsls040 has labels in languages 2 and
	 * 3, but only 2 equals the lang in the URL.
	 */
	private static final String[] DICTIONARY = {
		"create table ttadv420 (company_nr int, pacc varchar, tnam varchar, zb_clab varchar)",
		"create table ttadv421 (company_nr int, pacc varchar, tnam varchar, fnam varchar, zb_clab varchar)",
		"create table ttadv140 (company_nr int, pacc varchar, clab varchar, clan varchar, dsca varchar)",
		"insert into ttadv420 values (0, 'B61', 'tdsls040', 'tdsls040'), (0, 'B61', 'tccom010', 'tccom010')",
		"insert into ttadv421 values (0, 'B61', 'tdsls040', 'orno', 'tdsls040.orno'),"
			+ " (0, 'B61', 'tdsls040', 'amnt', 'tdsls040.amnt'), (0, 'B61', 'tccom010', 'cuno', 'tccom010.cuno'),"
			+ " (0, 'B61', 'tccom010', 'nama', 'tccom010.nama')",
		"insert into ttadv140 values (0, 'B61', 'tdsls040', '2', 'Sales Orders'),"
			+ " (0, 'B61', 'tdsls040', '3', 'Verkaufsauftraege'), (0, 'B61', 'tdsls040.orno', '2', 'Sales Order'),"
			+ " (0, 'B61', 'tdsls040.amnt', '2', 'Amount'), (0, 'B61', 'tccom010', '2', 'Customers'),"
			+ " (0, 'B61', 'tccom010.cuno', '2', 'Customer'), (0, 'B61', 'tccom010.nama', '2', 'Name')" };

	public static void main(String[] args) throws Exception
	{
		IJbdb jbdb = JbdbFactory.createJbdb();
		IConnection connection = new JbdbConnection(jbdb, jbdb.createConnection("jdbc:h2:mem:dictionary?pacc=B61&lang=2"));
		for (String sql : DICTIONARY)
		{
			// Each statement gets its own IStatement, which is closed right after it runs.
			IStatement st = connection.createStatement();
			st.prepare(sql);
			st.execute();
			st.close();
		}

		DescriptionMetaData meta = new DescriptionMetaData(connection, "example");
		// amnt(1), amnt(2), company_nr and rcd_utc have no row of their own in ttadv421. Their
		// lines show what ColumnDescription gives for such names.
		String[][] tables = { { "tdsls040", "orno", "amnt(1)", "amnt(2)", "company_nr", "rcd_utc" },
			{ "tccom010", "cuno", "nama" } };
		for (String[] table : tables)
		{
			System.out.println(table[0] + ": " + meta.TableDescription(table[0]));
			// The loop starts at 1 because table[0] is the table name, not a column.
			for (int i = 1; i < table.length; i++)
			{
				System.out.println("  " + table[i] + ": " + meta.ColumnDescription(table[0], table[i]));
			}
		}
		connection.close();
	}
}
