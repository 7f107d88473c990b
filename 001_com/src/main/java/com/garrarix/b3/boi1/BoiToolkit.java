package com.garrarix.b3.boi1;

import com.garrarix.b3.boi1.metadata.IBusinessObjectMetadata;
import com.garrarix.b3.boi1.metadata.IMetadataFactory;
import com.garrarix.b3.boi1.metadata.IObjectMetadata;
import com.garrarix.b3.boi1.metadata.IParameterMetadata;
import com.garrarix.b3.boi1.metadata.IPrimalObjectMetadata;
import com.garrarix.b3impl.boi1.UserInfo;
import com.valmeren.bdf.BusApplicationException;
import com.valmeren.bdf.BusSynchronizationException;
import com.valmeren.bdf.BusinessDocumentManager;
import com.valmeren.co.Query;
import com.valmeren.exception.BusException;

/**
 * Creates the objects of the Business Object Interface: exceptions, iterators, user information and metadata.
 */
public class BoiToolkit {

   private static final BoiToolkit s_defaultToolkit = new BoiToolkit();

   /**
    * Stateless and shared; the metadata objects only hold the value passed in, and nothing is
    * checked.
    */
   private static final IMetadataFactory s_metadataFactory = new IMetadataFactory() {
      public IPrimalObjectMetadata createPrimalObjectMetadata(final String p_typeName) {
         return(new IPrimalObjectMetadata() {
            public String getTypeName() {
               return(p_typeName);
            }
         });
      }

      public IBusinessObjectMetadata createBusinessObjectMetadata(final Class p_businessObjectClass) {
         return(new IBusinessObjectMetadata() {
            public String getTypeName() {
               // Class.getName gives the binary name, e.g. a nested class appears as
               // "Outer$Inner".
               return(p_businessObjectClass.getName());
            }
         });
      }

      public IParameterMetadata createParameterMetadata(final IObjectMetadata p_type) {
         return(new IParameterMetadata() {
            public IObjectMetadata getType() {
               return(p_type);
            }
         });
      }
   };

   public static BoiToolkit getDefaultToolkit() {
      return(s_defaultToolkit);
   }

   /**
    * @return a BoiSynchronizationException for a BusSynchronizationException, a BoiApplicationException for
    * a BusApplicationException, a BoiException otherwise; <code>p_exception</code> is its cause.
    */
   public BoiException createBoiException(BusException p_exception) {
      // The synchronization check comes first, so an exception that is both maps to the narrower
      // BoiSynchronizationException.
      if(p_exception instanceof BusSynchronizationException) {
         return(new BoiSynchronizationException(p_exception.getMessage(), p_exception));
      }
      if(p_exception instanceof BusApplicationException) {
         return(new BoiApplicationException(p_exception.getMessage(), p_exception));
      }
      return(new BoiException(p_exception.getMessage(), p_exception));
   }

   /**
    * @return an Iterator over the Business Objects of class <code>p_boClass</code> that <code>p_query</code>
    * returns; its first set is fetched at once.
    */
   public Iterator createIterator(Query p_query, BusinessDocumentManager p_manager, Class p_boClass) {
      // A new Iterator per call; two iterations over the same query share nothing.
      return(new Iterator(new com.valmeren.bdf.Iterator(p_query, p_manager, p_boClass)));
   }

   public IUserInfo createUserInfo() {
      // A new UserInfo on each call.
      return(new UserInfo());
   }

   public IMetadataFactory getMetadataFactory() {
      return(s_metadataFactory);
   }
}
