package com.branerix.reporting.bdb;

import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** In a JVM of its own (one Equinox host per JVM). */
public class NoBseTest
{
    @Rule
    public TemporaryFolder m_dir = new TemporaryFolder();

    @Test
    public void noBseFragmentForThisOsArch() throws Exception
    {
        // With null links no fragment is made, so there is no BSE path to find.
        BdbHost host = new BdbHost( m_dir.getRoot(), null );
        try {
            assertNull( host.getBsePath() );
        }
        finally {
            host.stop();
        }
    }
}
