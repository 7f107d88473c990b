/*
 * Looks up human-readable table and column descriptions from the database's metadata tables,
 * serving them from a shared cache and falling back to a query object on a miss. The constructor
 * probes the connection with a test prepare to choose between two query strategies. It then binds
 * to a cache selected by the caller's cache name plus the connection's package combination.
 * ColumnDescription strips any '(' or '[' suffix from the column name, returns fixed labels for
 * two special columns, and re-appends the suffix to the looked-up text.
 */
package com.selnedor.ow.BaanERP.DBDriver;

import com.garrarix.owimpl.fw.log.ILogger;
import com.garrarix.owimpl.fw.log.LoggerFactory;
import com.selnedor.ow.BaanERP.DBDriver.jni.IJbdb;

/**
 * <b>Provides table and column descriptions from DB META</b><br>
 * <p>
 */
public class DescriptionMetaData 
{
	static
	{
		s_logger	    = LoggerFactory.createLogger(DescriptionMetaData.class);
	}
	
	private final String LABEL_COMPANY_NUMBER = "Company Number";
	private final String LABEL_REC_LAST_MOD_TIME = "Record Last Modification Time";
	private static final ILogger s_logger;
	private static final String m_prefix		= "DB META: ";
	private DescriptionCache				m_cache;
	private IDescriptions				m_descriptions;
	
	public DescriptionMetaData (IConnection connection, String cacheName) throws SQLException
	{
		m_cache = null;
		m_descriptions = null;
	
		// Any SQLException from creating, preparing or closing the probe statement clears this
		// flag, which selects DescriptionTillReger2 instead of DescriptionRegerUp2.
		boolean isReger = true;
	
		
        s_logger.flowMessage(m_prefix + "Create a connection for fetching descriptions");
        
    	IStatement st;
    	try
		{
			st = connection.createStatement();
			try {
				//try reger query
				st.prepare("Select ttadv420.zb_clab from ttadv420 where ttadv420.company_nr = 0");
			} finally {
				// Closing in finally releases the probe statement whether or not prepare
				// succeeded; the probe only prepares the query and never executes it.
				st.close();
			}
		}
		catch(SQLException e1)
		{
			//try up2 query
			isReger = false;
		}
		
		
		s_logger.message(m_prefix + "Tools version is Reger and higher = " + isReger);
		
		
		IJbdb jbdb = connection.getIJbdb_api();
		int connectionId = connection.getConnectionId();
		String packageCombination = jbdb.connectionGetPackageCombination(connectionId);
		// Appending "" turns the char language code into a String.
		String prefetchLanguage   = jbdb.connectionGetLanguage(connectionId)+"";
		// The cache is shared per name plus package combination, so connections with different
		// package combinations do not mix descriptions.
		m_cache = DescriptionCache.getDescriptionCache(cacheName + packageCombination);
		//Create the right descriptions object
		if(isReger)
		{
			m_descriptions = new DescriptionRegerUp2(connection, packageCombination, prefetchLanguage, m_cache);
			
		}
		else
		{
			m_descriptions = new DescriptionTillReger2(connection, packageCombination, prefetchLanguage, m_cache);

		}
        

		s_logger.message(m_prefix + "Descriptions will be retreived using Package Combination '" +packageCombination+"'");
	}
	
	/**
   	 * Retreive the description of a table from DB META
     * @param tableName Table name
  	 */
	public String TableDescription (String tableName) throws SQLException
	{
		// The cache key is the bare table name, and a cached entry skips the query entirely.
		Object obj = m_cache.m_CacheTableDescription.get(tableName);	
		String desc;
		if(obj==null)
		{
			desc=m_descriptions.queryTableDescription(tableName);
		}
		else
		{
			desc=(String)obj;
		}
		return desc;
	}
	
	private String [] split(String columnName)
	{
		String []retVal = new String[2];
		
		// Cuts at the first '(' or, if there is none, at the first '['. For example, "amnt(2)"
		// gives {"amnt","(2)"}, and a name with neither gives the whole name and "".
		int index = columnName.indexOf('(');
		if (index < 0) index = columnName.indexOf('[');
		if (index < 0)
		{
			retVal[0]=columnName;
			retVal[1]="";
		}
		else
		{
			retVal[0]=columnName.substring(0,index);
			retVal[1]=columnName.substring(index);
		}
		return retVal;
	}

	/**
   	 * Retreive the description of a column from DB META
     * @param tableName Table name
     * @param columnName Column name, optionally followed by a '(' or '[' suffix
  	 */

	public String ColumnDescription (String tableName, String columnName) throws SQLException
	{
	
		s_logger.flowMessage(m_prefix + "ColumnDescription(" + tableName + ", " + columnName +")");

		String retDesc=null;
		String[] splitColumn=split(columnName);
		String column=splitColumn[0];
		// Column cache keys take the form table.column without the suffix, so "amnt(2)" and "amnt"
		// in table "tab" share the key "tab.amnt".
		columnName= tableName + "." + column;
		
		retDesc=(String)m_cache.m_CacheColumnDescription.get(columnName);
		//check for special columns
		if(column.equals("company_nr"))
		{
			return LABEL_COMPANY_NUMBER;
		}
		else if (column.equals("rcd_utc"))
		{
			return LABEL_REC_LAST_MOD_TIME;
		}
		else
		{
			if(retDesc==null)
			{
				s_logger.message(m_prefix + "Searching description for field " + columnName);
				retDesc=m_descriptions.queryColumnDescription(tableName, column);
			}
			s_logger.message(m_prefix + "Description for field " + columnName + " = " + retDesc);

			// Puts back the stripped suffix, so "amnt(2)" yields its description followed by
			// "(2)".
			retDesc=retDesc+splitColumn[1];
			return retDesc;
		}
	}
}
