package com.garrarix.b3.boi1;

import com.garrarix.b3impl.boi1.IBusinessElementAdapter;
import com.valmeren.co.BusinessElement;
import com.valmeren.co.dom.BusinessElementImpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The base of the generated Business Objects. A Business Object keeps its data in its node, a business element
 * whose tag is the first of its names; the fields are child elements of the node.
 * <p>
 * A Business Object class is public, has a public constructor without parameters and declares
 * <pre>
 *   public static final String[] NAMES = { "tag", "returnElement" };  the tags it appears under in a busdoc: the
 *                                          first is the tag of its node; a second one is the element a Baan DLL
 *                                          call that returns this class asks for
 *   public static final Class[] DEPENDENCIES = { Other.class };       the Business Object classes it holds
 *                                          (may be left out: none)
 *   public static final boolean SYNCHRONIZABLE = false;               only for read-only Business Objects
 *                                          (may be left out: synchronizable)
 * </pre>
 * The primal types of method parameters are named <code>string</code>, <code>long</code>, <code>double</code>,
 * <code>boolean</code> and <code>date</code>; their Java values are String, Long, Double, Boolean and Date.
 */
public abstract class BusinessObject implements Cloneable {

   /**
    * The PRIMAL_ numbers are indexes into PRIMAL_NAMES and PRIMAL_CLASSES, with string at 0:
    * "date" is index 4, PRIMAL_DATE, Java class Date. Reordering either array breaks the mapping.
    */
   private static final int      PRIMAL_LONG = 1, PRIMAL_DOUBLE = 2, PRIMAL_BOOLEAN = 3, PRIMAL_DATE = 4;
   private static final String[] PRIMAL_NAMES = { "string", "long", "double", "boolean", "date" };
   private static final Class[]  PRIMAL_CLASSES = { String.class, Long.class, Double.class, Boolean.class, Date.class };
   /**
    * Given back when DEPENDENCIES is absent; sharing it is harmless as a zero-length array cannot
    * change.
    */
   private static final Class[]  NO_CLASSES = new Class[0];

   /**
    * Not final: copyFor gives a copy its own node.
    */
   private BoElement             m_node;

   protected BusinessObject() {
      // NAMES must be declared and hold at least one tag, else construction fails with
      // BoiProgrammingRException or ArrayIndexOutOfBoundsException.
      m_node = new BoElement(this, getNames(getClass())[0]);
   }

   /**
    * @return the business element that holds the data of this Business Object.
    */
   protected BusinessElement getNode() {
      return(m_node);
   }

   /**
    * Lets a subclass reach the node of another Business Object.
    */
   protected static BusinessElement getBusinessElement(BusinessObject p_businessObject) {
      return(p_businessObject.m_node);
   }

   /**
    * @return the Business Object whose node <code>p_element</code> is.
    * @throws ClassCastException <code>p_element</code> is not the node of a Business Object.
    */
   public static BusinessObject elementToBo(BusinessElement p_element) throws ClassCastException {
      // Only a BoElement carries a Business Object; any other element fails the cast.
      return(((BoElement)p_element).m_bo);
   }

   public static String[] getNames(Class p_boClass) throws BoiProgrammingRException {
      return((String[])getDeclared(p_boClass, "NAMES", null));
   }

   public static Class[] getDependencies(Class p_boClass) throws BoiProgrammingRException {
      return((Class[])getDeclared(p_boClass, "DEPENDENCIES", NO_CLASSES));
   }

   private static Object getDeclared(Class p_boClass, String p_name, Object p_default) throws BoiProgrammingRException {
      try {
         // getField sees only public fields, inherited ones included; get(null) reads the static
         // value. A null p_default makes the field required.
         return(p_boClass.getField(p_name).get(null));
      } catch(NoSuchFieldException e) {
         // A missing field with a default gives the default, e.g. DEPENDENCIES gives NO_CLASSES.
         if(p_default != null) {
            return(p_default);
         }
         throw(new BoiProgrammingRException(p_boClass.getName() + " does not declare public static " + p_name, e));
      } catch(IllegalAccessException e) {
         throw(new BoiProgrammingRException("Cannot read " + p_name + " of " + p_boClass.getName(), e));
      }
   }

