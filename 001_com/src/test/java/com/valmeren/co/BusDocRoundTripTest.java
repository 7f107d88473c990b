package com.valmeren.co;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.garrarix.b3.dom.ElementImpl;
import com.valmeren.co.dom.BusDocFactoryImpl;
import com.valmeren.co.dom.ContentInfoCoImpl;
import com.valmeren.exception.BusException;
import com.valmeren.xml.util.DOMWriter;

import org.junit.Test;

public class BusDocRoundTripTest {

    @Test
    public void writtenBusDocParsesBackIntoTheSameModel() throws Exception {
        BusDocFactoryImpl factory = new BusDocFactoryImpl();
        BusDoc doc = factory.createBusDoc();
        doc.setContentInfo(new ContentInfoCoImpl("lic"));
        BaanDLLCall call = (BaanDLLCall) factory.createConstructor("BaanDLL");
        call.setDLL("otccom");
        call.setMethod("List", null, "data");
        ElementImpl request = new ElementImpl("p:ListRequest");
        request.setNamespaceURI("urn:x");
        // The &, quotes and <> in the attribute and the text check that escaping survives writing
        // and parsing.
        request.setAttribute("a", "1 & \"2\"");
        BusinessElement field = factory.createBusinessElement("item");
        field.setText("A<1>");
        request.appendChild(field);
        call.addParameterOWDOMElement(request, "in", null, "elements", null);
        call.addParameter("qty", "in", "long", null, "10", "5");
        doc.addCO(call);
        BaanSQLQuery query = (BaanSQLQuery) factory.createConstructor("BaanSQL");
        query.setQueryText("select * where a = $1");
        query.addParameter("t", "x", "string", null);
        // This substitutes $1 with the quoted value, giving the text asserted further down: select
        // * where a = "x".
        query.processClientSideParameters();
        query.createLayout().createLayout("tiitm001").setReference(true);
        query.createCursor().setNumberOfRows(2);
        DataSet dataSet = factory.createDataSet();
        Tuple tuple = factory.createTuple();
        tuple.setCurrent(factory.createBusinessElement("tiitm001"));
        // A deep clone, so the original is a node apart from the field already appended to the
        // request.
        tuple.setOriginal((BusinessElement) field.cloneNode(true));
        dataSet.addTuple(tuple);
        doc.addCO(dataSet);
        doc.addCO(query);

        String xml = new DOMWriter(doc).toString();
        BusDoc parsed = factory.parseBusDoc(xml);
        // Writing the parsed document must give exactly the same XML text as the first write.
        assertEquals(xml, new DOMWriter(parsed).toString());
        assertEquals("select * where a = \"x\"", query.getQueryText());
        assertTrue(parsed.getFirstCO() instanceof BaanDLLCall);
        // COs keep the order they were added in: call, data set, then query.
        DataSet parsedSet = (DataSet) parsed.getFirstCO().getNextSibling();
        assertEquals("A<1>", parsedSet.getFirstTuple().getOriginal().getText());
        assertEquals(2, ((Query) parsedSet.getNextSibling()).getCursor().getNumberOfRows());
        // A document with a DOCTYPE must be refused with BusException.
        assertThrows(BusException.class, () -> factory.parseBusDoc("<!DOCTYPE BusDoc><BusDoc/>"));
    }
}
