package com.valmeren.co;

import com.garrarix.b3.dom.Element;

/**
 * <code>&lt;Cursor id=".." position=".." numberOfRows=".." parameterIndex=".."/&gt;</code> of a query.
 */
public interface Cursor extends Element {

    /** The id the backend gave while more rows remain, else null. */
    String getId();

    /**
     * The backend's id is kept while more rows remain, so the next set can continue from it.
     */
    void setId(String p_id);

    /** 0 when not set. */
    int getPosition();

    /**
     * 0 is also what getPosition gives when no position was set.
     */
    void setPosition(int p_position);

    int getNumberOfRows();

    void setNumberOfRows(int p_rows);

    String getParameterIndex();

    void setParameterIndex(String p_index);
}
