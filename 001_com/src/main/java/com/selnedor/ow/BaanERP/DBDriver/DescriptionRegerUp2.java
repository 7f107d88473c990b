package com.selnedor.ow.BaanERP.DBDriver;

/**
 * Descriptions of tools versions Reger 2 and up: the label code (zb_clab) of the table definition (ttadv420) or
 * table field (ttadv421) points to the label (ttadv140) in the language, per package combination.
 */
public class DescriptionRegerUp2 extends DescriptionTillReger2
{
	/**
	 * The language filter applies to ttadv140; pacc and the label code join it to the table
	 * definition.
	 */
	private static final String TABLE_QUERY = "select ttadv140.dsca from ttadv420, ttadv140"
		+ " where ttadv420.pacc = ? and ttadv140.clan = ? and ttadv420.tnam = ?"
		+ " and ttadv140.pacc = ttadv420.pacc and ttadv140.clab = ttadv420.zb_clab";
	/**
	 * Binds by position like the parent: pacc, language, table name, then column name at 4.
	 */
	private static final String COLUMN_QUERY = "select ttadv140.dsca from ttadv421, ttadv140"
		+ " where ttadv421.pacc = ? and ttadv140.clan = ? and ttadv421.tnam = ? and ttadv421.fnam = ?"
		+ " and ttadv140.pacc = ttadv421.pacc and ttadv140.clab = ttadv421.zb_clab";

	public DescriptionRegerUp2(IConnection connection, String packageCombination, String language, DescriptionCache cache)
	{
		// The parent runs these queries; only the SQL differs.
		super(connection, packageCombination, language, cache, TABLE_QUERY, COLUMN_QUERY);
	}
}
