package com.valmeren.co.dom;

import com.valmeren.co.BusDoc;
import com.valmeren.co.BusDocFactory;
import com.valmeren.co.BusinessElement;
import com.valmeren.co.Constructor;
import com.valmeren.co.DataSet;
import com.valmeren.co.Tuple;
import com.valmeren.exception.BusException;
import com.valmeren.services.guid.Guid;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Creates the busdoc parts of this package, and reads busdocs from XML text.
 */
public class BusDocFactoryImpl implements BusDocFactory {

    public BusDoc createBusDoc() {
        return new BusDocImpl();
    }

    public Tuple createTuple() {
        return new TupleImpl();
    }

    public DataSet createDataSet() {
        return new DataSetImpl();
    }

    public Constructor createConstructor(String p_language) {
        if ("BaanSQL".equals(p_language))
            return new BaanSQLQueryImpl();
        if ("BaanDLL".equals(p_language))
            return new BaanDLLCallImpl();
        if ("QueryByDLL".equals(p_language))
            return new QueryByDLLImpl();
        // An unknown language gives null, not an exception.
        return null;
    }

    public BusinessElement createBusinessElement(String p_tagName) {
        return new BusinessElementImpl(p_tagName);
    }

    /**
     * Reads a busdoc. Its business elements are created by the manager registered for the busdoc's correlation id,
     * else for the element's tag, else by this factory.
     *
     * @exception BusException
     *                the text is no busdoc.
     */
    public BusDoc parseBusDoc(String p_xml) throws BusException {
        org.w3c.dom.Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace-aware, so getTagName gives the qualified name and a prefixed root such as
            // x:BusDoc fails the check below.
            factory.setNamespaceAware(true);
            // A busdoc holding a DOCTYPE is refused; a parser without this feature fails here too,
            // reported as a BusException.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(p_xml))).getDocumentElement();
        } catch (Exception e) {
            throw new BusException("Cannot read busdoc: " + e.getMessage(), e);
        }
        if (!root.getTagName().equals("BusDoc"))
            throw new BusException("Not a busdoc: <" + root.getTagName() + ">");
        // W3C getAttribute gives an empty string when the attribute is missing; that becomes a
        // null id, so no manager is looked up by correlation id.
        String id = root.getAttribute("correlationId");
        return (BusDoc) new BusDocParser(this, id.length() == 0 ? null : new Guid(id)).w3cElementToOwElement(root);
    }
}
