package com.valmeren.co.dom;

import com.garrarix.b3.dom.Element;
import com.garrarix.b3.dom.ElementImpl;
import com.garrarix.b3.dom.Node;
import com.valmeren.bdf.BusinessDocumentManager;
import com.valmeren.co.BusDoc;
import com.valmeren.co.BusDocFactory;
import com.valmeren.co.BusinessElement;
import com.valmeren.co.Constructor;
import com.valmeren.co.DataSet;
import com.valmeren.co.Layout;
import com.valmeren.co.Tuple;
import com.valmeren.services.guid.Guid;
import com.valmeren.services.runtime.Registry;
import com.valmeren.xml.util.DOMConverter;

/**
 * Turns a W3C busdoc into the busdoc model: each element becomes the model class its place asks for.
 */
class BusDocParser extends DOMConverter {

    /**
     * Used to create the constructors of the request parts. The base class gets a null factory
     * because createElement below decides every element.
     */
    private final BusDocFactory m_factory;
    private final Guid m_correlationId;

    BusDocParser(BusDocFactory p_factory, Guid p_correlationId) {
        super(null);
        m_factory = p_factory;
        m_correlationId = p_correlationId;
    }

    /**
     * The base class has already appended the parent to its own parent, so grandparents can be
     * checked here. The first matching rule wins.
     */
    protected Element createElement(org.w3c.dom.Element p_source, Element p_parent) {
        String tag = p_source.getTagName();
        // The root always becomes the busdoc, whatever its tag.
        if (p_parent == null)
            return new BusDocImpl();
        // Elements inside a business element share its manager.
        if (p_parent instanceof BusinessElement)
            return businessElement(tag, ((BusinessElement) p_parent).getManager(), false);
        // The element directly in an Original, Current or Parameter gets the manager of the
        // correlation id, else of its tag; that manager may be null.
        if (isHolder(p_parent))
            return businessElement(tag, Registry.getManager(m_correlationId, tag), true);
        // && binds before ||, so a Request counts only when its parent is a DataSet.
        if (p_parent instanceof BusDoc || p_parent instanceof Constructor || p_parent instanceof DataSet
                || p_parent instanceof Layout
                || p_parent.getTagName().equals("Request") && p_parent.getParentNode() instanceof DataSet) {
            if (tag.equals("ContentInfo"))
                return new ContentInfoCoImpl(null);
            if (tag.equals("DataSet"))
                return new DataSetImpl();
            if (tag.equals("Tuple"))
                return new TupleImpl();
            if (tag.equals("Cursor"))
                return new CursorImpl();
            if (tag.equals("MetaData"))
                return new MetaDataImpl();
            if (tag.equals("Layout"))
                return new LayoutImpl(null);
            // The factory gives null for tags it does not know, and those fall through to a plain
            // element.
            Constructor constructor = m_factory.createConstructor(tag);
            if (constructor != null)
                return constructor;
        }
        return new ElementImpl(tag);
    }

    /** An Original or Current of a tuple, or a parameter of a constructor: holds business elements. */
    private static boolean isHolder(Element p_element) {
        String tag = p_element.getTagName();
        Node parent = p_element.getParentNode();
        return (tag.equals("Original") || tag.equals("Current")) && parent instanceof Tuple
                || tag.equals("Parameter") && parent instanceof Constructor;
    }

    /**
     * A business element by the manager: always for the element of a tuple or parameter, for the elements within
     * it when the manager knows their tag; else by the factory.
     */
    private BusinessElement businessElement(String p_tag, BusinessDocumentManager p_manager, boolean p_top) {
        BusinessElement element = null;
        // With p_top the manager creates the element whatever the tag. Below that it does so only
        // for tags registered as given or lowercased, e.g. "Order" also matches "order".
        if (p_manager != null && (p_top || p_manager.getRegisteredInterface(p_tag) != null
                || p_manager.getRegisteredInterface(p_tag.toLowerCase()) != null))
            element = p_manager.createBusinessElement(p_tag);
        // With no manager, an unregistered tag or a null from the manager, the factory creates the
        // element. It still gets the manager, which may be null.
        if (element == null) {
            element = m_factory.createBusinessElement(p_tag);
            element.setManager(p_manager);
        }
        return element;
    }
}
