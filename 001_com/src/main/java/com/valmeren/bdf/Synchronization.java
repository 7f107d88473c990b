package com.valmeren.bdf;

import com.garrarix.b3impl.connection.BusTimeOutException;
import com.garrarix.owimpl.fw.log.ILogger;
import com.garrarix.owimpl.fw.log.LogEvent;
import com.garrarix.owimpl.fw.log.LoggerFactory;
import com.valmeren.co.BusDoc;
import com.valmeren.co.BusinessElement;
import com.valmeren.co.DataSet;
import com.valmeren.co.Tuple;
import com.valmeren.co.dom.BusinessElementImpl;
import com.valmeren.exception.BusException;
import com.valmeren.services.guid.Guid;
import com.valmeren.services.runtime.Registry;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Sends the pending tuples of its managers in one busdoc (a DataSet) to the backend of the first manager. On success
 * each manager's memory holds the new state: deleted elements are dropped, the others are memorized with their
 * current state as original.
 */
public class Synchronization {

    private static final ILogger s_logger = LoggerFactory.createLogger("com.valmeren.bdf", "Synchronization");

    /**
     * All managers share the backend, factory, transaction scope and content info of the first one
     * added.
     */
    private final Vector m_managers = new Vector();
    private boolean m_unconditional = false;

    public void addManager(BusinessDocumentManager p_manager) {
        m_managers.addElement(p_manager);
    }

    public void setUnconditional(boolean p_unconditional) {
        m_unconditional = p_unconditional;
    }

    /**
     * @exception BusSynchronizationException
     *                the backend refused; its errors are in the exception, the memories are unchanged.
     * @exception BusTimeOutException
     *                timed out waiting for the answer.
     * @exception BusException
     *                no backend, or the answer has another protocol version.
     */
    public void execute() throws BusSynchronizationException, BusTimeOutException, BusException {
        // No managers means nothing to send; this returns before any backend is needed.
        if (m_managers.isEmpty())
            return;
        BusinessDocumentManager first = (BusinessDocumentManager) m_managers.firstElement();
        DataSet dataSet = first.getFactory().createDataSet();
        dataSet.setAttribute("unconditional", String.valueOf(m_unconditional));
        dataSet.setAttribute("transactionScope", String.valueOf(first.getTransactionScope()));
        // pending[i] holds the tuples sent for manager i, so the answers can be applied to the
        // right memory afterwards.
        Vector[] pending = new Vector[m_managers.size()];
        int count = 0;
        for (int i = 0; i < pending.length; i++) {
            pending[i] = new Vector();
            TupleStore memory = ((BusinessDocumentManager) m_managers.elementAt(i)).memory;
            // tuples() is a copy, so removing released tuples while walking it does not disturb
            // the loop.
            Enumeration tuples = memory.tuples().elements();
            while (tuples.hasMoreElements()) {
                Tuple tuple = (Tuple) tuples.nextElement();
                if (TupleStore.isPending(tuple)) {
                    pending[i].addElement(tuple);
                    // A clone goes into the DataSet so the tuple itself stays in the manager's
                    // memory and is not moved into the busdoc.
                    dataSet.addTuple((Tuple) tuple.cloneNode(true));
                    count++;
                } else if (tuple.getOriginal() == null) { // released
                    memory.remove(tuple);
                }
            }
        }
        // Nothing pending: returns without a connection, so an unchanged manager with no backend
        // does not fail.
        if (count == 0)
            return;
        if (first.getConnection() == null)
            throw new BusException("Backend not specified");

        BusDoc doc = first.getFactory().createBusDoc();
        doc.setContentInfo(first.getContentInfo());
        doc.addCO(dataSet);
        Guid correlationId = doc.getHeader().generateNewCorrelationId();
        LogEvent log = LoggerFactory.createLogEvent(correlationId);
        log.storeMessage("Synchronization.execute(), created busdoc with " + count + " tuples");
        BusDoc result;
        // Registered before sending so that parsing the answer, found by the correlation id,
        // creates elements through this manager; the finally block removes it on every exit.
        Registry.registerManager(correlationId, null, null, first);
        try {
            result = first.sendAndWaitForAnswer(doc);
        } catch (BusException e) {
            // The log event is dropped before the exception goes on, so it does not outlive the
            // call.
            LoggerFactory.removeLogEvent(log);
            throw e;
        } finally {
            Registry.unRegisterManager(correlationId, null, null);
        }
        log.storeMessage("Retrieved answer from backend");
        log.storeXml(result);

        // A reply of another protocol version is refused before any warning or error in it is
        // read.
        if (doc.getVersion() != result.getVersion()) {
            log.storeMessage("BusDoc protocol versions are not equal");
            s_logger.errorEvent(log);
            LoggerFactory.removeLogEvent(log);
            throw new BusException("BusDoc protocol versions are not equal. request ver.= " + doc.getVersion()
                    + ", reply ver.= " + result.getVersion());
        }
        Enumeration warnings = result.getWarnings();
        while (warnings.hasMoreElements()) {
            Object warning = warnings.nextElement();
            // Each warning reaches every manager, not only the one whose tuple caused it.
            for (int i = 0; i < m_managers.size(); i++)
                ((BusinessDocumentManager) m_managers.elementAt(i)).addWarning(warning);
        }
        // On errors this throws before the loop below, so the memories stay as they were and the
        // same tuples are pending again next time.
        if (result.hasErrors()) {
            BusSynchronizationException exception = new BusSynchronizationException("Synchronization failed");
            exception.setErrors(ProtocolErrors.collect(result.getErrors()));
            s_logger.errorEvent(log);
            LoggerFactory.removeLogEvent(log);
            throw exception;
        }
        LoggerFactory.removeLogEvent(log);

        for (int i = 0; i < pending.length; i++) {
            TupleStore memory = ((BusinessDocumentManager) m_managers.elementAt(i)).memory;
            for (int j = 0; j < pending[i].size(); j++) {
                Tuple tuple = (Tuple) pending[i].elementAt(j);
                BusinessElement current = tuple.getCurrent();
                // A deleted element: the tuple leaves the memory, and with no original either it
                // is released.
                if (current == null) {
                    memory.remove(tuple);
                    tuple.setOriginal(null);
                } else {
                    if (current instanceof BusinessElementImpl)
                        ((BusinessElementImpl) current).clearChanged();
                    // A clone of the current becomes the original, so the tuple is no longer
                    // pending until the current changes again.
                    tuple.setOriginal((BusinessElement) current.cloneNode(true));
                }
            }
        }
    }
}
