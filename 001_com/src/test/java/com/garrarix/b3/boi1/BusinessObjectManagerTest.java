package com.garrarix.b3.boi1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.garrarix.b3.boi1.dt.TransactionScope;
import com.garrarix.b3.boi1.metadata.IMetadataFactory;
import com.garrarix.b3.boi1.metadata.IMethodImplementationAdapter;
import com.garrarix.b3.boi1.metadata.IParameterMetadata;
import com.garrarix.b3.dom.Element;
import com.garrarix.b3.dom.ElementImpl;
import com.garrarix.baanvm.BaanVM;
import com.garrarix.owimpl.fw.ccf.AdapterClientContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class BusinessObjectManagerTest {

   /** A business object as generated: its fields are child elements of its node. */
   public static class Item extends BusinessObject {
      public static final String[] NAMES = { "boiitem", "boiitem" };
      public static final Class[] DEPENDENCIES = { Echo.class };

      Element field(String p_name) {
         Element field = getNode().getChild(p_name);
         return field != null ? field : (Element) getNode().appendChild(new ElementImpl(p_name));
      }

      <T extends Item> T with(String p_code, String p_descr) {
         field("code").setText(p_code);
         field("descr").setText(p_descr);
         return (T) this;
      }

      public String toString() {
         return field("code").getText() + " " + field("descr").getText();
      }
   }
   public static class Part extends Item { public static final String[] NAMES = { "boipart" }; }
   public static class Old extends Item { public static final String[] NAMES = { "boiold" }; }
   public static class Total extends Item {
      public static final String[] NAMES = { "boitotal" };
      public static final boolean SYNCHRONIZABLE = false;
   }
   /** What DLL method Echo returns: Echo holding EchoResponse (the echoed fields) and Result. */
   public static class Echo extends Item {
      public static final String[] NAMES = { "Echo" };

      String echoed(int p_index) {
         return ((Element) field("EchoResponse").getChildNodes().item(p_index)).getText();
      }
   }

   /** The manager as generated code declares it. */
   public static class Mgr extends BusinessObjectManager {
      static final BaanSqlQuerySpec ITEMS = query("boiitem", Item.class, ""), PARTS = query("boipart", Part.class, ""),
            OLDS = query("boiold", Old.class, ""), ITEMS_FROM = query("boiitem", Item.class, " where qty >= $1");
      static final BaanDllCallSpec COPY = new BaanDllCallSpec("tcboi", "Copy", null, null, Item.class),
            ECHO = new BaanDllCallSpec("tcboi", "Echo", null, null, Echo.class),
            FAIL = new BaanDllCallSpec("tcboi", "Fail", null, null, Item.class);
      static final QueryByDllSpec QECHO = new QueryByDllSpec("qecho", "tcboi", "Echo", null, null, Echo.class);
      static {
         ITEMS_FROM.setParameters(new BaanSqlQueryParameterSpec[] {
               new BaanSqlQueryParameterSpec("qty", "long", "boiitem.qty") });
         BaanDllCallParameterSpec in = new BaanDllCallParameterSpec(true, "in", "boiitem", "element", null);
         COPY.setParameters(new BaanDllCallParameterSpec[] { in, in });
         ECHO.setParameters(COPY.getParameters());
         QECHO.setParameters(new QueryByDllParameterSpec[] {
               new QueryByDllParameterSpec(true, "in", "boiitem", "element", null) });
      }
      static final IMetadataFactory MF = getMetadataFactory();
      static final IParameterMetadata LONG = MF.createParameterMetadata(MF.createPrimalObjectMetadata("long")),
            ITEM = MF.createParameterMetadata(MF.createBusinessObjectMetadata(Item.class));
      static final IMethodImplementationAdapter ITEMS_FROM_ADAPTER = createBsqMethodAdapter(BSQ_MNR_ITERATOR,
            ITEMS_FROM, Mgr.class, new IParameterMetadata[] { LONG }, null, 1),
            COPY_ADAPTER = createBdcMethodAdapter(BDC_MNR_VECTOR, COPY, Mgr.class,
                  new IParameterMetadata[] { ITEM, ITEM }, null, 0, 2),
            QECHO_ADAPTER = createQbdMethodAdapter(QBD_MNR_BUSINESSOBJECT, QECHO, Mgr.class,
                  new IParameterMetadata[] { ITEM }, null, 0, 1);

      public Mgr() throws BoiException {
      }

      protected Class[] getBusinessObjectClasses() {
         return new Class[] { Item.class, Part.class, Old.class, Total.class }; // Echo: a dependency
      }

      static BaanSqlQuerySpec query(String p_type, Class p_class, String p_where) {
         return new BaanSqlQuerySpec("select " + p_type + ".* from " + p_type + p_where, "q" + p_type,
               new BaanSqlQueryLayoutSpec(p_type, false), new BaanSqlQueryReturnTypeSpec(p_class));
      }
   }

   private static int s_fetch;
   private final List<Mgr> m_managers = new ArrayList<>();

   private Mgr mgr() throws BoiException {
      Mgr manager = new Mgr();
      manager.initialize("erpln");
      m_managers.add(manager);
      return manager;
   }

   @After
   public void close() {
      for (Mgr manager : m_managers)
         manager.close();
   }

   /** Stores more items than one fetch set holds. */
   @BeforeClass
   public static void storeItems() throws Exception {
      s_fetch = AdapterClientContext.getCurrent().getIteratorSize();
      Mgr manager = new Mgr();
      manager.initialize("erpln");
      for (int i = 0; i <= s_fetch; i++)
         manager.add(new Item().with("I" + i, "item " + i));
      manager.synchronize();
      manager.close();
   }

   private static String read(Iterator p_iterator) throws BoiException {
      List<BusinessObject> result = new ArrayList<>();
      while (p_iterator.hasNext())
         result.add(p_iterator.next());
      return result.toString();
   }

   @Test
   public void initializePingClose() throws Exception {
      Mgr manager = new Mgr();
      manager.setUserInfo(BoiToolkit.getDefaultToolkit().createUserInfo());
      manager.initialize("erpdemo");
      assertEquals("erpdemo", manager.getCurrentBackend());
      manager.ping();
      manager.close();
      assertNull(manager.getCurrentBackend());
      assertEquals(BoiException.class, assertThrows(BoiException.class, () -> manager.initialize("nosuch")).getClass());
   }

   @Test
   public void baanSqlQueries() throws Exception {
      Mgr manager = mgr();
      String items = read(manager.baanSqlQueryIterator(Mgr.ITEMS, null));
      assertTrue(items.startsWith("[I0 item 0, I1 item 1,") && items.endsWith(", I" + s_fetch + " item " + s_fetch + "]"));
      assertEquals(s_fetch + 1, items.split(",").length);
      assertEquals("I0 item 0", manager.baanSqlQueryBusinessObject(Mgr.ITEMS, null).toString());

      manager.addBaanSqlQuery(Mgr.ITEMS, null);
      manager.addBaanSqlQuery(Mgr.ITEMS, null);
      assertThrows(IllegalStateException.class, () -> manager.addBaanSqlQuery(Mgr.PARTS, null));
      assertEquals(items, read(manager.getIterator()));
      assertThrows(IllegalStateException.class, () -> manager.getIterator());
   }

   @Test
   public void dllCallsEchoTheirParameters() throws Exception {
      Mgr manager = mgr();
      BusinessObject[] in = { new Item().with("A", "one"), new Item().with("B", "two") };
      assertEquals("[A one, B two]", manager.baanDllCallVector(Mgr.COPY, null, in).toString());
      assertEquals("B", ((Echo) manager.baanDllCallBusinessObject(Mgr.ECHO, null, in)).echoed(2));

      BusinessObject[] one = { in[1] };
      assertEquals("two", ((Echo) manager.queryByDllBusinessObject(Mgr.QECHO, null, one)).echoed(1));
      Iterator echoes = manager.queryByDllIterator(Mgr.QECHO, null, one);
      assertEquals("B", ((Echo) echoes.next()).echoed(0));
      assertFalse(echoes.hasNext());
   }

   @Test
   public void synchronizeAddChangeRemove() throws Exception {
      Mgr manager = mgr();
      manager.setTransactionScope(TransactionScope.tsManager);
      Part b = new Part().with("B", "second"), c = new Part().with("C", "third"), r = new Part().with("R", "gone");
      manager.add(new Part().with("A", "first"));
      manager.introduce(b);
      manager.add(c);
      manager.add(r);
      manager.release(r);
      Part x = new Part().with("X", "dropped");
      manager.add(x);
      manager.remove(x);
      manager.synchronize();
      assertEquals("[A first, B second, C third]", read(manager.baanSqlQueryIterator(Mgr.PARTS, null)));

      Part changed = new Part().with("B", "changed");
      manager.introduce(changed);
      manager.changeBusinessObject(b, changed);
      manager.remove(c);
      manager.synchronize();
      manager.add(new Part().with("R", "gone"));
      manager.releaseAll();
      manager.synchronize();
      assertEquals("[A first, B changed]", read(manager.baanSqlQueryIterator(Mgr.PARTS, null)));

      manager.add(new Part().with("A", "first"));
      manager.synchronize();
      assertEquals("DUPLICATE", manager.getWarnings()[0].getCode());
   }

   @Test
   public void changingWhatTheErpNoLongerHoldsFails() throws Exception {
      Mgr manager = mgr(), other = mgr();
      Old old = new Old().with("X", "kept"), changed = new Old().with("X", "changed");
      manager.add(old);
      manager.synchronize();
      other.remove(other.baanSqlQueryBusinessObject(Mgr.OLDS, null));
      other.synchronize();
      manager.introduce(changed);
      manager.changeBusinessObject(old, changed);
      assertTrue(assertThrows(BoiSynchronizationException.class, manager::synchronize).getMessage().contains("SYNC"));
   }

   @Test
   public void addingAReadOnlyObjectFails() throws Exception {
      Mgr manager = mgr();
      assertThrows(RuntimeException.class, () -> manager.add(new Total()));
   }

   @Test
   public void methodAdaptersReachTheSameCalls() throws Exception {
      Mgr manager = mgr();
      String items = read(manager.baanSqlQueryIterator(Mgr.ITEMS, null));
      assertEquals(items, read((Iterator) Mgr.ITEMS_FROM_ADAPTER.invoke(manager, new Object[] { 5L })));
      assertEquals(items, read((Iterator) Mgr.ITEMS_FROM_ADAPTER.invokeWithStrings(manager, new Object[] { "5" })));
      Object[] in = { new Item().with("A", "one"), new Item().with("B", "two") };
      assertEquals("[A one, B two]", Mgr.COPY_ADAPTER.invoke(manager, in).toString());
      assertEquals("[A one, B two]", Mgr.COPY_ADAPTER.invokeWithStrings(manager, in).toString());
      assertEquals("B", ((Echo) Mgr.QECHO_ADAPTER.invoke(manager, new Object[] { in[1] })).echoed(0));

      assertThrows(IllegalArgumentException.class, () -> Mgr.ITEMS_FROM_ADAPTER.invoke(manager, new Object[] { "5" }));
      assertThrows(IllegalArgumentException.class,
            () -> Mgr.ITEMS_FROM_ADAPTER.invokeWithStrings(manager, new Object[] { 5L }));
      assertThrows(IllegalArgumentException.class,
            () -> Mgr.ITEMS_FROM_ADAPTER.invokeWithStrings(manager, new Object[] { "five" }));
      assertThrows(IllegalArgumentException.class, () -> Mgr.COPY_ADAPTER.invoke(manager, new Object[] { in[0], new Part() }));
   }

   @Test
   public void vmLogMessagesReachTheLog() throws Exception {
      List<LogRecord> records = new Vector<>();
      Handler handler = new Handler() {
         public void publish(LogRecord p_record) {
            records.add(p_record);
         }
         public void flush() {
         }
         public void close() {
         }
      };
      Logger logger = Logger.getLogger("com.valmeren.baanC.LogListener");
      logger.addHandler(handler);
      try {
         Mgr manager = mgr();
         manager.baanSqlQueryBusinessObject(Mgr.ITEMS, null);
         BaanVM.getInstance("erpln").registerFunction("tcboi", "Fail", call -> {
            throw new IllegalStateException("refused");
         });
         assertTrue(assertThrows(BoiApplicationException.class, () -> manager.baanDllCallVector(Mgr.FAIL, null, null))
               .getMessage().contains("refused"));
      } finally {
         logger.removeHandler(handler);
      }
      assertEquals(Level.INFO, records.get(0).getLevel());
      assertTrue(records.get(0).getMessage().contains("BaanERP: Handled BaanSQL"));
      assertEquals(Level.SEVERE, records.get(1).getLevel());
      assertTrue(records.get(1).getMessage().contains("error DLL"));
   }
}
