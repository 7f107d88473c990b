package com.calravio.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calravio.soap.java.IC4SoapConstants;
import com.calravio.soap.java.ManagerException;
import com.garrarix.baanvm.BaanVM;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The SOAP web service: the webapp's web.xml in Jetty, the BDE call reaching the ERP stand-in. */
public class SOAPServletTest {

    private static final String DOC = "http://www.calravio.com/businessinterface/Orders";
    private static final String RPC = "http://www.branerix.com/businessinterface/Orders";
    private static final String OK = "SOAPAction: \"\"\r\nContent-Type: text/xml; charset=utf-8";
    private static final String LIST = "<ListRequest xmlns='" + DOC + "'><order>A1</order><qty>5</qty></ListRequest>";
    private static Server s_server;
    private static File s_wsdl;

    @BeforeClass
    public static void start() throws Exception {
        s_wsdl = Files.createTempDirectory("wsdl").toFile();
        Files.writeString(new File(s_wsdl, "Orders.wsdl").toPath(), "<definitions name='Orders'/>");
        System.setProperty("soap.wsdlDirectory", s_wsdl.getPath());
        s_server = Behind.start(Behind.factory(new Behind.TestLicense()));
    }

    @AfterClass
    public static void stop() throws Exception {
        s_server.stop();
    }

    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    private static String env(String p_header, String p_body) {
        return "<e:Envelope xmlns:e='" + Behind.ENV + "' xmlns:xsi='" + XSI + "'>" + (p_header == null ? "" : "<e:Header>" + p_header
                + "</e:Header>") + "<e:Body>" + p_body + "</e:Body></e:Envelope>";
    }

    private static Behind.Reply post(String p_backend, String p_headers, String p_xml) throws Exception {
        return Behind.http(s_server, "POST /services/" + p_backend, p_headers, p_xml);
    }

    private static Element child(Element p_parent, String p_tag) {
        return (Element) p_parent.getElementsByTagNameNS("*", p_tag).item(0);
    }

    @Test
    public void documentLiteralReachesTheErp() throws Exception {
        Behind.Reply reply = post("erpln", OK, env(null, LIST));
        assertEquals(reply.body, 200, reply.status);
        Element response = reply.bodyChild();
        assertEquals("ListResponse", response.getLocalName());
        assertEquals(DOC, response.getNamespaceURI());
        assertEquals("A1", child(response, "order").getTextContent());
        assertEquals(DOC, child(response, "order").getNamespaceURI());
        assertEquals("5", child(response, "qty").getTextContent());
    }

    @Test
    public void rpcLiteralReachesTheErp() throws Exception {
        Behind.Reply reply = post("erpdemo", OK, env(null, "<List xmlns='" + RPC + "'><ListRequest><order xsi:type='string'>B2</order>"
                + "</ListRequest></List>"));
        assertEquals(reply.body, 200, reply.status);
        Element response = reply.bodyChild();
        assertEquals(RPC, response.getNamespaceURI());
        assertEquals("ListResponse", response.getLocalName());
        assertEquals("ListResponse", child(response, "ListResponse").getLocalName());
        assertEquals("B2", child(response, "order").getTextContent());
        assertEquals("string", child(response, "order").getAttributeNS(XSI, "type"));
    }

    @Test
    public void erpResultGivesBdeFault() throws Exception {
        BaanVM.getInstance("erpln").registerFunction("Refuse", "List", call -> {
            Document doc = call.getOwnerDocument();
            Element method = doc.createElement("List");
            method.appendChild(doc.createElement("ListResponse"));
            Element error = (Element) method.appendChild(doc.createElement("Result")).appendChild(
                    doc.createElement("Error"));
            error.setTextContent("no order " + call.getElementsByTagName("order").item(0).getTextContent());
            return method;
        });
        Behind.Reply reply = post("erpln", OK, env(null, LIST.replace("Orders", "Refuse")));
        assertEquals(500, reply.status);
        assertEquals("Server.BDE", reply.faultcode());
        Element result = child(child(reply.bodyChild(), "detail"), "Result");
        assertEquals("no order A1", child(result, "Error").getTextContent());
    }

