/*
 * Supplies the connection properties for an ODA data source. getDataSourceProperties copies the
 * caller's properties, then merges in either the UI bundle's preference store, when that bundle is
 * installed, or the pipe-separated connParams string from the application context. The preference
 * store class is loaded through the UI bundle and reached by reflection. Its instance and method
 * are looked up once and kept in static fields. In both paths bse_port is removed when
 * bse_protocol is rexec.
 */
package com.branerix.reporting.bdb;

import Acme.Crypto.SE;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.eclipse.datatools.connectivity.oda.consumer.services.IPropertyProvider;
import org.osgi.framework.Bundle;

public class OdaPropertyProvider implements IPropertyProvider, BdbConstants 
{
    private static final Logger s_logger = Logger.getLogger( BdbPlugin.PLUGIN_ID );

    /**
     * Null when the UI bundle is not installed. It selects the preference path or the app-context
     * path, and addPropertiesFromPreferences requires it to be non-null.
     */
    private static Bundle s_uiBundle = Platform.getBundle( "com.branerix.reporting.bdb.ui" );

    // Get a hold of our own preference store
    // Loading classes with a class loader different from "our own" classloader requires reflection.
    private static Object s_preferenceStoreObject;

    private static Method s_getConnectionPropertiesMethod;

    /**
     * @see IPropertyProvider#getDataSourceProperties(Properties, Object)
     */
    public Properties getDataSourceProperties( Properties connProperties, Object appContext ) throws OdaException
    {
        // A new object is filled, so the caller's connProperties stay unchanged. A null
        // connProperties yields only the merged-in entries.
        Properties dataSourceProps = new Properties();
        
        if (connProperties != null) {
            dataSourceProps.putAll(connProperties);
        }

        if ( s_uiBundle != null )
        {
            // The properties from our preference store override the given ones.
            
           OdaPropertyProvider.addPropertiesFromPreferences( dataSourceProps );
        }
        else
        {
            // Without the UI bundle, the properties are taken from the connParams of the app context.
            addPropertiesFromAppContext( dataSourceProps, appContext );
        }
     
        return dataSourceProps;
    }
    
    private void addPropertiesFromAppContext( Properties dataSourceProps, Object appContext )
    {
        if ( appContext instanceof Map )
        {
            Object paramString = ((Map)appContext).get( "connParams" );
        
            if ( paramString instanceof String )
            {
                // connParams holds key=value pairs joined by |, so bse_host=h|bse_protocol=rexec
                // gives two entries. A pair is kept only when = is neither first nor last, so =x
                // and bse_port= are dropped. The split is at the first =, so a=b=c gives key a and
                // value b=c.
                for ( StringTokenizer tokenizer = new StringTokenizer( (String)paramString, "|" ); tokenizer.hasMoreTokens(); )
                {
                    String pair = tokenizer.nextToken();
                    int index = pair.indexOf('=');
                    
                    if ( 0 < index && index < pair.length()-1 )
                    {
                        String key = pair.substring( 0, index );
                        String value = pair.substring( index + 1 );
    
                        // decrypt the password...
                        if ( "bse_ospassword".equals( key ) ) {
                            // Only this key's value is passed through SE before it is stored. All
                            // other values are kept verbatim.
                            value = SE.getInstance().ds( value );
                        }
                        
                        dataSourceProps.put( key, value );
                    }
                }
            }
            
            // the port is not used with the rexec protocol
            if ( "rexec".equals(dataSourceProps.get("bse_protocol")) ) {
                dataSourceProps.remove("bse_port");
            }
        }
    }
    
    /**
     * This method is only called if our UI-Bundle is available.
     */
    static synchronized void addPropertiesFromPreferences( Properties dataSourceProps )
    {
        try
        {
            // The lookup runs once under the class lock. If newInstance succeeds but getMethod
            // fails, the method field stays null and the next call repeats the load.
            if ( s_getConnectionPropertiesMethod == null )
            {
                Class bdbPreferenceStoreClass = s_uiBundle.loadClass( "com.branerix.reporting.bdb.ui.preferences.BdbPreferenceStore" );
    
                s_preferenceStoreObject = bdbPreferenceStoreClass.newInstance();
                s_getConnectionPropertiesMethod = bdbPreferenceStoreClass.getMethod( "getConnectionProperties", (Class[]) null );
            }
            
            // Preference values are put over the existing entries, so a key present in both ends
            // up with the preference value.
            Object props = s_getConnectionPropertiesMethod.invoke( s_preferenceStoreObject, (Object[]) null );
            
            if ( props instanceof Properties )
            {
                dataSourceProps.putAll((Properties) props);
            }
            
            // the port is not used with the rexec protocol
            if ( "rexec".equals(dataSourceProps.get("bse_protocol")) ) {
                dataSourceProps.remove("bse_port");
            }
        }
        catch ( Exception e )
        {
        	// Loading and reflection failures are only logged. dataSourceProps then keeps the
        	// entries it already had.
        	s_logger.log(Level.SEVERE,"Failed to retrieve Properties from PreferenceStore", e);
        }
    }
}
