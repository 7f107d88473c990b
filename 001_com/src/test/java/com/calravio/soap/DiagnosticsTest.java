package com.calravio.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calravio.soap.http.diagnostics.ConnectorForJavaVersionCheck;
import com.calravio.soap.http.diagnostics.ICheck;
import com.calravio.soap.http.diagnostics.SLMCheck;
import com.calravio.soap.http.diagnostics.SOAPConnectorVersionCheck;
import com.calravio.soap.http.diagnostics.SoapCheck;
import com.calravio.soap.http.diagnostics.WSDLDirectoryCheck;

import java.nio.file.Files;

import org.junit.Test;

/** The diagnostics checks of the Connector for SOAP. */
public class DiagnosticsTest {

    private static void assertCheck(ICheck p_check, boolean p_passes, String p_start) {
        assertEquals(p_check.getMessage(), p_passes, p_check.check());
        assertTrue(p_check.getMessage(), p_check.getMessage().startsWith(p_start));
    }

    @Test
    public void checks() throws Exception {
        assertCheck(new SoapCheck(), true, "SOAP Jars found.");
        assertCheck(new SLMCheck(), false, "SLM not found.");
        SOAPConnectorVersionCheck version = new SOAPConnectorVersionCheck();
        assertCheck(version, true, "Version: 6.2");
        assertEquals(6.2, version.getVersion(), 0);
        assertCheck(new ConnectorForJavaVersionCheck(), true, "Version: 6.2");
    }

    @Test
    public void wsdlDirectoryCheck() throws Exception {
        String dir = Files.createTempDirectory("wsdl").toString();
        System.setProperty("soap.wsdlDirectory", dir);
        assertCheck(new WSDLDirectoryCheck(), true, "Location for WSDL Files is: '" + dir + "'");
        System.setProperty("soap.wsdlDirectory", dir + "/none");
        assertCheck(new WSDLDirectoryCheck(), false, "Location for WSDL Files '" + dir + "/none' does not exist.");
        System.setProperty("soap.wsdlDirectory", "");
        assertCheck(new WSDLDirectoryCheck(), false, "Location for WSDL Files not defined.");
    }
}