    @Test
    public void requestErrorsGiveFaults() throws Exception {
        String multipart = "SOAPAction: \"\"\r\nContent-Type: multipart/related; boundary=b";
        String related = multipart + "; type=\"text/xml\"\r\n";
        String[][] cases = {
            {"Client.HttpMissingActionHeader", "erpln", "Content-Type: text/xml", LIST},
            {"Client.HttpContentEncodingHeaderNotSupported", "erpln", OK + "\r\nContent-Encoding: gzip", LIST},
            {"Client.HttpTransferEncodingHeaderNotSupported", "erpln", OK + "\r\nTransfer-Encoding: chunked", LIST},
            {"Client.MissingContentType", "erpln", "SOAPAction: \"\"", LIST},
            {"Server.Parsing", "erpln", "SOAPAction: \"\"\r\nContent-Type: text/", LIST},
            {"Client.BadContentType", "erpln", "SOAPAction: \"\"\r\nContent-Type: application/soap+xml", LIST},
            {"Client.BadContentType", "erpln", multipart, LIST},
            {"Client.BadContentType", "erpln", multipart + "; type=\"application/xop+xml\"", LIST},
            {"Client.MimeHeaderNotSupported", "erpln", related + "MIME-Version: 1.0", LIST},
            {"Client.MimeHeaderNotSupported", "erpln", related + "Content-ID: <root>", LIST},
            {"Client.MimeHeaderNotSupported", "erpln", related + "Content-Transfer-Encoding: 8bit", LIST},
            {"VersionMismatch", "erpln", OK, env(null, LIST).replace(Behind.ENV, "http://www.w3.org/2003/05/soap-envelope")},
            {"Client.BodyEmpty", "erpln", OK, env(null, "")},
            {"Client.MultipleBodyElements", "erpln", OK, env(null, LIST + LIST)},
            {"Client.MissingBdeNamespace", "erpln", OK, env(null, "<ListRequest/>")},
            {"Client.BadBdeNamespace", "erpln", OK, env(null, "<ListRequest xmlns='urn:other/Orders'/>")},
            {"Client.BadBdeNamespace", "erpln", OK, env(null, LIST.replace("Orders", ""))},
            {"Client.MissingBdeMethodName", "erpln", OK, env(null, LIST.replace("ListRequest", "List"))},
            {"Server.Configuration", "nosuch", OK, env(null, LIST)},
        };
        for (String[] c : cases) {
            String xml = c[3].startsWith("<e:") ? c[3] : env(null, c[3]);
            Behind.Reply reply = post(c[1], c[2], xml);
            assertEquals(c[2] + " " + xml, 500, reply.status);
            assertEquals(c[2] + " " + xml, c[0], reply.faultcode());
        }
        assertEquals("Client.BadContentType",
                new ManagerException(IC4SoapConstants.FC_CLIENT_BAD_CONTENT_TYPE, "bad", false).getFaultcode());
    }

    @Test
    public void failingRequestClosesItsManager() throws Exception {
        List<String> closes = new Vector<>();
        Handler handler = new Handler() {
            public void publish(LogRecord p_record) {
                if (p_record.getMessage().contains("called close"))
                    closes.add(p_record.getMessage());
            }
            public void flush() {
            }
            public void close() {
            }
        };
        Logger logger = Logger.getLogger("com.valmeren.bdf.BusinessDocumentManager");
        logger.setLevel(Level.FINE);
        logger.addHandler(handler);
        try {
            assertEquals("Client.MissingBdeMethodName", post("erpln", OK, env(null, LIST.replace("ListRequest", "List"))).faultcode());
        } finally {
            logger.removeHandler(handler);
            logger.setLevel(null);
        }
        assertEquals(1, closes.size());
    }

    @Test
    public void mustUnderstandHeaderGivesMisunderstood() throws Exception {
        Behind.Reply reply = post("erpln", OK, env("<a:Auth xmlns:a='urn:auth' e:mustUnderstand='1'/>", LIST));
        assertEquals(500, reply.status);
        assertEquals("MustUnderstand", reply.faultcode());
        assertTrue(reply.body, reply.body.matches("(?s).*<Misunderstood [^>]*qname=\"\\w+:Auth\".*"));
    }

    @Test
    public void wsdlListAndRedirect() throws Exception {
        Behind.Reply wsdl = Behind.http(s_server, "GET /services/Orders?wsdl", "", null);
        assertEquals(200, wsdl.status);
        assertEquals("<definitions name='Orders'/>", wsdl.body);
        assertEquals(404, Behind.http(s_server, "GET /services/Missing?wsdl", "", null).status);
        Behind.Reply list = Behind.http(s_server, "GET /services/erpln?list", "", null);
        assertEquals(200, list.status);
        assertTrue(list.body, list.body.contains("<li>Orders (<a href=\"/services/Orders?wsdl\">WSDL</a>)</li>"));
        for (String query : new String[] {"", "?other"}) {
            Behind.Reply redirect = Behind.http(s_server, "GET /services/erpln" + query, "", null);
            assertEquals(302, redirect.status);
            assertTrue(redirect.headers, redirect.headers.matches("(?s).*Location: http://localhost:\\d+/wrongurl.jsp.*"));
        }
    }
}
