/*
 * Stands in for the ERP application server calling BDE server components: what a bus component started on the
 * ERP answers to, and the parameters the ERP passes it.
 */
package com.garrarix.baanvm;

public interface BusComponent {

    /** A call of an ERP program; the component sets the values of the out parameters. Gives null on success. */
    String call(String p_library, String p_function, Parameter[] p_parameters, Parameter p_returnValue) throws Exception;

    /** The ERP closes the component. */
    void onClose();

    /** A parameter of a call: name, type, scope (1 in, 2 out) and value. */
    final class Parameter {

        private final String m_name;
        private final int m_type;
        private final int m_scope;
        private String m_value;

        public Parameter(String p_name, int p_type, int p_scope, String p_value) {
            m_name = p_name;
            m_type = p_type;
            m_scope = p_scope;
            m_value = p_value;
        }

        public String getName() {
            return m_name;
        }

        public int getType() {
            return m_type;
        }

        public int getScope() {
            return m_scope;
        }

        public String getValue() {
            return m_value;
        }

        public void setValue(String p_value) {
            m_value = p_value;
        }

        public String toString() {
            return m_name + "(type " + m_type + ", scope " + m_scope + ")=" + m_value;
        }
    }
}
