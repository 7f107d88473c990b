package com.valmeren.co;

import com.garrarix.b3.dom.Element;

/**
 * <code>&lt;MetaData&gt;</code>: requests metadata in a query, holds it (free content) in a DataSet.
 */
public interface MetaData extends Element {
}
