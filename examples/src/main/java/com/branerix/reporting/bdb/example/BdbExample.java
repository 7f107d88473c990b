package com.branerix.reporting.bdb.example;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.HashMap;
import java.util.Properties;

import org.eclipse.birt.report.data.oda.jdbc.IConnectionFactory;
import org.eclipse.datatools.connectivity.oda.IDriver;
import org.eclipse.datatools.connectivity.oda.consumer.services.IPropertyProvider;

import com.branerix.reporting.bdb.BdbHost;

/**
 * The BDB plug-in in its Eclipse host: the activator makes the BSE links, the plug-in finds the BSE,
 * the property provider gives the connection properties and the connection factory connects.
 */
public class BdbExample
{
    /**
     * The second argument to BdbHost is a set of name=target lines, one per line. The loop below
     * prints the symbolic links found in shlib, and the next line shows whether links.txt is still
     * there.
     */
    public static void main( String[] args ) throws Exception
    {
        File dir = Files.createTempDirectory( "bdb" ).toFile();
        BdbHost host = new BdbHost( dir, "libbse.so.1=libbse.so\nlibbse.so.1.0=libbse.so\n" );
        File shlib = new File( host.bse, "shlib" );
        // shlib must exist as a directory at this point. Otherwise listFiles gives null and the
        // loop throws a NullPointerException.
        for ( File file : shlib.listFiles() ) {
            if ( Files.isSymbolicLink( file.toPath() ) ) {
                System.out.println( "link made: " + file.getName() + " -> " + Files.readSymbolicLink( file.toPath() ) );
            }
        }
        System.out.println( "links.txt deleted: " + !new File( shlib, "links.txt" ).exists() );
        System.out.println( "BSE path: " + host.getBsePath() );

        // BIRT's part: the ODA driver of the data source gets the app context, the consumer asks the
        // property provider named for the app context's consumer id, and the JDBC ODA driver connects
        // through the connection factory named for the JDBC driver.
        HashMap<String, Object> context = new HashMap<String, Object>();
        // The driver gets the context before the lookup at 46. That lookup reads OdaConsumerId
        // from the context, and no line here puts that key. If the key is missing, the XPath names
        // 'null' as the consumer id.
        IDriver driver = host.create( "//dataSource/@driverClass" );
        driver.setAppContext( context );
        // The fields of connParams are separated by |. The OS password goes in as Base64 of its
        // UTF-8 bytes.
        context.put( "connParams", "bse_protocol=rexec|bse_port=2000|bse_osuser=report|bse_ospassword="
            + Base64.getEncoder().encodeToString( "secret".getBytes( "UTF-8" ) ) );
        IPropertyProvider provider = host.create( "//dataSourcePropertyService[@consumerApplicationId='"
            + context.get( "OdaConsumerId" ) + "']/@providerClass" );
        Properties given = new Properties();
        given.put( "bse", "bse" );
        // The properties returned here are the ones handed to the connection factory.
        Properties props = provider.getDataSourceProperties( given, context );
        System.out.println( "connection properties: " + props );

        // The driver class named in this lookup must stay the same as the one passed to
        // getConnection below.
        IConnectionFactory factory = host.create( "//jdbcDriver[@driverClass='com.branerix.bdb.jdbc.BdbDriver']/@connectionFactory" );
        Connection connection = factory.getConnection( "com.branerix.bdb.jdbc.BdbDriver", "jdbc:bdb:localprocess", props );
        Statement statement = connection.createStatement();
        statement.execute( "create table item (id int, name varchar(20))" );
        statement.execute( "insert into item values (1, 'pump'), (2, 'valve')" );
        // The order by id fixes the printout: item 1 first, then item 2.
        ResultSet rs = statement.executeQuery( "select id, name from item order by id" );
        System.out.println( "connection: " + connection.getMetaData().getURL() );
        while ( rs.next() ) {
            System.out.println( "  item " + rs.getInt( 1 ) + ' ' + rs.getString( 2 ) );
        }
        connection.close();
        host.stop();
    }
}
