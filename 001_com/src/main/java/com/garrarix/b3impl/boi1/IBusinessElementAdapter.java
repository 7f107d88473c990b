package com.garrarix.b3impl.boi1;

/**
 * A business element that is the node of a Business Object (com.garrarix.b3.boi1.BusinessObject).
 */
public interface IBusinessElementAdapter {

   /** @return the class of the Business Object this element is the node of. */
   Class getBusinessObjectClass();
}
