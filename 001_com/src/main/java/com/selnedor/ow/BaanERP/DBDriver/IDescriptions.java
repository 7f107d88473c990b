package com.selnedor.ow.BaanERP.DBDriver;

/**
 * Queries descriptions from the data dictionary and puts them in the description cache.
 */
public interface IDescriptions
{
	/**
	 * Both return "" when the dictionary has no row, and cache the result.
	 */
	String queryTableDescription(String tableName) throws SQLException;

	String queryColumnDescription(String tableName, String columnName) throws SQLException;
}
