/*
 * Finds WSDL files for web services in one configured directory. getWSDLLocation reads that
 * directory from the central configuration once per instance and caches it; getWSDLFile and
 * getWebServices both start by calling it. getWSDLFile builds a path from a service name and
 * returns the file only if its canonical path lies below the directory and it can be read.
 * getWebServices lists the .wsdl files and strips their extensions to give service names.
 */
package com.calravio.soapimpl.java;

import com.garrarix.owimpl.fw.ccf.OWConfigurationException;
import com.garrarix.owimpl.fw.ccf.SOAPConnectorContext;
import com.garrarix.owimpl.fw.log.ILogger;
import com.garrarix.owimpl.fw.log.LoggerFactory;
import com.calravio.soap.java.IC4SoapConstants;
import com.calravio.soap.java.ManagerException;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * This class gets a list of WSDL files in a certain location.
 */
public class WSDLManager
{
    private static final ILogger s_logger = LoggerFactory.createLogger(WSDLManager.class);
    private static String LOG_PREFIX = "WSDLManager: ";

    /**
     * Null until a configuration lookup succeeds; a failed lookup leaves it null, so the next call
     * tries again.
     */
    private String               m_wsdlLocation = null;

    /**
     * This class is a filter for File objects. It returns true for files whose name ends with .wsdl (any case).
     */
    private class WSDLFilter implements FilenameFilter
    {
        public boolean accept(File p_dir, String p_name)
        {
            // For example, a regular file "Orders.WSDL" is accepted, but a directory named
            // "x.wsdl" is rejected.
            File file = new File(p_dir, p_name);
            if (file.isFile() && p_name.toUpperCase().endsWith(".WSDL")) {
                return true;
            }
            else {
                return false;
            }
        }
    }

    WSDLManager()
    {
    }

    /**
     * Returns null, after logging, when the file is missing, unreadable or outside the directory;
     * only configuration failures surface as ManagerException.
     */
    File getWSDLFile(final String p_serviceName) throws ManagerException
    {
        final String wsdlLocation = getWSDLLocation();
        s_logger.flowMessage(LOG_PREFIX + "Get WSDL file for service '" + p_serviceName + "'");

        // For example, location /srv/wsdl and service "Orders" give /srv/wsdl/Orders.wsdl. The
        // service name is joined unchanged, so a name such as "../x" points outside the directory.
        final String wsdlFileName = wsdlLocation + File.separator + p_serviceName + ".wsdl";
        s_logger.flowMessage(LOG_PREFIX + "WSDL filename = '" + wsdlFileName + "'");

        File wsdlFile = new File(wsdlFileName);
        // The containment test compares canonical paths, so ".." segments and symbolic links are
        // resolved first, and a name like "../x" is refused.
        if (isInsideDirectory(wsdlFile, new File(wsdlLocation + File.separator)) && wsdlFile.canRead()) {
            return wsdlFile;
        }

        s_logger.errorMessage(LOG_PREFIX + "WSDL file:" + wsdlFileName + " cannot be read, or is missing from the specified location.");
        return null;
    }

    /**
     * Walks up the parents of the canonical file and compares each with the canonical directory,
     * so files in subdirectories also pass. An IOException while resolving paths is logged and
     * counts as outside.
     */
    private static boolean isInsideDirectory(File p_file, File p_directory)
    {
        try {
            File directory = p_directory.getCanonicalFile();
            File parent = p_file.getCanonicalFile().getParentFile();
            while (parent != null) {
                if (parent.equals(directory)) {
                    return true;
                }
                parent = parent.getParentFile();
            }
        }
        catch (IOException ex) {
            s_logger.errorException(ex);
        }
        return false;
    }

    String getWSDLLocation() throws ManagerException
    {
        if (m_wsdlLocation == null) {
            s_logger.message(LOG_PREFIX + "Access CCF to obtain WSDL Location configured for this system, user, app");
            try {

                m_wsdlLocation = SOAPConnectorContext.getInstance().search().getWSDLDirectory();
            }
            catch (OWConfigurationException ex) {
                throw new ManagerException(IC4SoapConstants.FC_SERVER_CONFIGURATION, "Cannot access the Central Configuration, check configuration.", ex, false);
            }
        }

        // Logged on every call, whether the value is cached or just fetched.
        s_logger.message(LOG_PREFIX + "WSDL Location configured for this system, user, app = '" + m_wsdlLocation + "'");

        return m_wsdlLocation;
    }

    /**
     * @return a list of Web Service names (which is equal to the name of the WSDL file with the .wsdl extension removed).
     */
    String[] getWebServices() throws ManagerException
    {
        final String wsdlLocation = getWSDLLocation();

        File wsdlDirectory = new File(wsdlLocation);
        if (! wsdlDirectory.isDirectory()) {
            throw new ManagerException(IC4SoapConstants.FC_SERVER_CONFIGURATION, "The WSDL location " + wsdlDirectory.getAbsolutePath() + " does not exist or is not a directory.", false);
        }

        s_logger.flowMessage(LOG_PREFIX + "Read wsdlFiles from " + wsdlLocation);
        String[] wsdlFiles = wsdlDirectory.list(new WSDLFilter());

        String[] services = new String[wsdlFiles.length];
        for (int i = 0; i < wsdlFiles.length; i++) {
            String fileName = wsdlFiles[i];
            // Cuts at the last dot, so "Orders.v2.wsdl" becomes "Orders.v2"; the filter guarantees
            // a ".wsdl" ending, so the index is never -1.
            String serviceName = fileName.substring(0, fileName.lastIndexOf("."));
            services[i] = serviceName;

            s_logger.flowMessage(LOG_PREFIX + "Service Name = " + serviceName);
        }

        return services;
    }
}
