package com.calravio.soap.java;

/**
 * A Java Representation of a SOAP Fault as a result of an recoverable error.
 *
 * <P>Please consult the Javadoc in the <C>FaultCode</C> object for more information.
 * <P>A ManagerException is used to capture a SOAP Fault.  The ManagerException is then
 * used by the SDK Implementation to return a SOAP Fault to the caller.
 * <P>Here is an example where a BDE requires the string to be uppercase and the string passed in
 * by the caller has some lower case characters: <P>
 * <CODE>throw new ManagerException(SoapUtil.fcClient(), "String must be be uppercase", true);   </CODE><P>
 *
 * @see com.calravio.soap.java.ManagerException
 *
 */
public class ManagerException extends Exception {

   /**
    * Set once in the constructor and checked by validateFaultcode, so every instance carries a
    * code in one of the four SOAP fault families.
    */
   private final String m_faultcode;
   private final boolean m_isBodyRelated;

   /**
    * Create a ManagerException from a faultcode and a faultstring.
    * A Faultcode is like an Exception Type.  Faultcodes in the BDE Framework should
    * use one, or more, of the static Faultcodes defined by the
    *
    * @param p_faultcode The Faultcode used by this fault.
    * @param p_faultstring The Faultstring used by this fault.
    * @param p_isBodyRelated True if this Exception is related to the incoming SOAP
    * Body, False otherwise.
    * @throws IllegalArgumentException An illegal Faultcode was specified.
    *
    * @see com.calravio.soap.java.FaultCode
    */
   public ManagerException(String p_faultcode, String p_faultstring, boolean p_isBodyRelated) {
      super(p_faultstring);
      m_faultcode = p_faultcode;
      m_isBodyRelated = p_isBodyRelated;
      // This must run after m_faultcode is assigned, because validateFaultcode reads the field. A
      // bad code makes the constructor throw, so no instance with an invalid code exists.
      validateFaultcode();
   }

   /**
    * Create a ManagerException from a faultcode and a java Exception.
    * Faultcodes in the BDE Framework should use one, or more, of
    * the static Faultcodes defined by the FaultCode object.
    *
    * @param p_faultcode The Faultcode used by this fault.
    * @param p_cause     The java Exception generated.  The java Exception's message
    *                    will be used as the SOAP Fault's faultstring.
    * @param p_isBodyRelated True if this Exception is related to the incoming SOAP
    * Body, False otherwise.
    * @throws IllegalArgumentException An illegal Faultcode was specified.
    *
    * @see com.calravio.soap.java.FaultCode
    */
   public ManagerException(String p_faultcode, Throwable p_cause, boolean p_isBodyRelated) {
      // A null p_cause fails here with NullPointerException before the faultcode is checked. A
      // cause with no message gives a null faultstring.
      super(p_cause.getMessage(), p_cause);
      m_faultcode = p_faultcode;
      m_isBodyRelated = p_isBodyRelated;
      validateFaultcode();
   }

   /**
    * Create a ManagerException from a faultcode, faultstring, and java Exception.
    * Faultcodes in the BDE Framework should use one, or more, of
    * the static Faultcodes defined by the FaultCode object.
    *
    * @param p_faultcode The Faultcode used by this fault.
    * @param p_faultstring The Faultstring used by this fault.
    * @param p_cause     The java Exception generated.
    * @param p_isBodyRelated True if this Exception is related to the incoming SOAP
    * Body, False otherwise.
    * @throws IllegalArgumentException An illegal Faultcode was specified.
    *
    * @see com.calravio.soap.java.FaultCode
    */
   public ManagerException(String p_faultcode, String p_faultstring, Throwable p_cause, boolean p_isBodyRelated) {
      super(p_faultstring, p_cause);
      m_faultcode = p_faultcode;
      m_isBodyRelated = p_isBodyRelated;
      validateFaultcode();
   }

   /**
    * Return the Faultcode associated with this ManagerException.
    */
   public String getFaultcode() {
      return m_faultcode;
   }

   /**
    * Return True if this Exception is related to the incoming SOAP
    * Body, False otherwise.  If False, this exception could be related
    * to the incoming SOAP Headers, although this is uncommon.
    */
   public boolean isBodyRelated() {
      return m_isBodyRelated;
   }

   /**
    * Verifies that the Faultcode starts with one of the four possible
    * Faultcodes defined in the SOAP Spec.  Throws an IllegalArgumentException
    * if it does not.
    */
   private void validateFaultcode() {
      // The match is case-sensitive and works on prefixes. "Client" and "Client.BodyEmpty" pass,
      // as does "Client.", while "client" and "ClientX" fail. Checking for the trailing '.' stops
      // "ClientX" from passing as a Client code.
      if (m_faultcode == null) {
         throw new IllegalArgumentException("p_faultcode must not be null");
      }
      else
      if (!m_faultcode.startsWith(IC4SoapConstants.FC_VERSION_MISMATCH + ".") && !m_faultcode.equals(IC4SoapConstants.FC_VERSION_MISMATCH)
       && !m_faultcode.startsWith(IC4SoapConstants.FC_MUST_UNDERSTAND + ".") && !m_faultcode.equals(IC4SoapConstants.FC_MUST_UNDERSTAND)
       && !m_faultcode.startsWith(IC4SoapConstants.FC_CLIENT + ".") && !m_faultcode.equals(IC4SoapConstants.FC_CLIENT)
       && !m_faultcode.startsWith(IC4SoapConstants.FC_SERVER + ".") && !m_faultcode.equals(IC4SoapConstants.FC_SERVER))
      {
         throw new IllegalArgumentException("p_faultcode must match "
                                          + "('" + IC4SoapConstants.FC_VERSION_MISMATCH + "' | '"
                                                 + IC4SoapConstants.FC_MUST_UNDERSTAND  + "' | '"
                                                 + IC4SoapConstants.FC_CLIENT           + "' | '"
                                                 + IC4SoapConstants.FC_SERVER           + "')['.'*]");
      }
   }

}
