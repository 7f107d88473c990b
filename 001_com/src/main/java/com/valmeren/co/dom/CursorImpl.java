package com.valmeren.co.dom;

import com.garrarix.b3.dom.ElementImpl;
import com.valmeren.co.Cursor;

class CursorImpl extends ElementImpl implements Cursor {

    CursorImpl() {
        super("Cursor");
    }

    public String getId() {
        return getAttribute("id");
    }

    public void setId(String p_id) {
        setAttribute("id", p_id);
    }

    public int getPosition() {
        return number("position");
    }

    public void setPosition(int p_position) {
        setAttribute("position", String.valueOf(p_position));
    }

    public int getNumberOfRows() {
        return number("numberOfRows");
    }

    public void setNumberOfRows(int p_rows) {
        setAttribute("numberOfRows", String.valueOf(p_rows));
    }

    public String getParameterIndex() {
        return getAttribute("parameterIndex");
    }

    public void setParameterIndex(String p_index) {
        setAttribute("parameterIndex", p_index);
    }

    private int number(String p_name) {
        String value = getAttribute(p_name);
        // A missing attribute reads as 0. Spaces are trimmed, so " 25 " gives 25. Other text
        // throws NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value.trim());
    }
}
