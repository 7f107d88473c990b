package com.valmeren.xml.util;

import com.garrarix.b3.dom.Element;
import com.garrarix.b3.dom.Node;

import java.util.HashMap;

/**
 * Writes an OW DOM node (a busdoc, a communication object, any element) as XML text, without XML declaration.
 * Namespace declarations are added where an element's namespace is not declared by the written ancestors.
 */
public class DOMWriter {

    private final Node m_node;

    public DOMWriter(Node p_node) {
        m_node = p_node;
    }

    public String toString() {
        StringBuffer out = new StringBuffer();
        write(m_node, new HashMap(), out);
        return out.toString();
    }

    /**
     * p_scope maps each prefix ("" for the default) to the namespace declared by written
     * ancestors. It is copied before any change, so siblings never see a child's declarations.
     */
    private static void write(Node p_node, HashMap p_scope, StringBuffer p_out) {
        if (p_node.getNodeType() == Node.TEXT_NODE) {
            escape(p_node.getNodeValue(), false, p_out);
            return;
        }
        // Comments and other node kinds are skipped.
        if (!(p_node instanceof Element))
            return;
        Element element = (Element) p_node;
        String tag = element.getTagName();
        HashMap scope = p_scope;
        p_out.append('<').append(tag);
        String[] names = element.getAttributeNames();
        for (int i = 0; i < names.length; i++) {
            String value = element.getAttribute(names[i]);
            if (names[i].equals("xmlns") || names[i].startsWith("xmlns:")) {
                scope = scope == p_scope ? new HashMap(p_scope) : scope;
                // Exactly "xmlns" (length 5) is the default namespace; otherwise the key is the
                // text after "xmlns:".
                scope.put(names[i].length() == 5 ? "" : names[i].substring(6), value);
            }
            attribute(names[i], value, p_out);
        }
        String namespace = element.getNamespaceURI();
        int colon = tag.indexOf(':');
        String prefix = colon < 0 ? "" : tag.substring(0, colon);
        String inScope = (String) scope.get(prefix);
        // With a namespace, it is declared unless the prefix is already bound to it. Without one,
        // only a non-empty default is undeclared, e.g. <b/> inside <a xmlns="u"> is written <b
        // xmlns=""/>.
        boolean declare = namespace == null ? prefix.length() == 0 && inScope != null && inScope.length() != 0
                : !namespace.equals(inScope);
        if (declare) {
            scope = scope == p_scope ? new HashMap(p_scope) : scope;
            scope.put(prefix, namespace == null ? "" : namespace);
            // Written after the element's own attributes.
            attribute(prefix.length() == 0 ? "xmlns" : "xmlns:" + prefix, namespace == null ? "" : namespace, p_out);
        }
        // Elements without children are written self-closed.
        if (!element.hasChildNodes()) {
            p_out.append("/>");
            return;
        }
        p_out.append('>');
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
            write(child, scope, p_out);
        p_out.append("</").append(tag).append('>');
    }

    private static void attribute(String p_name, String p_value, StringBuffer p_out) {
        p_out.append(' ').append(p_name).append("=\"");
        escape(p_value, true, p_out);
        p_out.append('"');
    }

    private static void escape(String p_text, boolean p_attribute, StringBuffer p_out) {
        for (int i = 0; i < p_text.length(); i++) {
            char c = p_text.charAt(i);
            switch (c) {
            case '&':
                p_out.append("&amp;");
                break;
            case '<':
                p_out.append("&lt;");
                break;
            case '>':
                p_out.append("&gt;");
                break;
            // \r is always written as a reference, because a parser turns a literal one into \n.
            case '\r':
                p_out.append("&#13;");
                break;
            // In attribute values, quote, newline and tab are escaped. Values use double quotes,
            // and a parser turns literal newlines and tabs into spaces. Single quotes stay as they
            // are.
            case '"':
                p_out.append(p_attribute ? "&quot;" : "\"");
                break;
            case '\n':
                p_out.append(p_attribute ? "&#10;" : "\n");
                break;
            case '\t':
                p_out.append(p_attribute ? "&#9;" : "\t");
                break;
            default:
                p_out.append(c);
            }
        }
    }
}
