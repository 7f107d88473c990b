package com.selnedor.ow.BaanERP.DBDriver;

public interface IStatement
{
	/**
	 * Prepare before binding; parameters and columns count from 1.
	 */
	void prepare(String sql) throws SQLException;

	/** Binds parameter nr (from 1). */
	void bindParameter(int nr, String value) throws SQLException;

	void execute() throws SQLException;

	/**
	 * True when a row was fetched; getValue reads that row.
	 */
	boolean fetch() throws SQLException;

	/** Value of column nr (from 1) of the fetched row. */
	String getValue(int nr) throws SQLException;

	void close() throws SQLException;
}
