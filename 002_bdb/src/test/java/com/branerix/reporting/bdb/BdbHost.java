package com.branerix.reporting.bdb;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.eclipse.osgi.launch.EquinoxFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * The Eclipse host of the BDB plug-in: an embedded Equinox framework with org.eclipse.core.runtime started,
 * the plug-in bundle started and, as data, a BSE fragment com.branerix.reporting.bdb.&lt;os&gt;.&lt;arch&gt;.
 * BIRT's JDBC ODA driver, ODA and the BDB JDBC driver are not bundles here: the system bundle exports their
 * packages from the class path, and {@link #create(String)} does BIRT's part of finding a class in plugin.xml.
 */
public class BdbHost
{
    /** Bundles from the class path, each found by one of its classes. */
    private static final String[] BUNDLES = { "org.eclipse.core.runtime.IProgressMonitor", "org.eclipse.core.runtime.jobs.Job",
        "org.eclipse.core.runtime.IExtensionRegistry", "org.eclipse.core.runtime.preferences.IEclipsePreferences",
        "org.eclipse.core.runtime.content.IContentTypeManager", "org.eclipse.equinox.app.IApplication",
        "org.eclipse.core.runtime.Platform", "com.branerix.reporting.bdb.BdbPlugin" };

    private final Framework m_framework;
    private final Bundle m_plugin;
    /** The fragment's bse folder, null if none was made. */
    public final File bse;

    /**
     * Launches the host in dir. links (if not null) is the text of links.txt of the BSE fragment made, else none is made.
     * One host per JVM: Equinox 3.10 cannot set its URL handlers a second time on Java 17.
     */
    public BdbHost( File dir, String links ) throws Exception
    {
        Map<String, String> config = new HashMap<String, String>();
        config.put( Constants.FRAMEWORK_STORAGE, new File( dir, "config" ).getPath() );
        // Storage is wiped on the first init, so bundles from an earlier launch in the same dir do
        // not stay installed.
        config.put( Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT );
        config.put( Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "com.branerix.bdb.jdbc,org.eclipse.birt.report.data.oda.jdbc,"
            + "org.eclipse.datatools.connectivity.oda,org.eclipse.datatools.connectivity.oda.consumer.services" );
        // java.sql is not in the boot class loader since Java 9
        config.put( "osgi.parentClassloader", "ext" );
        m_framework = new EquinoxFactory().newFramework( config );
        m_framework.init();
        BundleContext context = m_framework.getBundleContext();

        Bundle runtime = null;
        Bundle plugin = null;
        // Each class's code source, a jar or folder, is installed with reference: so it is used in
        // place and not copied.
        for ( String className : BUNDLES ) {
            Class<?> c = Class.forName( className, false, BdbHost.class.getClassLoader() );
            plugin = context.installBundle( "reference:" + c.getProtectionDomain().getCodeSource().getLocation() );
            // The bundle of Platform, org.eclipse.core.runtime, is kept to start it explicitly
            // below.
            if ( className.endsWith( "Platform" ) ) {
                runtime = plugin;
            }
        }
        // BdbPlugin is the last entry of BUNDLES, so the last bundle installed is the plug-in.
        // Keep it last.
        m_plugin = plugin;

        if ( links != null ) {
            // Named from the running framework's os and arch, e.g.
            // com.branerix.reporting.bdb.linux.x86_64.
            File fragment = new File( dir, BdbPlugin.PLUGIN_ID + '.' + context.getProperty( "osgi.os" ) + '.' + context.getProperty( "osgi.arch" ) );
            bse = new File( fragment, "bse" );
            write( new File( fragment, "META-INF/MANIFEST.MF" ), "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: "
                + fragment.getName() + "\nBundle-Version: 6.2.0\nFragment-Host: " + BdbPlugin.PLUGIN_ID + "\n" );
            // Written without execute bits. The tests expect the plug-in to set them when it
            // starts.
            write( new File( bse, "bin/bse" ), "#!/bin/sh\n" );
            write( new File( bse, "shlib/libbse.so" ), "" );
            write( new File( bse, "shlib/links.txt" ), links );
            // Installed before the framework starts, so it attaches to its host when the plug-in
            // resolves.
            context.installBundle( "reference:" + fragment.toURI() );
        }
        else {
            bse = null;
        }

        // Order: framework, then runtime, then the plug-in last.
        m_framework.start();
        runtime.start();
        m_plugin.start();
    }

    private static void write( File file, String text ) throws Exception
    {
        file.getParentFile().mkdirs();
        Files.write( file.toPath(), text.getBytes( "UTF-8" ) );
    }

    /** BdbPlugin.getDefault().getBsePath() in the framework. */
    public String getBsePath() throws Exception
    {
        // Loaded through the plug-in bundle to reach the framework's copy of the class, not the
        // test class loader's. Hence the reflection.
        Class<?> plugin = m_plugin.loadClass( BdbPlugin.class.getName() );
        return (String)plugin.getMethod( "getBsePath" ).invoke( plugin.getMethod( "getDefault" ).invoke( null ) );
    }

    /** A new object of the plug-in's class that the XPath names in its plugin.xml (BIRT's part). */
    @SuppressWarnings( "unchecked" )
    public <T> T create( String xpath ) throws Exception
    {
        String className = XPathFactory.newInstance().newXPath().evaluate( xpath,
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( m_plugin.getEntry( "plugin.xml" ).openStream() ) );
        return (T)m_plugin.loadClass( className ).getDeclaredConstructor().newInstance();
    }

    public void stop() throws Exception
    {
        m_framework.stop();
        // Waits up to 10000 ms for the framework to shut down.
        m_framework.waitForStop( 10000 );
    }
}
