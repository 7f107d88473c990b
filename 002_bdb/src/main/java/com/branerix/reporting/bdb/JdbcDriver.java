package com.branerix.reporting.bdb;

import java.util.HashMap;

import org.eclipse.birt.report.data.oda.jdbc.OdaJdbcDriver;
import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.OdaException;

/**
 * ODA JDBC driver for the Bulk Data Browser. It registers the BDB data source
 * property service with the application context, so that the connection
 * properties are supplied by {@link OdaPropertyProvider}.
 */
public class JdbcDriver extends OdaJdbcDriver
{
    @Override
    public IConnection getConnection( String dataSourceType ) throws OdaException
    {
        return super.getConnection( dataSourceType );
    }
    
    @Override
    public void setAppContext( Object context ) throws OdaException
    {
        // Only HashMap contexts get the extra entries. Other types reach the superclass unchanged.
        if ( context instanceof HashMap )
        {
            // Register our data source property service as the ODA consumer
            // and the context itself as the connection property context.
            ((HashMap)context).put( "OdaConsumerId", BdbPlugin.DATA_SOURCE_PROPERTY_SERVICE );
            
            ((HashMap)context).put( "OdaConnPropertyContext", context );
        }
        
        // The entries are added first so they are present when the superclass handles the context.
        super.setAppContext( context );
    }
}
