package com.calravio.soap.java;

/**
* A collection of constants used by the C4SOAP Framework.
*/
public interface IC4SoapConstants {

   /*
   * SOAP Faultcodes.  Each Faultcode relates to the categories defined in
   * the SOAP Specification. Subcategories can be used where warranted by simply
   * by appending a '.' plus a more specific keyword.  For example, <Client.NoNamespace>.
   */

   //  VersionMismatch Faultcodes
   /**
    * Faultcode used if a VersionMismatchFault is generated.
    */
   public final static String FC_VERSION_MISMATCH = "VersionMismatch";

   //  MustUnderstand Faultcodes
   /**
    * Faultcode used if a MustUnderstandFault is generated.
    */
   public final static String FC_MUST_UNDERSTAND = "MustUnderstand";

   //  Client Faultcodes
   /**
    * Faultcode used if a ClientFault is generated.
    */
   public final static String FC_CLIENT = "Client";

   /*VersionMismatch Subcodes*/
   /**
    * Faultcode used if a VersionMismatch does not have a SOAP Namespace.
    * SOAP faultcode of VersionMistmatch.NoNamespace.
    */
   public final static String FC_VERSION_MISMATCH_NO_NAMESPACE = FC_VERSION_MISMATCH + ".NoNamespace";

   /*Client Subcodes*/
   /**
    * Faultcode used if a Client's body is empty.
    * SOAP Faultcode of Client.BodyEmpty
    */
   public final static String FC_CLIENT_BODY_EMPTY = FC_CLIENT + ".BodyEmpty";
   /**
    * Faultcode used if a Client does not provide a ContentType header.
    * SOAP Faultcode of Client.MissingContentType
    */
   public final static String FC_CLIENT_MISSING_CONTENT_TYPE = FC_CLIENT + ".MissingContentType";
   /**
    * Faultcode used if a Client provides a bad ContentType header.
    * SOAP Faultcode of Client.BadContentType
    */
   public final static String FC_CLIENT_BAD_CONTENT_TYPE = FC_CLIENT + ".BadContentType";
   /**
    * Faultcode used if a Client does not provide a BDE namespace.
    * SOAP Faultcode of Client.MissingBdeNamespace
    */
   public final static String FC_CLIENT_MISSING_BDE_NAMESPACE = FC_CLIENT + ".MissingBdeNamespace";
   /**
    * Faultcode used if a Client provides an invalid BDE namespace.
    * SOAP Faultcode of Client.BadBdeNamespace
    */
   public final static String FC_CLIENT_BAD_BDE_NAMESPACE = FC_CLIENT + ".BadBdeNamespace";
   /**
    * Faultcode used if a Client does not provide a BDE method name.
    * SOAP Faultcode of Client.MissingBdeMethodName
    */
   public final static String FC_CLIENT_MISSING_BDE_METHOD_NAME = FC_CLIENT + ".MissingBdeMethodName";
   /**
    * Faultcode used if a Client's body contains more then one element.
    * SOAP Faultcode of Client.MultipleBodyElements
    */
   public final static String FC_CLIENT_MULTIPLE_BODY_ELEMENTS = FC_CLIENT + ".MultipleBodyElements";
   /**
    * Error code used when a HTTP MIME header is noot supported.  (Example: Expect:)
    * SOAP Faultcode of Client.MimeHeaderNotSupported.
    */
   public final static String FC_CLIENT_MIME_HEADER_NOT_SUPPORTED = FC_CLIENT + ".MimeHeaderNotSupported";
   /**
    * Error code used when the expected HTTP header 'SOAPAction' is missing.
    * SOAP Faultcode of Client.HttpMissingActionHeader.
    */
   public final static String FC_CLIENT_HTTP_MISSING_ACTION = FC_CLIENT + ".HttpMissingActionHeader";
   /**
    * Error code used when the Transfer-Encoding header is not supported.
    * SOAP Faultcode of Client.HttpTransferEncodingHeaderNotSupported.
    */
   public final static String FC_CLIENT_HTTP_TRANS_ENC_NOT_SUPPORTED = FC_CLIENT + ".HttpTransferEncodingHeaderNotSupported";
   /**
    * Error code used when the Content-Encoding header is not supported.
    * SOAP Faultcode of Client.HttpContentEncodingHeaderNotSupported.
    */
   public final static String FC_CLIENT_HTTP_ENC_NOT_SUPPORTED = FC_CLIENT + ".HttpContentEncodingHeaderNotSupported";

