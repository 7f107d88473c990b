package com.valmeren.co;

/**
 * A request for data: a BaanSQL query, a BaanDLL call or a QueryByDLL.
 */
public interface Constructor extends CommunicationObject {

    /** "BaanSQL", "BaanDLL" or "QueryByDLL". */
    String getLanguage();

    /**
     * The id a layout refers to as constructor="#id".
     */
    void setId(String p_id);
}
