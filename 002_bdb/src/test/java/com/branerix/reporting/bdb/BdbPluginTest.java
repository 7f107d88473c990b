package com.branerix.reporting.bdb;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Properties;

import org.eclipse.birt.report.data.oda.jdbc.IConnectionFactory;
import org.eclipse.datatools.connectivity.oda.IDriver;
import org.eclipse.datatools.connectivity.oda.consumer.services.IPropertyProvider;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BdbPluginTest
{
    /**
     * One folder for the whole class, because all tests share one host (one Equinox host per JVM).
     */
    @ClassRule
    public static TemporaryFolder s_dir = new TemporaryFolder();

    private static BdbHost s_host;

    @BeforeClass
    public static void launch() throws Exception
    {
        // links.txt maps libbse.so.1 to libbse.so. The first test expects a symlink from it and
        // links.txt removed.
        s_host = new BdbHost( s_dir.newFolder(), "libbse.so.1=libbse.so\n" );
    }

    @AfterClass
    public static void stop() throws Exception
    {
        s_host.stop();
    }

    @Test
    public void activatorMakesLinksAndRunBitsAndFindsBse() throws Exception
    {
        File shlib = new File( s_host.bse, "shlib" );
        assertEquals( "libbse.so", Files.readSymbolicLink( new File( shlib, "libbse.so.1" ).toPath() ).toString() );
        assertTrue( new File( s_host.bse, "bin/bse" ).canExecute() && new File( shlib, "libbse.so" ).canExecute() );
        assertFalse( new File( shlib, "links.txt" ).exists() );
        // The BSE path is the canonical path of the fragment's bse folder.
        assertEquals( s_host.bse.getCanonicalPath(), s_host.getBsePath() );
    }

    @Test
    public void connectionFactoryAddsBsePathAndConnects() throws Exception
    {
        IConnectionFactory factory = s_host.create( "//jdbcDriver[@driverClass='com.branerix.bdb.jdbc.BdbDriver']/@connectionFactory" );
        Properties props = new Properties();
        // The relative "bse" value becomes a file under the BSE path: the URL is expected as
        // jdbc:h2:<bse path>/bdb.
        props.put( "bse", "bse" );
        props.put( "user", "sa" );
        props.put( "password", "pw" );
        Connection connection = factory.getConnection( "com.branerix.bdb.jdbc.BdbDriver", "jdbc:bdb:localprocess", props );
        assertEquals( "jdbc:h2:" + s_host.getBsePath() + "/bdb", connection.getMetaData().getURL() );
        // Connecting must leave BdbDriver registered with DriverManager.
        assertTrue( Collections.list( DriverManager.getDrivers() ).stream()
            .anyMatch( d -> d.getClass().getName().equals( "com.branerix.bdb.jdbc.BdbDriver" ) ) );

        props.put( "password", "wrong" );
        try {
            factory.getConnection( "com.branerix.bdb.jdbc.BdbDriver", "jdbc:bdb:localprocess", props );
            fail();
        }
        catch ( SQLException e ) {
            // 28000 is the standard SQLSTATE class for a refused authorization.
            assertEquals( "28000", e.getSQLState() );
        }
        finally {
            connection.close();
        }
    }

    @Test
    public void propertyProviderTakesConnParams() throws Exception
    {
        IPropertyProvider provider = s_host.create( "//dataSourcePropertyService[@consumerApplicationId='"
            + BdbPlugin.DATA_SOURCE_PROPERTY_SERVICE + "']/@providerClass" );
        Properties given = new Properties();
        given.put( "odaURL", "jdbc:bdb:localprocess" );
        HashMap<String, Object> context = new HashMap<String, Object>();
        String password = Base64.getEncoder().encodeToString( "secret".getBytes( "UTF-8" ) );
        // connParams holds key=value pairs split on '|'. "nokey", "=x" and "novalue=" are
        // malformed pairs.
        context.put( "connParams", "bse_protocol=rexec|bse_port=2000|bse_ospassword=" + password + "|nokey|=x|novalue=" );

        Properties props = provider.getDataSourceProperties( given, context );
        assertEquals( "jdbc:bdb:localprocess", props.get( "odaURL" ) );
        assertEquals( "secret", props.get( "bse_ospassword" ) );
        // 3 entries in all. The password arrives Base64-decoded and odaURL is kept from the given
        // properties.
        assertEquals( 3, props.size() );

        context.put( "connParams", "bse_protocol=bdbs|bse_port=2000" );
        // With protocol bdbs the port comes through.
        assertEquals( "2000", provider.getDataSourceProperties( given, context ).get( "bse_port" ) );
    }

    @Test
    public void jdbcDriverPutsAppContext() throws Exception
    {
        IDriver driver = s_host.create( "//dataSource/@driverClass" );
        HashMap<String, Object> context = new HashMap<String, Object>();
        driver.setAppContext( context );
        // The driver stores the consumer id and the context itself under these two keys.
        assertEquals( BdbPlugin.DATA_SOURCE_PROPERTY_SERVICE, context.get( "OdaConsumerId" ) );
        assertSame( context, context.get( "OdaConnPropertyContext" ) );
    }
}
