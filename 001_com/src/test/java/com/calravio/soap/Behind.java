package com.calravio.soap;

import com.calravio.soapimpl.java.License;
import com.calravio.soapimpl.java.ManagerFactoryImpl;
import com.calravio.soapimpl.java.WSDLManager;
import com.valmeren.services.licensing.ILicense;
import com.valmeren.services.licensing.LicenseEvent;
import com.valmeren.services.licensing.LicenseListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Test helper: puts a ManagerFactoryImpl behind the licence check by the test's own means (a License made valid by an
 * "extended" event of the test's own licence; the factory allocated past its constructor) and runs the webapp
 * (src/main/webapp with its web.xml) in Jetty on loopback.
 */
public final class Behind {

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The test's own licence; counts its releases. */
    public static class TestLicense implements ILicense {
        public int released;
        public void addLicenseListener(LicenseListener p_listener) { }
        public int getDaysLeft() { return 30; }
        public String getMessage() { return "test licence"; }
        public String getHostName() { return "localhost"; }
        public String getFormattedExpirationDate() { return "31-12-2099"; }
        public void release() { released++; }
    }

    /** A factory behind the licence check, registered as the one instance. */
    public static ManagerFactoryImpl factory(TestLicense p_licence) throws Exception {
        License license = new License();
        license.licenseChanged(new LicenseEvent(p_licence, 2, "extended"));
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        Object u = unsafe.get(null);
        ManagerFactoryImpl factory = (ManagerFactoryImpl) u.getClass().getMethod("allocateInstance", Class.class)
                .invoke(u, ManagerFactoryImpl.class);
        Constructor<WSDLManager> wsdlManager = WSDLManager.class.getDeclaredConstructor();
        wsdlManager.setAccessible(true);
        set(factory, "m_license", license);
        set(factory, "m_WSDLManager", wsdlManager.newInstance());
        set(null, "s_ManagerFactory", factory);
        return factory;
    }

    /** Forgets the one factory instance (as its close() does). */
    public static void forget() throws Exception {
        set(null, "s_ManagerFactory", null);
    }

    private static void set(Object p_factory, String p_name, Object p_value) throws Exception {
        Field field = ManagerFactoryImpl.class.getDeclaredField(p_name);
        field.setAccessible(true);
        field.set(p_factory, p_value);
    }

    /** Starts the webapp; with a factory, it and its dispatcher are set on the servlet context first. */
    public static Server start(ManagerFactoryImpl p_factory) throws Exception {
        Server server = new Server(new InetSocketAddress("localhost", 0));
        WebAppContext app = new WebAppContext("src/main/webapp", "/");
        app.setParentLoaderPriority(true);
        if (p_factory != null) {
            app.getServletContext().setAttribute("com.calravio.soap.http.managerFactory", p_factory);
            app.getServletContext().setAttribute("com.calravio.soap.http.dispatcher", p_factory.createDispatcher());
        }
        server.setHandler(app);
        server.start();
        return server;
    }

    /** An HTTP reply: status, header lines and body. */
    public static class Reply {
        public int status;
        public String headers;
        public String body;

        public Element bodyChild() throws Exception {
            Node n = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)))
                    .getElementsByTagNameNS(ENV, "Body").item(0).getFirstChild();
            while (n != null && !(n instanceof Element))
                n = n.getNextSibling();
            return (Element) n;
        }

        /** The fault code without its prefix. */
        public String faultcode() throws Exception {
            String code = bodyChild().getElementsByTagName("faultcode").item(0).getTextContent();
            return code.substring(code.indexOf(':') + 1);
        }
    }

    /**
     * Sends "METHOD path" with the header lines (CRLF-separated) and the body to the server, chunked when the
     * headers say Transfer-Encoding.
     */
    public static Reply http(Server p_server, String p_request, String p_headers, String p_body) throws IOException {
        int port = ((ServerConnector) p_server.getConnectors()[0]).getLocalPort();
        byte[] body = p_body == null ? new byte[0] : p_body.getBytes(StandardCharsets.UTF_8);
        boolean chunked = p_headers.contains("Transfer-Encoding");
        StringBuilder head = new StringBuilder(p_request + " HTTP/1.1\r\nHost: localhost:" + port + "\r\nConnection: close\r\n");
        if (p_headers.length() > 0)
            head.append(p_headers).append("\r\n");
        if (!chunked)
            head.append("Content-Length: ").append(body.length).append("\r\n");
        try (Socket socket = new Socket("localhost", port)) {
            OutputStream out = socket.getOutputStream();
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            if (chunked)
                out.write((Integer.toHexString(body.length) + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(body);
            if (chunked)
                out.write("\r\n0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            socket.getInputStream().transferTo(in);
            String text = in.toString(StandardCharsets.UTF_8);
            Reply reply = new Reply();
            int end = text.indexOf("\r\n\r\n");
            reply.headers = text.substring(0, end);
            reply.status = Integer.parseInt(reply.headers.split(" ")[1]);
            reply.body = text.substring(end + 4);
            if (reply.headers.toLowerCase().contains("transfer-encoding: chunked"))
                reply.body = dechunk(reply.body);
            return reply;
        }
    }

    private static String dechunk(String p_chunked) {
        StringBuilder body = new StringBuilder();
        for (int at = 0;;) {
            int eol = p_chunked.indexOf("\r\n", at);
            int size = Integer.parseInt(p_chunked.substring(at, eol).trim(), 16);
            if (size == 0)
                return body.toString();
            body.append(p_chunked, eol + 2, eol + 2 + size);
            at = eol + 4 + size;
        }
    }
}
