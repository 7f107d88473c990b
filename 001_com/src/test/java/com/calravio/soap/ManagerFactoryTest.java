package com.calravio.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calravio.soap.java.IBdeManager;
import com.calravio.soap.java.IUserSession;
import com.calravio.soap.java.ManagerException;
import com.calravio.soap.java.ManagerFactory;
import com.calravio.soapimpl.java.ManagerFactoryImpl;
import com.valmeren.bdf.BusinessDocumentManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Before;
import org.junit.Test;

/** The Java API of the Connector for SOAP, the licence refusal and the webapp's shutdown. */
public class ManagerFactoryTest {

    @Before
    public void forget() throws Exception {
        Behind.forget();
    }

    private static void assertFault(String p_code, Callable<?> p_call) throws Exception {
        try {
            p_call.call();
            fail("no " + p_code);
        } catch (ManagerException e) {
            assertEquals(p_code, e.getFaultcode());
        }
    }

    @Test
    public void licenceIsRefused() throws Exception {
        assertFault("Server.License", ManagerFactory::getManagerFactory);
        Server server = Behind.start(null);
        try {
            Behind.Reply reply = Behind.http(server, "GET /services/erpln?list", "", null);
            assertEquals(500, reply.status);
            assertTrue(reply.body, reply.body.contains("Cannot create SOAP Dispatcher"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void apiBehindTheLicence() throws Exception {
        File wsdl = Files.createTempDirectory("wsdl").toFile();
        Files.writeString(new File(wsdl, "Orders.wsdl").toPath(), "<definitions/>");
        System.setProperty("soap.wsdlDirectory", wsdl.getPath());
        ManagerFactoryImpl factory = Behind.factory(new Behind.TestLicense());
        assertFault("Server.IllegalApiState", ManagerFactory::getManagerFactory);
        assertEquals("Host Name: localhost, Expiration Date: 31-12-2099", factory.getLicenseInfo());

        IUserSession session = factory.createUserSession("jdoe", "secret");
        IBdeManager manager = factory.createBdeManager("erpln", session);
        Field impl = Class.forName("com.calravio.soapimpl.java.GenericManager").getDeclaredField("m_impl");
        Field user = BusinessDocumentManager.class.getDeclaredField("m_userSession");
        impl.setAccessible(true);
        user.setAccessible(true);
        assertSame(session, user.get(impl.get(manager)));
        assertEquals("jdoe", session.getUserName());
        manager.ping();
        manager.close();
        System.setProperty("adapterclient.defaultBackend", "nosuch");
        try {
            assertFault("Server.Session", () -> factory.createBdeManager("erpln"));
        } finally {
            System.clearProperty("adapterclient.defaultBackend");
        }

        assertEquals(new File(wsdl, "Orders.wsdl"), factory.getWSDL("Orders"));
        assertNull(factory.getWSDL("Missing"));
        assertEquals("Orders", factory.getWebServices()[0]);
        factory.close();
        assertFault("Server.IllegalApiState", () -> factory.getWSDL("Orders"));
        assertFault("Server.IllegalApiState", factory::createDispatcher);
        assertFault("Server.IllegalApiState", () -> factory.createBdeManager("erpln"));

        System.setProperty("soap.wsdlDirectory", new File(wsdl, "none").getPath());
        assertFault("Server.Configuration", Behind.factory(new Behind.TestLicense())::getWebServices);
    }

    @Test
    public void contextShutdownClosesTheFactory() throws Exception {
        Behind.TestLicense licence = new Behind.TestLicense();
        ManagerFactoryImpl factory = Behind.factory(licence);
        Server server = Behind.start(factory);
        WebAppContext app = (WebAppContext) server.getHandler();
        server.stop();
        assertEquals(1, licence.released);
        assertNull(app.getServletContext().getAttribute("com.calravio.soap.http.managerFactory"));
        assertNull(app.getServletContext().getAttribute("com.calravio.soap.http.dispatcher"));
        assertFault("Server.IllegalApiState", factory::createDispatcher);
    }
}
