/*
 * Manages the bundle's life cycle, and finds and prepares the platform-specific Bulk Data Server
 * Engine directory. On start, createSymlinks asks getBsePath for the engine directory. getBsePath
 * resolves it from a bundle named after the OS and architecture and caches it. From a links.txt
 * list in the engine's shlib directory, createSymlinks creates missing symbolic links with ln -s,
 * then runs chmod a+rx on every entry in bin and shlib. The static instance is set by the
 * constructor and cleared on stop, and it lets other classes reach the cached path through
 * getDefault.
 */
package com.branerix.reporting.bdb;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class BdbPlugin extends Plugin
{
    public static final String PLUGIN_ID = "com.branerix.reporting.bdb";

    public static final String DATA_SOURCE_PROPERTY_SERVICE = PLUGIN_ID + ".dataSourcePropertyService";

    /**
     * Set by the constructor and cleared in stop, so getDefault returns null before construction
     * and after the bundle has stopped.
     */
    private static BdbPlugin s_plugin;

    private static final Logger s_logger = Logger.getLogger(PLUGIN_ID);

    /**
     * Cached result of getBsePath. It stays null until an engine is found, so every call before
     * that repeats the bundle lookup.
     */
    private String m_bsePath;

    public BdbPlugin()
    {
        s_plugin = this;
    }

    @Override
    public void start( BundleContext context ) throws Exception
    {
        super.start(context);

        // On UNIX based systems, the BSE's shared library files might lack
        // sufficient access rights after they have been unpacked.
        // Also, a set of symbolic links, needed by the shared library, might be missing.
        createSymlinks();

    }

    @Override
    public void stop( BundleContext context ) throws Exception
    {
        super.stop(context);
        s_plugin = null;
    }

    public static BdbPlugin getDefault()
    {
        return s_plugin;
    }

    /**
     * Looks up the plug-in which contains a Bulk Data Server Engine for the target platform.
     * 
     * @return
     *   The canonical path to the BSE installation directory,
     *   or null if no such plug-in is available for the current OS/arch.
     */
    public String getBsePath()
    {
        if ( m_bsePath == null )
        {
            String os = Platform.getOS();
            String arch = getArch();

            s_logger.info( "Trying to find a BSE for os=" + os + " and arch=" + arch );

            try
            {
                // The bundle name is the plug-in ID plus the OS and the mapped arch: os linux with
                // arch x86_64 gives com.branerix.reporting.bdb.linux.x86_64. A missing bundle
                // makes getBundle return null, so the chained call throws and the catch below
                // turns that into a null result.
                URL location = FileLocator.resolve( Platform.getBundle( PLUGIN_ID + '.' + os + '.' + arch )
                                                    .getEntry( "bse" ) );
                // FileLocator.resolve yields a URL whose path is canonicalised before caching, so
                // the stored path has no relative segments.
                m_bsePath = new File( location.getPath() ).getCanonicalPath();

                s_logger.info( "Found a BSE at " + m_bsePath );
            }
            catch ( Exception e )
            {
                s_logger.severe( "This plug-in does not contain a BSE for os/arch: " + os + '/' + arch );

                // This is not thread-safe
                m_bsePath = null;
            }
        }

        return m_bsePath;
    }

    /**
     * Answers the architecture Eclipse is running on.
     */
    private String getArch()
    {
        String arch = Platform.getOSArch();

        // Any architecture string beginning with PA_RISC collapses to that prefix, so a value such
        // as PA_RISC2.0 becomes PA_RISC and one bundle name serves every variant.
        if ( arch.startsWith( "PA_RISC" ) ) {
            arch = "PA_RISC";
        }
        else if (arch.toLowerCase().startsWith("ia64")) {
        	// All ia64 variants are mapped to "ia64_32".
        	arch = "ia64_32";
        }
        
        return arch;
    }
    
    private void createSymlinks()
    {
        // Cleared by any failed link or chmod. Only if it stays true is links.txt deleted, so a
        // failed run is repeated on the next start.
        boolean allLinksCreated = true;
        
        File binDir = new File( getBsePath(), "bin" );
        File linkDir = new File( getBsePath(), "shlib" );
        File linksFile = new File( linkDir, "links.txt" );
        
        // Without links.txt the method returns before any chmod, so permissions are set only while
        // the list file still exists.
        if ( !linksFile.exists() ) {
            return;
        }

        try
        {
            Properties links = new Properties();
            InputStream in = new FileInputStream( linksFile );

            try
            {
                links.load( in );
            }
            finally
            {
                in.close();
            }

            // Each key is a link name and its value the link target, which is passed to ln
            // unchanged. An entry libfoo.so=libfoo.so.1 yields shlib/libfoo.so pointing at
            // libfoo.so.1.
            for ( Enumeration<Object> keys = links.keys(); keys.hasMoreElements(); )
            {
                String linkName = (String)keys.nextElement();
                String target = (String)links.get( linkName );
                File link = new File( linkDir, linkName );

                // Existing entries are skipped, so a rerun after a partial failure only creates
                // the links still missing.
                if ( !link.exists() )
                {
                    try
                    {
                        // ln runs with shlib as its working directory, so the link is created
                        // there. An IOException from exec, for example when ln cannot be started,
                        // leaves the loop and reaches the outer catch.
                        Process process = Runtime.getRuntime().exec(
                                new String[] { "ln", "-s", target, linkName }, null, linkDir );
                        int exitValue = process.waitFor();

                        if ( exitValue != 0 )
                        {
                            allLinksCreated = false;
                            s_logger.warning( "Exit value of \"ln -s " + target + ' ' + linkName + "\" was " + exitValue );
                        }
                    }
                    catch ( InterruptedException ignore )
                    {
                        allLinksCreated = false;
                    }
                    // Checked again after ln because a zero exit alone does not prove the link
                    // resolves. A link whose target is absent also reports false here.
                    if (! link.exists()) {
                    	allLinksCreated = false;
                    }
                }
            }
            
            // Both directories are processed even when link creation failed, and a chmod failure
            // in either one keeps links.txt.
            if (! this.makeFilesExecutable(binDir)) {
                allLinksCreated = false;
            }
            if (! this.makeFilesExecutable(linkDir)) {
                allLinksCreated = false;
            }
            
            if (allLinksCreated) {
                linksFile.delete();
            }
        }
        catch ( IOException e )
        {
            // Reached when links.txt cannot be read or a command cannot be started. links.txt is
            // kept, so the work is repeated on the next start.
            s_logger.warning( "Failed to create symbolic links in shlib directory: " + e.getMessage() );
        }
    }

    /**
     * Returns true when every entry of dir was chmod-ed with exit value 0. It also returns true
     * when dir cannot be listed, because list then returns null and the loop is skipped.
     */
    private boolean makeFilesExecutable(File dir)
    {
        boolean everythingOk = true;
        
        String[] fileNames = dir.list();

        if ( fileNames != null )
        {
            for ( int i = 0; i < fileNames.length; i++ )
            {
                String fileName = fileNames[i];

                // Each failure is logged and recorded, but the loop goes on, so one bad file does
                // not stop the rest. Names are relative and resolve against dir, which is the
                // working directory of the command.
                try
                {
                    // Ensure that the executables are readable and executable... ("a"=all, "+rx"=read and eXecute)
                    //
                    Process process = Runtime.getRuntime().exec(new String[] { "chmod", "a+rx", fileName }, null, dir );
                    int exitValue = process.waitFor();
    
                    if ( exitValue != 0 )
                    {
                        everythingOk = false;
                        s_logger.warning( "Failed to \"chmod a+rx " + fileName + "\" ; exit value was " + exitValue );
                    }
                }
                catch ( InterruptedException e )
                {
                    everythingOk = false;
                    s_logger.warning( "Failed to \"chmod a+rx " + fileName + "\" ; command did not complete" );
                }
                catch (IOException e) {
                    everythingOk = false;
                    s_logger.warning( "Failed to \"chmod a+rx " + fileName + "\" ; IOException occurred: " + e.getMessage() );
                }
            }
        }
        
        return everythingOk;
    }
}