   /** A copy of this Business Object with <code>p_node</code> as node. */
   private BusinessObject copyFor(BoElement p_node) {
      try {
         // Object.clone copies the fields shallowly, so the copy shares every value but the node
         // set next.
         BusinessObject copy = (BusinessObject)clone();
         copy.m_node = p_node;
         return(copy);
      } catch(CloneNotSupportedException e) {
         // Object.clone does not throw it here, as BusinessObject implements Cloneable.
         throw(new InternalError(e.toString()));
      }
   }

   //~ Primal types -------------------------------------------------------------

   /**
    * @return the number of the primal type named <code>p_typeName</code>.
    */
   static int getPrimalType(String p_typeName) throws IllegalArgumentException {
      // Case-sensitive linear search, e.g. "boolean" gives 3, PRIMAL_BOOLEAN.
      for(int i = 0; i < PRIMAL_NAMES.length; i++) {
         if(PRIMAL_NAMES[i].equals(p_typeName)) {
            return(i);
         }
      }
      throw(new IllegalArgumentException("Not a primal type: " + p_typeName));
   }

   static String primalValToDcdString(PrimalVal p_primalVal, int p_primalType) {
      // Dates use the business element date form; other values their toString, e.g. Long 42 gives
      // "42".
      if(p_primalType == PRIMAL_DATE) {
         return(BusinessElementImpl.Date2String((Date)p_primalVal.m_value));
      }
      return(p_primalVal.m_value.toString());
   }

   /**
    * @throws IllegalArgumentException <code>p_string</code> is no value of the primal type.
    */
   static PrimalVal dcdStringToPrimalVal(String p_string, int p_primalType) throws IllegalArgumentException {
      switch(p_primalType) {
      // Long.valueOf and Double.valueOf throw NumberFormatException, an IllegalArgumentException,
      // as declared.
      case PRIMAL_LONG: return(new PrimalVal(Long.valueOf(p_string)));
      case PRIMAL_DOUBLE: return(new PrimalVal(Double.valueOf(p_string)));
      case PRIMAL_BOOLEAN:
         // Checked here because Boolean.valueOf turns any other text, "yes" too, into false.
         if(!"true".equalsIgnoreCase(p_string) && !"false".equalsIgnoreCase(p_string)) {
            throw(new IllegalArgumentException("Not a boolean (true or false): " + p_string));
         }
         return(new PrimalVal(Boolean.valueOf(p_string)));
      case PRIMAL_DATE:
         try {
            // A new SimpleDateFormat per call, as that class is not thread-safe.
            return(new PrimalVal(new SimpleDateFormat("yyyy-MM-dd").parse(p_string)));
         } catch(ParseException e) {
            throw(new IllegalArgumentException("Not a date (yyyy-MM-dd): " + p_string));
         }
      // Index 0, string: the text is kept as it is.
      default: return(new PrimalVal(p_string));
      }
   }

   /**
    * A value of a primal type.
    */
   static final class PrimalVal {
      private final Object m_value;

      private PrimalVal(Object p_value) {
         m_value = p_value;
      }

      /**
       * @throws ClassCastException <code>p_value</code> is not of the Java class of the primal type.
       */
      static PrimalVal getInstance(Object p_value, int p_primalType) throws ClassCastException {
         // Class.cast checks the Java class of the type, e.g. type 1 needs a Long and an Integer
         // fails with ClassCastException.
         return(new PrimalVal(PRIMAL_CLASSES[p_primalType].cast(p_value)));
      }
   }

   //~ The node -----------------------------------------------------------------

   private static final class BoElement extends BusinessElementImpl implements IBusinessElementAdapter {
      /**
       * Not final: copyOwnData points a cloned node to the copy.
       */
      private BusinessObject m_bo;

      BoElement(BusinessObject p_bo, String p_tagName) {
         super(p_tagName);
         m_bo = p_bo;
      }

      public Class getBusinessObjectClass() {
         return(m_bo.getClass());
      }

      public boolean isSynchronizable() {
         // Only an explicit SYNCHRONIZABLE = false makes it read-only; absent or true means
         // synchronizable.
         return(!Boolean.FALSE.equals(getDeclared(m_bo.getClass(), "SYNCHRONIZABLE", Boolean.TRUE)));
      }

      /** A clone of the node belongs to a copy of the Business Object. */
      protected void copyOwnData() {
         super.copyOwnData();
         // Without this the cloned node would still lead elementToBo back to the original Business
         // Object.
         m_bo = m_bo.copyFor(this);
      }
   }
}
