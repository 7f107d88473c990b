package com.valmeren.co.dom;

import com.garrarix.b3.dom.Element;
import com.garrarix.b3.dom.ElementImpl;
import com.garrarix.b3.dom.Node;
import com.valmeren.co.Constructor;
import com.valmeren.co.DataSet;
import com.valmeren.co.MetaData;
import com.valmeren.co.Tuple;

class DataSetImpl extends ElementImpl implements DataSet {

    DataSetImpl() {
        super("DataSet");
    }

    public Tuple getFirstTuple() {
        // Skips Request, MetaData and text children. Gives null when the data set holds no tuple.
        for (Node child = getFirstChild(); child != null; child = child.getNextSibling())
            if (child instanceof Tuple)
                return (Tuple) child;
        return null;
    }

    public void addTuple(Tuple p_tuple) {
        appendChild(p_tuple);
    }

    public void removeTuple(Tuple p_tuple) {
        removeChild(p_tuple);
    }

    public Constructor getRequest() {
        // The request is the first Constructor child of Request; plain elements there are passed
        // over. Gives null when either is missing.
        Element request = getChild("Request");
        if (request != null)
            for (Node child = request.getFirstChild(); child != null; child = child.getNextSibling())
                if (child instanceof Constructor)
                    return (Constructor) child;
        return null;
    }

    public MetaData getMetaData() {
        // The cast holds for parsed busdocs, where MetaData under a DataSet becomes MetaDataImpl.
        return (MetaData) getChild("MetaData");
    }
}
