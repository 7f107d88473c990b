package com.valmeren.baanC;

import com.garrarix.baanvm.IBucket;
import com.garrarix.baanvm.IQueueListener;
import com.garrarix.owimpl.fw.log.ILogger;
import com.garrarix.owimpl.fw.log.LoggerFactory;

/**
 * Listener that writes the messages received on a queue to the log.
 */
public class LogListener implements IQueueListener
{
    /** The logger of this class. */
    private static final ILogger s_logger = LoggerFactory.createLogger("com.valmeren.baanC", "LogListener");

    /** The prefix for the log messages. */
    private static final String LOG_PREFIX = "BaanERP: ";

    /** The id of the queue that the listener is installed on */
    private int m_toJVMQ;

    public LogListener(int logQueue)
    {
        m_toJVMQ = logQueue;

        // Logged once per listener, recording which queue it was attached to.
        s_logger.message(LOG_PREFIX + "Installed LogListener on queue '" + logQueue + "'");
    }

    /**
     * {@inheritDoc}
     */
    public void onReceive(IBucket bucket)
    {
        String messageText = bucket.toString();

        // Any header, whatever its content, raises the entry to error level. A bucket without one
        // is logged as a plain message, with the same prefix.
        if (bucket.getHeader() == null)
        {
            s_logger.message(LOG_PREFIX + messageText);     // No header, issue regular message logging
        }
        else
        {
            s_logger.errorMessage(LOG_PREFIX + messageText);    // With header, issue error logging
        }
    }
}
