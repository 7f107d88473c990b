package com.selnedor.ow.BaanERP.DBDriver;

import com.selnedor.ow.BaanERP.DBDriver.jni.IJbdb;

public interface IConnection
{
	/**
	 * The caller must close each statement it creates.
	 */
	IStatement createStatement() throws SQLException;

	IJbdb getIJbdb_api();

	int getConnectionId();

	void close() throws SQLException;
}
