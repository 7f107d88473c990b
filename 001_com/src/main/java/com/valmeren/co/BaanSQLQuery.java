package com.valmeren.co;

import com.valmeren.exception.BusException;

/**
 * <code>&lt;BaanSQL id=".."&gt;</code>: query text, parameters, layout, cursor.
 */
public interface BaanSQLQuery extends Query {

    /**
     * The text lives in a QueryText child that stays before the parameters; setting it again
     * replaces the text.
     */
    void setQueryText(String p_text);

    /**
     * Null until a text is set.
     */
    String getQueryText();

    /** Adds <code>&lt;Parameter type dcdType relatedColumn&gt;value&lt;/Parameter&gt;</code>. */
    void addParameter(String p_typeName, String p_value, String p_dcdType, String p_relatedColumn);

    /** Substitutes $1, $2, ... in the query text by the values of the 1st, 2nd, ... parameter. */
    void processClientSideParameters() throws BusException;

    /** Moves the parameters added so far into a <code>&lt;ParameterSet&gt;</code>. */
    void addParameterSetToList();

    /** Creates the root layout. */
    Layout createLayout();

    /** Appends a separate (sub) query. */
    void appendConstructor(BaanSQLQuery p_constructor);
}
