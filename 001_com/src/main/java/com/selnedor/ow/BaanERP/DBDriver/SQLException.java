package com.selnedor.ow.BaanERP.DBDriver;

/**
 * An error of the Baan DB driver, with the SQL state and error code the database gave.
 */
public class SQLException extends java.sql.SQLException
{
	/**
	 * Shares the simple name of java.sql.SQLException; in this package the name means this class.
	 */
	public SQLException(String message, String sqlState, int errorCode)
	{
		super(message, sqlState, errorCode);
	}
}
