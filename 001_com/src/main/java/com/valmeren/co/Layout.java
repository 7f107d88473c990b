package com.valmeren.co;

import com.garrarix.b3.dom.Element;

/**
 * <code>&lt;Layout type=".." reference="true" alias="true" constructor="#id"&gt;</code> of a BaanSQL query.
 */
public interface Layout extends Element {

    /** Appends a sub layout of the given element type. */
    Layout createLayout(String p_type);

    /** The enclosing layout, or null. */
    Layout getParentLayout();

    void setReference(boolean p_reference);

    void setAlias(boolean p_alias);

    /**
     * Given as "#" followed by an id set with Constructor.setId.
     */
    void setConstructor(String p_constructor);
}
