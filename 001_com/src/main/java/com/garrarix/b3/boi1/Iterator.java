package com.garrarix.b3.boi1;

import com.valmeren.exception.BusException;

import java.util.NoSuchElementException;

/**
 * Iterates over the Business Objects a query returns; the sets of them are fetched by the
 * {@link com.valmeren.bdf.Iterator} underneath. Created by {@link BoiToolkit#createIterator BoiToolkit}.
 */
public class Iterator {

   private final com.valmeren.bdf.Iterator m_elements;

   Iterator(com.valmeren.bdf.Iterator p_elements) {
      m_elements = p_elements;
   }

   public boolean hasNext() throws BoiException {
      try {
         // Bus-layer failures become BoiExceptions through the toolkit, keeping the
         // synchronization or application subtype.
         return(m_elements.hasMoreElements());
      } catch(BusException e) {
         throw(BoiToolkit.getDefaultToolkit().createBoiException(e));
      }
   }

   public BusinessObject next() throws BoiException, NoSuchElementException {
      try {
         // An element not made as a Business Object node fails with ClassCastException.
         return(BusinessObject.elementToBo(m_elements.nextElement()));
      } catch(BusException e) {
         throw(BoiToolkit.getDefaultToolkit().createBoiException(e));
      }
   }
}
