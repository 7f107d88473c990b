/*
 * Stand-in for the Baan VM / ERP application server (one per backend name, in-process). It answers busdocs sent as
 * XML text, all from what it is sent: business elements are kept in memory in a table per element type;
 * a synchronization DataSet inserts, updates and deletes them; a BaanSQL query answers the stored elements of its
 * layout type page by page; BaanDLL / QueryByDLL calls echo their in element parameters unless a function was
 * registered for the DLL and method. Each handled busdoc puts a message on the VM's log queue.
 */
package com.garrarix.baanvm;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class BaanVM {

    private static final Map<String, BaanVM> s_vms = new HashMap<>();
    private static int s_lastQueue = 0;

    private final String m_backend;
    private final int m_logQueue;
    private final Map<Integer, IQueueListener> m_listeners = new HashMap<>();
    private final Map<String, Function<Element, Element>> m_functions = new HashMap<>();
    private Map<String, List<Element>> m_tables = new HashMap<>();
    private final Document m_store = newDocument();
    private int m_lastCursor = 0;

    private BaanVM(String p_backend, int p_logQueue) {
        m_backend = p_backend;
        m_logQueue = p_logQueue;
    }

    /** The VM serving the backend, started on first use. */
    public static synchronized BaanVM getInstance(String p_backend) {
        BaanVM vm = s_vms.get(p_backend);
        if (vm == null) {
            vm = new BaanVM(p_backend, ++s_lastQueue);
            s_vms.put(p_backend, vm);
        }
        return vm;
    }

    public int getLogQueue() {
        return m_logQueue;
    }

    public void setQueueListener(int p_queue, IQueueListener p_listener) {
        synchronized (m_listeners) {
            m_listeners.put(p_queue, p_listener);
        }
    }

    /** Lets the function answer calls of the DLL method: it gets the call element and gives the reply's element. */
    public void registerFunction(String p_dll, String p_method, Function<Element, Element> p_function) {
        synchronized (m_functions) {
            m_functions.put(p_dll + "." + p_method, p_function);
        }
    }

    /** Answers a control message; the VM knows "ping". */
    public String control(String p_command, String p_args) {
        if (!"ping".equals(p_command))
            throw new IllegalArgumentException("Unknown control command '" + p_command + "'");
        return m_backend + " answers ping";
    }

    /** Handles a busdoc and gives the reply busdoc. */
    public String handle(String p_busDocXml) {
        Element busDoc;
        try {
            busDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(p_busDocXml))).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("Not a busdoc: " + e.getMessage(), e);
        }
        Document reply = newDocument();
        Element replyDoc = (Element) reply.appendChild(reply.createElement("BusDoc"));
        replyDoc.setAttribute("version", busDoc.getAttribute("version"));
        replyDoc.setAttribute("correlationId", busDoc.getAttribute("correlationId"));
        Element dataSet = reply.createElement("DataSet");

        Element co = null;
        for (Element child : children(busDoc, null)) {
            String tag = child.getTagName();
            if (co == null && !tag.equals("ContentInfo") && !tag.equals("Error") && !tag.equals("Warning"))
                co = child;
        }
        String kind = co == null ? "empty" : co.getTagName();
        if (kind.equals("DataSet"))
            synchronize(co, replyDoc, dataSet);
        else if (kind.equals("BaanSQL")) {
            Element layout = child(child(co, "Layout"), "Layout");
            page(co, layout == null ? null : layout.getAttribute("type"), null, dataSet);
        } else if (kind.equals("BaanDLL") || kind.equals("QueryByDLL")) {
            List<Element> rows = call(co, replyDoc);
            if (kind.equals("QueryByDLL"))
                page(co, null, rows, dataSet);
            else
                for (Element row : rows)
                    addTuple(dataSet, row);
        } else
            note(replyDoc, "Error", "PROTOCOL", "Cannot handle a busdoc with communication object '" + kind + "'");
        replyDoc.appendChild(dataSet);

        StringBuilder text = new StringBuilder("Handled " + kind + " busdoc " + busDoc.getAttribute("correlationId")
                + " on " + m_backend + ": " + children(dataSet, "Tuple").size() + " tuple(s)");
        List<Element> errors = children(replyDoc, "Error");
        for (Element error : errors)
            text.append("; error ").append(error.getAttribute("code")).append(": ").append(error.getTextContent());
        IQueueListener listener;
        synchronized (m_listeners) {
            listener = m_listeners.get(m_logQueue);
        }
        if (listener != null)
            listener.onReceive(new Bucket(errors.isEmpty() ? null : "ERROR", text.toString()));
        return write(reply);
    }

    /** Applies all tuples of the DataSet, or none when an update or delete finds no stored original. */
    private synchronized void synchronize(Element p_request, Element p_replyDoc, Element p_reply) {
        boolean unconditional = "true".equals(p_request.getAttribute("unconditional"));
        Map<String, List<Element>> tables = new HashMap<>();
        for (Map.Entry<String, List<Element>> entry : m_tables.entrySet())
            tables.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        List<Element> results = new ArrayList<>();
        boolean failed = false;
        int number = 0;
        for (Element tuple : children(p_request, "Tuple")) {
            number++;
            Element original = child(child(tuple, "Original"), null);
            Element current = child(child(tuple, "Current"), null);
            int index = -1;
            if (original != null) {
                index = indexOf(tables.get(original.getTagName()), original);
                if (index < 0 && !unconditional) {
                    note(p_replyDoc, "Error", "SYNC", "Tuple " + number + ": no stored " + original.getTagName()
                            + " equals the original");
                    failed = true;
                } else if (index >= 0)
                    tables.get(original.getTagName()).remove(index);
            }
            if (current != null) {
                List<Element> table = tables.computeIfAbsent(current.getTagName(), k -> new ArrayList<>());
                if (original == null && indexOf(table, current) >= 0)
                    note(p_replyDoc, "Warning", "DUPLICATE", "Tuple " + number + ": an equal "
                            + current.getTagName() + " was already stored");
                if (original == null || index < 0 || !original.getTagName().equals(current.getTagName()))
                    index = table.size();
                table.add(index, (Element) m_store.importNode(current, true));
            }
            results.add(current);
        }
        if (failed)
            return;
        m_tables = tables;
        for (Element result : results)
            addTuple(p_reply, result);
    }

    /** The answer of a DLL call: the registered function's element, else the echoed in element parameters. */
    private List<Element> call(Element p_call, Element p_replyDoc) {
        String method = p_call.getAttribute("method");
        Function<Element, Element> function;
        synchronized (m_functions) {
            function = m_functions.get(p_call.getAttribute("dll") + "." + method);
        }
        if (function != null)
            try {
                return Collections.singletonList(function.apply(p_call));
            } catch (RuntimeException e) {
                note(p_replyDoc, "Error", "DLL", p_call.getAttribute("dll") + "." + method + " failed: " + e);
                return Collections.emptyList();
            }
        List<Element> in = new ArrayList<>();
        for (Element parameter : children(p_call, "Parameter")) {
            String scope = parameter.getAttribute("scope");
            Element element = child(parameter, null);
            if (element != null && (scope.equals("in") || scope.equals("inout")))
                in.add(element);
        }
        if (!p_call.getAttribute("returnElement").isEmpty())
            return in;
        Document doc = p_call.getOwnerDocument();
        Element result = doc.createElement(method);
        Element response = (Element) result.appendChild(doc.createElement(method + "Response"));
        for (Element element : in) {
            NamedNodeMap attributes = element.getAttributes(); // the echoed children keep the namespaces in scope
            for (int i = 0; i < attributes.getLength(); i++)
                if (attributes.item(i).getNodeName().startsWith("xmlns"))
                    response.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
            for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
                response.appendChild(node.cloneNode(true));
        }
        result.appendChild(doc.createElement("Result"));
        return Collections.singletonList(result);
    }

    /**
     * Answers a page of the rows (the stored elements of the type when given) from the query's cursor, with a copy of
     * the query whose cursor moved on and has an id while more rows remain.
     */
    private synchronized void page(Element p_query, String p_type, List<Element> p_rows, Element p_reply) {
        List<Element> rows = p_rows;
        if (rows == null)
            rows = m_tables.containsKey(p_type) ? m_tables.get(p_type) : Collections.<Element>emptyList();
        Element cursor = child(p_query, "Cursor");
        int position = cursor == null ? 0 : number(cursor.getAttribute("position"), 0);
        int count = cursor == null ? rows.size() : number(cursor.getAttribute("numberOfRows"), rows.size());
        int end = Math.max(position, Math.min(rows.size(), position + count));

        Document doc = p_reply.getOwnerDocument();
        Element request = (Element) p_reply.appendChild(doc.createElement("Request"));
        Element query = (Element) request.appendChild(doc.importNode(p_query, true));
        Element replyCursor = child(query, "Cursor");
        if (replyCursor != null) {
            replyCursor.setAttribute("position", String.valueOf(end));
            if (end >= rows.size())
                replyCursor.removeAttribute("id");
            else if (replyCursor.getAttribute("id").isEmpty())
                replyCursor.setAttribute("id", m_backend + "-cursor-" + ++m_lastCursor);
        }
        if (child(p_query, "MetaData") != null) {
            Element metaData = (Element) p_reply.appendChild(doc.createElement("MetaData"));
            Element layout = child(p_query, "Layout");
            if (layout != null)
                metaData.appendChild(doc.importNode(layout, true));
        }
        for (int i = position; i < end; i++)
            addTuple(p_reply, rows.get(i));
    }

    private static void addTuple(Element p_dataSet, Element p_original) {
        Document doc = p_dataSet.getOwnerDocument();
        Element tuple = (Element) p_dataSet.appendChild(doc.createElement("Tuple"));
        if (p_original != null)
            tuple.appendChild(doc.createElement("Original")).appendChild(doc.importNode(p_original, true));
    }

    private static void note(Element p_replyDoc, String p_tag, String p_code, String p_text) {
        Element note = (Element) p_replyDoc.appendChild(p_replyDoc.getOwnerDocument().createElement(p_tag));
        note.setAttribute("code", p_code);
        note.setTextContent(p_text);
    }

    private static int indexOf(List<Element> p_table, Element p_element) {
        if (p_table != null)
            for (int i = 0; i < p_table.size(); i++)
                if (equal(p_table.get(i), p_element))
                    return i;
        return -1;
    }

    /** Same tag and, field by field, the same trimmed text. */
    private static boolean equal(Element p_a, Element p_b) {
        if (!p_a.getTagName().equals(p_b.getTagName()))
            return false;
        List<Element> a = children(p_a, null);
        List<Element> b = children(p_b, null);
        if (a.isEmpty() && b.isEmpty())
            return p_a.getTextContent().trim().equals(p_b.getTextContent().trim());
        if (a.size() != b.size())
            return false;
        for (int i = 0; i < a.size(); i++)
            if (!equal(a.get(i), b.get(i)))
                return false;
        return true;
    }

    /** The child elements with the tag (all when null). */
    private static List<Element> children(Element p_parent, String p_tag) {
        List<Element> result = new ArrayList<>();
        for (Node node = p_parent.getFirstChild(); node != null; node = node.getNextSibling())
            if (node instanceof Element && (p_tag == null || p_tag.equals(((Element) node).getTagName())))
                result.add((Element) node);
        return result;
    }

    private static Element child(Element p_parent, String p_tag) {
        if (p_parent == null)
            return null;
        List<Element> children = children(p_parent, p_tag);
        return children.isEmpty() ? null : children.get(0);
    }

    private static int number(String p_text, int p_default) {
        return p_text.isEmpty() ? p_default : Integer.parseInt(p_text.trim());
    }

    private static Document newDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String write(Document p_doc) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(p_doc), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
