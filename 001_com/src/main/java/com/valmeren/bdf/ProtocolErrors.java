package com.valmeren.bdf;

import com.valmeren.co.BusDoc;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Turns the errors of an answer busdoc into an exception.
 */
public class ProtocolErrors {

    /**
     * @exception BusApplicationException
     *                the answer holds errors; they are in the exception.
     */
    public static void seekAndThrowManagerExceptions(BusDoc p_answer) throws BusApplicationException {
        // An answer without Error children returns quietly.
        if (!p_answer.hasErrors())
            return;
        BusApplicationException exception = new BusApplicationException("The backend answered with errors");
        exception.setErrors(collect(p_answer.getErrors()));
        throw exception;
    }

    /**
     * Copies the enumeration into a Vector, which uses it up; the copy stays readable after the
     * answer changes.
     */
    static Vector collect(Enumeration p_elements) {
        Vector result = new Vector();
        while (p_elements.hasMoreElements())
            result.addElement(p_elements.nextElement());
        return result;
    }
}