   //  Server Faultcodes
   /**
    * Faultcode used if a ServerFault is generated.
    * SOAP Faultcode of Server
    */
   public final static String FC_SERVER = "Server";

   /*Server Subcodes*/
   /**
    * Error code for when the application server has a faulty configuration.
    * SOAP Faultcode of Server.Configuration.
    */
   public final static String FC_SERVER_CONFIGURATION = FC_SERVER + ".Configuration";
   /**
    * Error code for when the session object cannot be created on the application server.
    * SOAP Faultcode of Server.Session.
    */
   public final static String FC_SERVER_SESSION = FC_SERVER + ".Session";
   /**
    * Error code for when lock/license acquisition failed from the application server.
    * SOAP Faultcode of Server.License.
    */
   public final static String FC_SERVER_LICENSE = FC_SERVER + ".License";
   /**
    * Error code for when the Message does not conform to schema.
    * SOAP Faultcode of Server.Parsing.
    */
   public final static String FC_SERVER_PARSING = FC_SERVER + ".Parsing";
   /**
    * Error code for when the Dll (BDE) being called does not exists.
    * SOAP Faultcode of Server.BDE.
    */
   public final static String FC_SERVER_BDE = FC_SERVER + ".BDE";
   /**
    * Error code for when the Server times out.
    * SOAP Faultcode of Server.Timeout.
    */
   public final static String FC_SERVER_TIMEOUT = FC_SERVER + ".Timeout";
   /**
    * Error code for when the Server sends an unexpected response to another Server.
    * Most likely caused by the wrong endpoint URL being sent to the server.
    * SOAP Faultcode of Server.BadResponse.
    */
   public final static String FC_SERVER_BAD_RESPONSE = FC_SERVER + ".BadResponse";

   /**
    * Error code for when an invalid Api method is called. (for example: logout first)
    * SOAP Faultcode of Server.IllegalApiState.
    */
   public final static String FC_SERVER_ILLEGAL_API_STATE = FC_SERVER + ".IllegalApiState";

   /**
    * Error code for when the server generates exception that is not covered by
    * another Faultcode. SOAP Faultcode of Server.Unknown.
    */
   public final static String FC_SERVER_UNKNOWN = FC_SERVER + ".Unknown"; 

   /**
    * The namespace URI used by the C4SOAP Framework.
    */
   public final static String URI_NS_C4SOAP = "http://www.calravio.com/OpenWorld/c4soap";
   /**
    * The namespace URI that defines the SOAP Fault Codes.
    *
    */
   public final static String URI_NS_SOAP_FAULTS = "http://www.w3.org/2001/06/soap-faults";

   /**
    * The actor that is associated with a failure occouring in the Framework.
    */
   public final static String ACTOR = URI_NS_C4SOAP;

   /**
    * The tag used when adding a stack trace to the a SOAP Fault.
    */
   public final static String TAG_STACK_TRACE = "stackTrace";

   /**
    * The tag used when adding overridden message to a SOAP Fault.
    */
   public final static String TAG_OVERRIDDEN_MESSAGE = "overriddenMessage";

   /**
    * The tag used for a misunderstood element in a SOAP Fault.
    */
   public final static String TAG_MISUNDERSTOOD = "Misunderstood";

   /**
    * The tag used when adding qname attribute to a SOAP Fault
    * overriddenMessage.
    */
   public final static String ATT_QNAME = "qname";
}
