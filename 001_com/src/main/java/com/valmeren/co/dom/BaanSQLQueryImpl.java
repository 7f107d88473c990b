package com.valmeren.co.dom;

import com.garrarix.b3.dom.Element;
import com.garrarix.b3.dom.ElementImpl;
import com.garrarix.b3.dom.Node;
import com.valmeren.co.BaanSQLQuery;
import com.valmeren.co.Layout;
import com.valmeren.exception.BusException;

import java.util.Vector;

class BaanSQLQueryImpl extends ConstructorImpl implements BaanSQLQuery {

    BaanSQLQueryImpl() {
        super("BaanSQL");
    }

    public void setQueryText(String p_text) {
        Element queryText = getChild("QueryText");
        if (queryText == null)
            queryText = (Element) insertBefore(new ElementImpl("QueryText"), getFirstChild());
        queryText.setText(p_text);
    }

    public String getQueryText() {
        Element queryText = getChild("QueryText");
        return queryText == null ? null : queryText.getText();
    }

    public void addParameter(String p_typeName, String p_value, String p_dcdType, String p_relatedColumn) {
        Element parameter = new ElementImpl("Parameter");
        parameter.setAttribute("type", p_typeName);
        parameter.setAttribute("dcdType", p_dcdType);
        parameter.setAttribute("relatedColumn", p_relatedColumn);
        parameter.setText(p_value);
        appendChild(parameter);
    }

    /**
     * Only direct Parameter children count, so this must run before addParameterSetToList moves
     * them into a set.
     */
    public void processClientSideParameters() throws BusException {
        Vector parameters = parameters();
        String text = getQueryText();
        StringBuffer result = new StringBuffer();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i++);
            int end = i;
            // All digits after a '$' are read as one number: with two parameters "$12" is
            // parameter 12 and fails, not $1 followed by "2".
            while (c == '$' && end < text.length() && Character.isDigit(text.charAt(end)))
                end++;
            // A character other than '$', or a '$' with no digit after it, is copied as it is.
            if (end == i) {
                result.append(c);
                continue;
            }
            int index = Integer.parseInt(text.substring(i, end));
            // Numbers start at 1: "$0", or a number above the parameter count, throws.
            if (index < 1 || index > parameters.size())
                throw new BusException("Query parameter $" + index + " is not given (" + parameters.size()
                        + " parameters)");
            Element parameter = (Element) parameters.elementAt(index - 1);
            // A string value is quoted and its quotes are doubled: the value a"b becomes "a""b";
            // other types go in bare.
            if ("string".equals(parameter.getAttribute("dcdType")))
                result.append('"').append(parameter.getText().replace("\"", "\"\"")).append('"');
            else
                result.append(parameter.getText());
            // Goes on after the digits, so inserted values are never scanned for "$" again.
            i = end;
        }
        setQueryText(result.toString());
    }

    public void addParameterSetToList() {
        Element set = new ElementImpl("ParameterSet");
        Vector parameters = parameters();
        for (int i = 0; i < parameters.size(); i++)
            set.appendChild((Node) parameters.elementAt(i));
        appendChild(set);
    }

    public Layout createLayout() {
        // The root layout has no parent layout.
        return (Layout) appendChild(new LayoutImpl(null));
    }

    public void appendConstructor(BaanSQLQuery p_constructor) {
        appendChild(p_constructor);
    }

    /** The parameters directly in this query. */
    private Vector parameters() {
        // Only direct children, so parameters already moved into a ParameterSet are not found.
        Vector result = new Vector();
        for (Node child = getFirstChild(); child != null; child = child.getNextSibling())
            if ("Parameter".equals(child.getNodeName()))
                result.addElement(child);
        return result;
    }
}
