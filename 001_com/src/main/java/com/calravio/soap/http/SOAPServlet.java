/*
 * Serves a SOAP 1.1 endpoint over HTTP: GET requests return a WSDL file or an HTML list of
 * deployed services, and POST requests carry SOAP messages. init takes a manager factory and a
 * dispatcher from ServletContextHandler and keeps them in fields shared by every request. A POST
 * passes through validateContentType, getBusComponent, SOAPUtil.createSoapMessage and the
 * dispatcher, and the reply leaves through sendSoapResponse with status 200. Failures on that path
 * become a SOAP fault sent with status 500, or a plain HTTP 500 when no fault message can be
 * built; a ServletException is rethrown as it is.
 */
package com.calravio.soap.http;

import com.garrarix.owimpl.fw.log.ILogger;
import com.garrarix.owimpl.fw.log.LoggerFactory;
import com.calravio.soap.java.FaultException;
import com.calravio.soap.java.IDispatcher;
import com.calravio.soap.java.ManagerException;
import com.calravio.soap.java.ManagerFactory;
import com.calravio.soapimpl.java.ManagerFactoryImpl;
import com.calravio.soapimpl.java.SOAPUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public class SOAPServlet	
extends 	HttpServlet							
{
   /**
    * Logging facility
    */
   private static final String LOG_PREFIX =	"SOAP-Servlet: ";
   
   /**
    * Character set of the SOAP response
    */
   private static final String UTF8 = "UTF-8";
	
   /**
    * SOAP servlet sub context  
    */
  private static final String SUB_CONTEXT = "services";

   /**
    * Logger
    */
   private final static ILogger s_logger = LoggerFactory.createLogger(SOAPServlet.class);
	
   /**
    * Runs once when the class loads, so the logger application name is set before any request is
    * served.
    */
   static
   {
      LoggerFactory.setApplicationName(LoggerFactory.APP_SOAP_CONNECTOR);
   }

   /**
    * Logs the message and the cause, then returns the exception without throwing it, so callers
    * write "throw newServletException(...)".
    */
   private static ServletException newServletException(final String pMessage, final Throwable pCause)
   {
      s_logger.errorMessage(pMessage);
      s_logger.errorException(pCause);
      return new ServletException(pMessage, pCause);
   }

   /**
    * Both fields are null until init runs; the request methods use them without checking, so init
    * must come first.
    */
   private ManagerFactory m_managerFactory = null;
   
   private IDispatcher    m_dispatcher     = null;


   /**
    * Replaces both fields on each call; the container normally calls init once per servlet
    * instance.
    */
   public void init(ServletConfig config) throws ServletException
   {
      m_managerFactory = ServletContextHandler.getManagerFactory(config);
      m_dispatcher = ServletContextHandler.getDispatcher(config);
   }

	/**
	 * The query string picks the branch, compared ignoring case: null goes to wrongurl.jsp, "wsdl"
	 * sends a WSDL file, "list" sends the service page, and anything else is redirected too.
	 */
	protected void doGet( HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException
	{

		String contextPath = req.getContextPath();
		String pathInfo = req.getPathInfo();
		String queryString = req.getQueryString();
		s_logger.flowEntry(LOG_PREFIX + "ContextPath = " + contextPath);
		s_logger.flowEntry(LOG_PREFIX + "PathInfo = " + pathInfo);
		s_logger.flowEntry(LOG_PREFIX + "Query String = " + queryString);

		if( queryString == null )
		{
			res.sendRedirect( contextPath + "/wrongurl.jsp");
			return;
		}
		
		// GET request for WSDL file  
		else if(queryString.equalsIgnoreCase("wsdl"))
		{
			s_logger.flowMessage(LOG_PREFIX + "Request = Wsdl");

			// 1) Get the Web Service Name 
			String wsdlFileName = pathInfo == null ? "" : pathInfo.substring(1);
			
			s_logger.flowMessage(LOG_PREFIX + "wsdlFileName = " + wsdlFileName );
	
			PrintWriter out = res.getWriter();

			File wFile = null;

	  		try
	  		{			
					// A ManagerException ends the request with 500 and the exception text. A null
					// result is handled below as 404.
					wFile = m_managerFactory.getWSDL( wsdlFileName );
			}
		   	catch (ManagerException e)
		   	{
		   		res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
			     		 "Could not retrieve WSDL for webservice " + wsdlFileName + ": " + e);
		    	return;
		   	}

			// 2) Output the WSDL file if it exists
			if (wFile != null)
			{
				res.setContentType(MT_TEXT_XML);

				FileInputStream fin =
					new FileInputStream(wFile);
				int ch;
				// read fileinputstream and output to client
				while ((ch = fin.read()) != -1)
					out.write(ch);
				fin.close();
				out.close();
				out.flush();
			}
			else
			{
		   		res.sendError(HttpServletResponse.SC_NOT_FOUND,
			    		   "WSDL for webservice " + wsdlFileName + " not found.");
			}
		}
		//	else display the list of Web Services that are deployed
		else if (queryString.equalsIgnoreCase("list"))
		{
			s_logger.flowMessage(LOG_PREFIX + "Request = List");
			listWebServices(contextPath, res);
		}
		else
		{
			res.sendRedirect( req.getContextPath() + "/wrongurl.jsp");
		}
	}
   
	/**
	 * Casts the factory to ManagerFactoryImpl to read the WSDL location, so any other
	 * ManagerFactory implementation fails here with ClassCastException.
	 */
	private void listWebServices(String aContextPath, HttpServletResponse aResponse) throws IOException
	{
		String[] webServices;
		String wsdlLocation = null;
		try {
			wsdlLocation = ((ManagerFactoryImpl)m_managerFactory).getWsdlLocation();
		} catch (ManagerException ex) {
			// Both lookups run before any HTML is written, so an error can still be sent as a
			// clean 500.
			aResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Could not retrieve WSDL Location: " + ex);
			return;
		}
		try
		{
			webServices = m_managerFactory.getWebServices();
		}
		catch (ManagerException e)
		{
			aResponse.sendError(
					HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
					"Could not retrieve a list of deployed web services: " + e);
			return;
		}
		aResponse.setContentType("text/html");
		PrintWriter out = aResponse.getWriter();
		out.println("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\"");
		out.println("\t\"DTD/xhtml1-strict.dtd\">");
		out.println();
		out.println("<html xmlns='http://www.w3.org/1999/xhtml'>");
		out.println("\t<head>");
		out.println("\t\t<title>Acme Integration Web Services Toolkit - Available Services</title>");
		out.println("\t\t<link href='"+aContextPath+"/images/wwwstyle.css' TYPE='text/css' REL='stylesheet' />");
		out.println("\t</head>");
		out.println("\t<body>");
		out.println("\t\t<table>");
		out.println("\t\t\t<tbody>");
		out.println("\t\t\t\t<tr class='header'><td>&nbsp;</td></tr>");
		out.println("\t\t\t\t<tr class='logobox'>");
		out.println("\t\t\t\t\t<td class='logocell'>");
		out.println("\t\t\t\t\t\t<a href='http://www.acme.example/'>");
		out.println("\t\t\t\t\t\t\t<img class='logo' src='"+aContextPath+"/images/infor_logo.gif' />");
		out.println("\t\t\t\t\t\t</a>");
		out.println("\t\t\t\t\t</td>");
		out.println("\t\t\t\t</tr>");
		out.println("\t\t\t\t<tr class='topnavbox'>");
		out.println("\t\t\t\t\t<td class='topnavcell'>");
		out.println("\t\t\t\t\t\tAcme Integration Web Services Toolkit");
		out.println("\t\t\t\t\t</td>");
		out.println("\t\t\t\t</tr>");
		out.println("\t\t\t\t<tr>");
		out.println("\t\t\t\t\t<td class='detail1'>");
		out.println("\t\t\t\t\t\t<div class='productname1'>Available Webservices</div>");
		out.println("\t\t\t\t\t\tWSDL files are read from " + wsdlLocation + "<br />");
		out.println("\t\t\t\t\t\t<br />");
		// An empty array still produces the heading text and an empty ul element.
		if (webServices.length < 1)
		{
		   out.println("\t\t\t\t\t\tThere are no deployed web services.");
		}
		else
		{
		    out.println("\t\t\t\t\t\tThe following web services are available:");
		}
		out.println("\t\t\t\t\t\t<ul>");
		for (int i=0; i<webServices.length; i++)
		{
			// For service "Orders" under context "/ctx" the link is "/ctx/services/Orders?wsdl",
			// which uses the wsdl query form that doGet answers.
			out.println("\t\t\t\t\t\t\t<li>" + webServices[i] + " (" + "<a href=\"" + aContextPath + "/" + SUB_CONTEXT + "/" + webServices[i] + "?wsdl\">WSDL</a>" + ")</li>");
		}
		out.println("\t\t\t\t\t\t</ul>");
		out.println("\t\t\t\t\t</td>");
		out.println("\t\t\t\t</tr>");
		out.println("\t\t\t\t<tr class='footerbox'>");
		out.println("\t\t\t\t\t<td class='footertext'>");
		out.println("\t\t\t\t\t\tCopyright &copy; 2007 Acme. All rights reserved. www.acme.example.");
		out.println("\t\t\t\t\t</td>");
		out.println("\t\t\t\t</tr>");
		out.println("\t\t\t</tbody>");
		out.println("\t\t</table>");
		out.println("\t</body>");
		out.println("</html>");
		out.flush();
	}

   /**
    * ThreadDeath is rethrown before the Throwable catch so a stopping thread is not turned into a
    * fault. Every other unexpected error is wrapped as a server fault with an unknown-cause code.
    */
   protected void doPost(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException, IOException
   {
      try {
		s_logger.message(LOG_PREFIX + "Enter SOAPServlet::Post");
         doPostImpl(aRequest, aResponse);
		s_logger.flowExit(LOG_PREFIX + "Exit SOAP Servlet");
      }
      catch (FaultException e)
      {
         sendFaultSoapResponse(e.getSoapMessage(), aResponse);
      }
      catch (ServletException e)
      {
         //
         // assume ServletException already logged...
         //
         throw e;
      }
      catch (ThreadDeath t)
      {
         throw t;
      }
      catch (Throwable t)
      {
         try
         {
            FaultException e = SOAPUtil.newNonBodyFaultException(SOAPUtil.fcServerUnknown(), "while processing HTTP request", t);
            sendFaultSoapResponse(e.getSoapMessage(), aResponse);
         }
         catch (SOAPException ex)
         {
            // fault message could not be built... return HTTP internal error
            aResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
         }
      }
   }



   /**
    * Headers are checked before the body is read, so a rejected request never reaches message
    * parsing. The logical name may be null, and it is passed to the dispatcher as is.
    */
   private void doPostImpl(HttpServletRequest aRequest, HttpServletResponse aResponse) throws FaultException, SOAPException, IOException, ServletException
   {
      /**************************************************
      / Validate the request content type
      /**************************************************/
      final MimeHeaders requestHeaders = validateContentType(aRequest);

      /**************************************************
      / Get the logicalName of the Adapter from the URL
      /**************************************************/
      final String logicalName = getBusComponent(aRequest);
      
      /**************************************************
      / Create SOAP message
      /**************************************************/
      final SOAPMessage soapMessage = SOAPUtil.createSoapMessage(requestHeaders,
                                                                 aRequest.getInputStream());

      SOAPUtil.logSoapMessage("Received SOAP message:\n", soapMessage, s_logger);


      /**************************************************
      / Dispatch SOAP message
      /**************************************************/
      final SOAPMessage responseSoapMessage = m_dispatcher.dispatch(soapMessage, logicalName);     

      /**************************************************
      / Send response
      /**************************************************/
      sendOkaySoapResponse(responseSoapMessage, aResponse);

   }

   /**
    * Validate the Content-Type.
    * @return the relevant headers for the SOAPMessage constructor.
    */
   private static MimeHeaders validateContentType(HttpServletRequest aRequest) throws FaultException, SOAPException
   {
      // Any Content-Encoding or Transfer-Encoding header, whatever its value, ends the request
      // with a client fault. getHeader matches header names ignoring case.
      if (aRequest.getHeader(HH_C_ENC) != null)
      {
         throw SOAPUtil.newFaultException(SOAPUtil.fcClientHttpEncNotSupported(),  
                                          "Content-Encoding HTTP header not supported");
      }

      if (aRequest.getHeader(HH_TRANS_ENC) != null)
      {
         throw SOAPUtil.newFaultException(SOAPUtil.fcClientHttpTransEncNotSupported(),
                                          "Transfer-Encoding HTTP header not supported");
      }

      // Only the presence of SOAPAction is checked; its value, even an empty one, is never read.
      if (aRequest.getHeader(SH_ACTION) == null)
      {
         throw SOAPUtil.newFaultException(SOAPUtil.fcClientHttpMissingAction(),                                                 
                                          "SOAPAction HTTP header missing; not a SOAP 1.1 message");
      }


      String contentType = aRequest.getContentType();
      if (contentType == null)
      {
         throw SOAPUtil.newFaultException(SOAPUtil.fcClientMissingContentType(),
                                          "Content-Type header missing");
      }



      ContentType contentTypeHeader = null;
      try
      {
         contentTypeHeader = new ContentType(contentType);
      }
      catch (ParseException ex)
      {
         // A Content-Type that javax.mail cannot parse is reported as a server parsing fault, not
         // a client fault.
         throw SOAPUtil.newNonBodyFaultException(SOAPUtil.fcServerParsing(),
                                                 "Could not parseContent-Type HTTP header", ex);
      }

      // For multipart/related the type parameter must be exactly "text/xml", and the MIME-Version,
      // Content-ID and Content-Transfer-Encoding HTTP headers must be absent.
      if (contentTypeHeader.getBaseType().equals(MT_MULTIPART_RELATED))
      {
         String type = contentTypeHeader.getParameter(MTP_TYPE);
         if (type == null)
         {
            throw SOAPUtil.newFaultException(SOAPUtil.fcClientBadContentType(), 
                                             "type parameter is missing in a " + MT_MULTIPART_RELATED + " MIME-type; no root type set");
         }

         if (!type.equals(MT_TEXT_XML))
         {
            throw SOAPUtil.newFaultException(SOAPUtil.fcClientBadContentType(), 
                                             "Unrecognised root type; type parameter of a " + MT_MULTIPART_RELATED + " MIME-type does not have the value " + MT_TEXT_XML);
         }

         if (aRequest.getHeader(MH_VERSION) != null)
         {
            throw SOAPUtil.newFaultException(SOAPUtil.fcClientMimeHeaderNotSupported(),
                                             MH_VERSION + " MIME header not supported for " + MT_MULTIPART_RELATED + " content-type");
         }


         if (aRequest.getHeader(MH_C_ID) != null)
         {
            throw SOAPUtil.newFaultException(SOAPUtil.fcClientMimeHeaderNotSupported(),
                                             MH_C_ID + " MIME header not supported for " + MT_MULTIPART_RELATED + " content-type");
         }


         if (aRequest.getHeader(MH_C_TRANS_ENC) != null)
         {
            throw SOAPUtil.newFaultException(SOAPUtil.fcClientMimeHeaderNotSupported(),
                                             MH_C_TRANS_ENC + " MIME header not supported for " + MT_MULTIPART_RELATED + " content-type");
         }
      }
      else if (!contentTypeHeader.getBaseType().equals(MT_TEXT_XML))
      {
         throw SOAPUtil.newFaultException(SOAPUtil.fcClientBadContentType(), 
                                          "Content-Type header has unsupported value; only values " + MT_TEXT_XML + " and " + MT_MULTIPART_RELATED + " are supported");
      }

      // Only Content-Type is copied, and it keeps its full original value, so parameters such as
      // boundary stay with it for SOAPUtil.createSoapMessage.
      MimeHeaders requestHeaders = new MimeHeaders();
      requestHeaders.addHeader(MH_C_TYPE, contentType);

      return requestHeaders;
   }



   /**
    * Get the busComponent name from the request path.
    * An empty or missing path info gives null.
    */
   private static String getBusComponent(HttpServletRequest aRequest)
   {
      // Only the first character is dropped, so "/a/b" gives "a/b", and a path of just "/" gives
      // null.
      final String pathInfo = aRequest.getPathInfo();
      String logicalName = null;

      if (pathInfo != null)
      {
         logicalName = pathInfo.substring(1);

         if (logicalName.length() == 0)
         {
            logicalName = null;
         }
      }

      return logicalName;
   }
   
   
   
   private static void sendOkaySoapResponse(SOAPMessage aMessage, HttpServletResponse aResponse) throws SOAPException, IOException, ServletException
   {
	  // The status is set before sendSoapResponse obtains the output stream and writes the body.
	  aResponse.setStatus(HttpServletResponse.SC_OK);
      sendSoapResponse(aMessage, aResponse);
   }
   
   
   
   /**
    * Faults go out with status 500, the status SOAP 1.1 over HTTP uses for fault responses. Any
    * error while sending is converted to a logged ServletException.
    */
   private static void sendFaultSoapResponse(SOAPMessage aMessage, HttpServletResponse aResponse) throws ServletException
   {
      try
      {
		  aResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
          sendSoapResponse(aMessage, aResponse);
      }
      catch (ThreadDeath t)
      {
         throw t;
      }
      catch (ServletException t)
      {
         throw t;
      }
      catch (Throwable t)
      {
         throw newServletException(t.getClass().getName() + " while sending SOAP fault response", t);
      }
   }
   
   
   
   private static void sendSoapResponse(SOAPMessage aMessage, HttpServletResponse aResponse) throws SOAPException, IOException, ServletException
   {

      // The message is logged before it is written, so it appears in the log even if the write
      // then fails.
      SOAPUtil.logSoapMessage("Sending SOAP message:\n", aMessage, s_logger);

      //
      // prepare HTTP response
      //
      aResponse.setContentType("text/xml; charset=UTF-8");

	  // Declaring UTF-8 on the message matches the charset in the Content-Type header, so the
	  // bytes written agree with what the client is told.
	  aMessage.setProperty(SOAPMessage.CHARACTER_SET_ENCODING, UTF8);
      OutputStream out = aResponse.getOutputStream();
      
      try
      {
         // The message is written, flushed and closed, and "written" is logged only after all
         // three succeed. Any failure other than ThreadDeath becomes a logged ServletException.
         aMessage.writeTo(out);
         out.flush();
         out.close();
         s_logger.message(LOG_PREFIX + "SOAP Message written to OutputStream");
         return;
      }
      catch (ThreadDeath t)
      {
         throw t;
      }
      catch (Throwable t)
      {
         throw newServletException(t.getClass().getName() + " while sending SOAP response", t);
      }
   }   
    

   /**
    * Header and media-type names read by validateContentType and written into the request
    * MimeHeaders.
    */
   private static final String HH_C_ENC          = "Content-Encoding";
   private static final String HH_TRANS_ENC      = "Transfer-Encoding";
   private static final String MH_VERSION        = "MIME-Version";
   private static final String MH_C_TYPE         = "Content-Type";
   private static final String MH_C_TRANS_ENC    = "Content-Transfer-Encoding";
   private static final String MH_C_ID           = "Content-ID";
   private static final String SH_ACTION         = "SOAPAction";
   private static final String MT_TEXT_XML       = "text/xml";
   private static final String MT_MULTIPART_RELATED = "multipart/related";
   private static final String MTP_TYPE          = "type";
   
}
