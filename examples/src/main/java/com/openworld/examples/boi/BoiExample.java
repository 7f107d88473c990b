package com.openworld.examples.boi;

import com.garrarix.b3.boi1.BoiException;
import com.garrarix.b3.boi1.BusinessObject;
import com.garrarix.b3.boi1.BusinessObjectManager;
import com.garrarix.b3.boi1.Iterator;
import com.garrarix.b3.dom.Element;
import com.garrarix.b3.dom.ElementImpl;

import java.util.Vector;

/**
 * The Connector for Java as generated code uses it: a manager with one business object class (items), on a backend
 * of the settings (argument, default "erpln"). It stores three items, reads them back in fetch sets of two, changes
 * one and removes one, reads them again, copies one by a DLL call, pings and closes.
 */
public class BoiExample {

    /** An item: its fields are child elements of its node, tag "tiitm001". */
    public static class Item extends BusinessObject {
        public static final String[] NAMES = { "tiitm001", "tiitm001" };

        public Item() {
        }

        public Item(String item, String description) {
            set("item", item);
            set("dsca", description);
        }

        public String getItem() {
            return getNode().getChild("item").getText();
        }

        public String getDescription() {
            return getNode().getChild("dsca").getText();
        }

        /**
         * An existing child for the field is reused, so setting the same field twice still leaves
         * one element.
         */
        private void set(String field, String value) {
            Element element = getNode().getChild(field);
            if (element == null)
                element = (Element) getNode().appendChild(new ElementImpl(field));
            element.setText(value);
        }

        public String toString() {
            return getItem() + " (" + getDescription() + ")";
        }
    }

    /** The manager: a query over all items and a DLL call that copies items. */
    public static class ItemManager extends BusinessObjectManager {
        private static final BaanSqlQuerySpec ALL_ITEMS = new BaanSqlQuerySpec("select tiitm001.* from tiitm001",
                "allItems", new BaanSqlQueryLayoutSpec("tiitm001", false), new BaanSqlQueryReturnTypeSpec(Item.class));
        /**
         * COPY gets its single parameter in the static block, so it is in place before any
         * ItemManager calls copy.
         */
        private static final BaanDllCallSpec COPY = new BaanDllCallSpec("tiitmdll", "Copy", null, null, Item.class);
        static {
            COPY.setParameters(new BaanDllCallParameterSpec[] {
                    new BaanDllCallParameterSpec(true, "in", "tiitm001", "element", null) });
        }

        public ItemManager() throws BoiException {
        }

        protected Class[] getBusinessObjectClasses() {
            return new Class[] { Item.class };
        }

        public Iterator allItems() throws BoiException {
            return baanSqlQueryIterator(ALL_ITEMS, null);
        }

        public Vector copy(Item item) throws BoiException {
            // The array holds one object for the one parameter set on COPY.
            return baanDllCallVector(COPY, null, new BusinessObject[] { item });
        }
    }

    public static void main(String[] args) throws BoiException {
        // This is set before the manager is made and initialized. With three items stored, the
        // first read comes in two fetch sets: two items, then one.
        System.setProperty("adapterclient.iteratorSize", "2"); // fetch sets of two items
        ItemManager manager = new ItemManager();
        manager.initialize(args.length > 0 ? args[0] : "erpln");

        Item pump = new Item("PUMP", "Pump"), valve = new Item("VALVE", "Valve"), hose = new Item("HOSE", "Hose");
        manager.add(pump);
        manager.add(valve);
        manager.add(hose);
        manager.synchronize();
        print("Synchronized:", manager.allItems());

        // bigPump has the same item key as pump. It is introduced to the manager before it
        // replaces pump as the changed version.
        Item bigPump = new Item("PUMP", "Big pump");
        manager.introduce(bigPump);
        manager.changeBusinessObject(pump, bigPump);
        // After this synchronize, two of the three items should remain.
        manager.remove(hose);
        manager.synchronize();
        print("Changed and removed:", manager.allItems());

        // This item is never added to the manager. It only travels as the in parameter of the DLL
        // call.
        System.out.println("DLL call copied: " + manager.copy(new Item("VALVE", "Valve")));
        manager.ping();
        System.out.println("Pinged " + manager.getCurrentBackend());
        manager.close();
    }

    private static void print(String title, Iterator items) throws BoiException {
        System.out.println(title);
        while (items.hasNext())
            System.out.println("  " + items.next());
    }
}
