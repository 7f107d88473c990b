<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Connector for SOAP - wrong URL</title></head>
<body>
<h1>Wrong URL</h1>
<p>Use one of these URLs of the Connector for SOAP:</p>
<ul>
  <li>POST a SOAP 1.1 request to <code><%= request.getContextPath() %>/services/<i>backend</i></code></li>
  <li>the WSDL of a service: <code><%= request.getContextPath() %>/services/<i>service</i>?wsdl</code></li>
  <li>the list of services: <code><%= request.getContextPath() %>/services/<i>any</i>?list</code></li>
</ul>
</body>
</html>
