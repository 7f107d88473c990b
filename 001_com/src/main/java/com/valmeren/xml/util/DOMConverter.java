package com.valmeren.xml.util;

import com.garrarix.b3.dom.Element;
import com.garrarix.b3.dom.ElementImpl;
import com.garrarix.b3.dom.Node;
import com.garrarix.b3.dom.TextImpl;
import com.valmeren.co.BusDocFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;

/**
 * Converts W3C DOM elements into OW DOM elements and back; tags, namespaces, attributes and texts are kept, texts
 * of only whitespace are left out.
 */
public class DOMConverter {

    /**
     * The DOM requires this namespace for xmlns and xmlns:* attributes set with setAttributeNS.
     */
    private static final String XMLNS_URI = "http://www.w3.org/2000/xmlns/";

    private final BusDocFactory m_factory;

    /**
     * @param p_factory
     *            when given, the OW elements are business elements of this factory, else plain elements.
     */
    public DOMConverter(BusDocFactory p_factory) {
        m_factory = p_factory;
    }

    public Element w3cElementToOwElement(org.w3c.dom.Element p_element) {
        Element element = convert(p_element, null);
        // the prefixes declared above p_element stay declared on its copy (e.g. for xsi:type attributes)
        for (org.w3c.dom.Node node = p_element.getParentNode(); node instanceof org.w3c.dom.Element; node = node.getParentNode()) {
            NamedNodeMap attributes = node.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                String name = attributes.item(i).getNodeName();
                // Ancestors are walked nearest first, so a prefix already on the copy or declared
                // by a nearer ancestor is kept. Only prefixed declarations are copied, never a
                // plain xmlns.
                if (name.startsWith("xmlns:") && element.getAttribute(name) == null)
                    element.setAttribute(name, attributes.item(i).getNodeValue());
            }
        }
        return element;
    }

    /**
     * Gives a copy of p_element as element of p_parent's document (not appended to p_parent).
     */
    public org.w3c.dom.Element owElementToW3cElement(Element p_element, org.w3c.dom.Element p_parent) {
        // p_parent only supplies the document and the namespace context for attribute prefixes.
        return convert(p_element, p_parent.getOwnerDocument(), p_parent);
    }

    /** Creates the OW element for p_source, which will become a child of p_parent (null for the root). */
    protected Element createElement(org.w3c.dom.Element p_source, Element p_parent) {
        return m_factory != null ? m_factory.createBusinessElement(p_source.getTagName())
                : new ElementImpl(p_source.getTagName());
    }

    private Element convert(org.w3c.dom.Element p_source, Element p_parent) {
        Element element = createElement(p_source, p_parent);
        // Element implementations other than ElementImpl keep no namespace.
        if (element instanceof ElementImpl)
            ((ElementImpl) element).setNamespaceURI(p_source.getNamespaceURI());
        NamedNodeMap attributes = p_source.getAttributes();
        // Attributes, namespace declarations included, are copied after createElement, so they
        // replace any attribute the created element set.
        for (int i = 0; i < attributes.getLength(); i++)
            element.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        // The element is appended before its children are converted, so createElement overrides
        // can look at the parent's ancestors.
        if (p_parent != null)
            p_parent.appendChild(element);
        for (org.w3c.dom.Node child = p_source.getFirstChild(); child != null; child = child.getNextSibling()) {
            // CDATA becomes plain text, each text node stays separate, and comments and processing
            // instructions are dropped.
            if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
                convert((org.w3c.dom.Element) child, element);
            else if ((child.getNodeType() == org.w3c.dom.Node.TEXT_NODE
                    || child.getNodeType() == org.w3c.dom.Node.CDATA_SECTION_NODE)
                    && child.getNodeValue().trim().length() != 0)
                element.appendChild(new TextImpl(child.getNodeValue()));
        }
        return element;
    }

    private org.w3c.dom.Element convert(Element p_element, Document p_document, org.w3c.dom.Element p_context) {
        String tag = p_element.getTagName();
        String namespace = p_element.getNamespaceURI();
        // createElementNS with a prefixed name and a null namespace throws NAMESPACE_ERR, so such
        // a tag is created without a namespace.
        org.w3c.dom.Element result = namespace == null && tag.indexOf(':') >= 0 ? p_document.createElement(tag)
                : p_document.createElementNS(namespace, tag);
        String[] names = p_element.getAttributeNames();
        for (int i = 0; i < names.length; i++) {
            String value = p_element.getAttribute(names[i]);
            int colon = names[i].indexOf(':');
            // Declarations go into XMLNS_URI and a prefixed attribute is resolved by namespaceOf.
            // A leading colon counts as no prefix, and an unresolved name is set without a
            // namespace.
            String uri = names[i].equals("xmlns") || names[i].startsWith("xmlns:") ? XMLNS_URI
                    : colon > 0 ? namespaceOf(names[i].substring(0, colon), p_element, p_context) : null;
            if (uri != null)
                result.setAttributeNS(uri, names[i], value);
            else
                result.setAttribute(names[i], value);
        }
        // Only elements and text are written back; other node types are dropped.
        for (Node child = p_element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element)
                result.appendChild(convert((Element) child, p_document, p_context));
            else if (child.getNodeType() == Node.TEXT_NODE)
                result.appendChild(p_document.createTextNode(child.getNodeValue()));
        }
        return result;
    }

    /** The namespace of an attribute prefix: declared on the OW element or its ancestors, else in the W3C context. */
    private static String namespaceOf(String p_prefix, Element p_element, org.w3c.dom.Element p_context) {
        // Looks nearest first for an xmlns:prefix declaration, or for the element's own tag using
        // the prefix with a namespace. For xsi:type the prefix is xsi.
        for (Node node = p_element; node instanceof Element; node = node.getParentNode()) {
            Element element = (Element) node;
            if (element.getAttribute("xmlns:" + p_prefix) != null)
                return element.getAttribute("xmlns:" + p_prefix);
            if (element.getNamespaceURI() != null && element.getTagName().startsWith(p_prefix + ":"))
                return element.getNamespaceURI();
        }
        // This lookup may give null, and then the attribute is set without a namespace.
        return p_context.lookupNamespaceURI(p_prefix);
    }
}
