package com.branerix.reporting.bdb;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.birt.report.data.oda.jdbc.IConnectionFactory;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class ConnectionFactory implements IConnectionFactory
{
    private static final Logger s_logger = Logger.getLogger( BdbPlugin.PLUGIN_ID );
    
    private static Bundle s_uiBundle = Platform.getBundle( "com.branerix.reporting.bdb.ui" );
    
    /**
     * Shared by all instances. The first successful metadata check turns testing off for every
     * later connection until setDoTestConnection(true).
     */
    private static boolean s_doTestConnection = true;
    
    /**
     * A driver whose loading fails is not added, so loading is tried again on the next call.
     */
    private static HashSet s_registeredDrivers = new HashSet();
    

     /* (non-Javadoc)
     * @see org.eclipse.birt.report.data.oda.jdbc.IConnectionFactory#getConnection(java.lang.String, java.lang.String, java.util.Properties)
     */
    public Connection getConnection( String driverClass, String url, Properties connProperties ) throws SQLException
    {
        loadAndRegisterDriver( driverClass );
        Connection connection = null;
        try {
            BdbPlugin plugin = BdbPlugin.getDefault();
            
            // get the path, where the plug-in that references a particular 
            // Bulk Data Server Engine is installed.
            String bsePath = plugin.getBsePath();
            
            // if no BSE is referenced, there is not much left to do...
            if ( url.endsWith( "localprocess" ) && bsePath != null )
            {
                if ( connProperties.containsKey( "bse" ) )
                {
                    // ...unless a BSE is already specified within connProperties.
                    // In this case we can at least add the bse-path to the URL.
                    url += '(' + bsePath + ')';
                }
                else
                {
                    // if no BSE is specified at all, we have to consult the preference store...
                    
                    if ( s_uiBundle != null )
                    {
                        // This writes preference values directly into the caller's connProperties,
                        // overwriting equal keys.
                        OdaPropertyProvider.addPropertiesFromPreferences( connProperties );
                        url += '(' + bsePath + ')';
                    }
                }
            }
    
            if ( s_logger.isLoggable( Level.FINEST ) )
            {
                StringBuffer sb = new StringBuffer();
                sb.append( "Trying to create BDB-connection, URL=" );
                sb.append( url );
                sb.append( "\n ConnectionProperties=[" );
                
                // Values of keys containing "passw" in any case, such as "bse_ospassword", are
                // masked in the log.
                for (Enumeration<?> e = connProperties.keys(); e.hasMoreElements(); ) {
                    Object key = e.nextElement();
                    Object propVal = connProperties.get(key);
                    if (key instanceof String) {
                        if (((String)key).toLowerCase().indexOf("passw") >= 0) {
                            propVal = "******";
                        }
                    }
                    sb.append("\n    ");
                    sb.append(key);
                    sb.append(" = ");
                    sb.append(propVal);
                }
                sb.append("\n ]");
                
                s_logger.finest( sb.toString() );
            }
            
            connection = DriverManager.getConnection( url, connProperties );
            
            if ( s_logger.isLoggable( Level.FINEST ) )
            {
                s_logger.finest( "Created Connection " + connection );
            }
            
            if ( s_doTestConnection ) 
            {
                try
                {
                    // check whether connection-, authentication-, and xsd-specification 
                    // properties are ok by retrieving some basic meta-data.
                    DatabaseMetaData md = connection.getMetaData();
                    // "xxx" is only a probe pattern. The result set is closed at once, since only
                    // the absence of an exception matters.
                    md.getTables( null, null, "xxx", null ).close();
                    s_doTestConnection = false;
                }
                catch ( SQLException sqle )
                {
                    s_logger.severe( "Unable to retrieve table meta data: " + sqle.getMessage() );
                    // The connection is closed before rethrowing, so a failed check returns no
                    // open connection. The outer catch logs the exception again.
                    connection.close();
                    throw sqle;
                }
            }
        }
        catch (SQLException e) {
            s_logger.warning("Exception in getConnection(): " + e);
            throw e;
        }
        return connection;
    }

    public static void setDoTestConnection(boolean doTestConnection) {
        s_doTestConnection = doTestConnection;
    }
    
    private void loadAndRegisterDriver(String driverClass)
    {
        if ( driverClass == null || driverClass.length() == 0
              || s_registeredDrivers.contains(driverClass) )
        {
            return;
        }

        try
        {
            // We are about to load a driver class.
            // Even if it is located in a different plugin/bundle, it should
            // be visible for our bundle. This means that it should be part
            // of the imported packages of our bundle's MANIFEST.MF file.
            Class driver = Class.forName(driverClass);

            // The driver is registered explicitly instead of relying on
            // the static initialization provided by the class itself.
            DriverManager.registerDriver( (Driver)driver.newInstance() );

            // The class is recorded only after successful registration.
            s_registeredDrivers.add(driverClass);
        }
        catch (Exception e)
        {
            // Failures are only logged. getConnection then relies on drivers registered elsewhere.
            s_logger.warning("Exception in loadAndRegisterDriver(): " + e);
        }
    }

}
