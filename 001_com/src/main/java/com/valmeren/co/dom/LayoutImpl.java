package com.valmeren.co.dom;

import com.garrarix.b3.dom.ElementImpl;
import com.valmeren.co.Layout;

class LayoutImpl extends ElementImpl implements Layout {

    LayoutImpl(String p_type) {
        super("Layout");
        // The parser passes null here, and the source's type attribute is copied in afterwards.
        setAttribute("type", p_type);
    }

    public Layout createLayout(String p_type) {
        return (Layout) appendChild(new LayoutImpl(p_type));
    }

    public Layout getParentLayout() {
        // Gives null for the top layout.
        return getParentNode() instanceof Layout ? (Layout) getParentNode() : null;
    }

    public void setReference(boolean p_reference) {
        // false passes null instead of "false", so only "true" is ever written.
        setAttribute("reference", p_reference ? "true" : null);
    }

    public void setAlias(boolean p_alias) {
        setAttribute("alias", p_alias ? "true" : null);
    }

    public void setConstructor(String p_constructor) {
        setAttribute("constructor", p_constructor);
    }
}
