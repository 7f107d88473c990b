package com.garrarix.b3.boi1;

import com.garrarix.b3.dom.Element;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The checked exception of the Business Object Interface; its cause is the exception of the layer underneath.
 */
public class BoiException extends Exception {

   public BoiException(String p_message, Throwable p_cause) {
      super(p_message, p_cause);
   }

   /**
    * @param p_elements the <code>&lt;Error code=".."&gt;message&lt;/Error&gt;</code> or
    * <code>&lt;Warning&gt;</code> elements of an answer.
    * @return a descriptor of each element, in order.
    */
   public static IExceptionDescriptor[] createDescriptors(Enumeration p_elements) {
      Vector result = new Vector();

      // An empty enumeration gives an empty array.
      while(p_elements.hasMoreElements()) {
         // Each element must be an Element, else ClassCastException.
         final Element element = (Element)p_elements.nextElement();

         // The descriptor reads the code attribute when asked, so it follows later changes to the
         // element; it is null when the attribute is missing.
         result.addElement(new IExceptionDescriptor() {
            public String getCode() {
               return(element.getAttribute("code"));
            }
         });
      }
      return((IExceptionDescriptor[])result.toArray(new IExceptionDescriptor[result.size()]));
   }
}
