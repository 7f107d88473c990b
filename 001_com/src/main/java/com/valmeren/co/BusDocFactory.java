package com.valmeren.co;

/**
 * Creates busdocs and their parts.
 */
public interface BusDocFactory {

    /** A busdoc of the current version with a new correlation id. */
    BusDoc createBusDoc();

    Tuple createTuple();

    /**
     * Synchronization sends all its pending tuples in one DataSet made here.
     */
    DataSet createDataSet();

    /** A constructor of the language "BaanSQL" ({@link BaanSQLQuery}), "BaanDLL" ({@link BaanDLLCall}) or
     * "QueryByDLL" ({@link QueryByDLL}); null for another language. */
    Constructor createConstructor(String p_language);

    /**
     * A plain business element whose tag is its type.
     */
    BusinessElement createBusinessElement(String p_tagName);
}
