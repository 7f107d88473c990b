package com.garrarix.b3impl.connection;

import static org.junit.Assert.fail;

import org.junit.Test;

import com.garrarix.baanvm.BaanVM;
import com.valmeren.bdf.BusinessDocumentManager;
import com.valmeren.co.BaanDLLCall;
import com.valmeren.services.directory.DirectoryException;

public class ConnectionTest {

    @Test(expected = DirectoryException.class)
    public void unknownBackendIsRefused() throws Exception {
        new BusinessDocumentManager().initialize("nosuchbackend");
    }

    @Test
    public void noAnswerInTimeIsATimeOut() throws Exception {
        // The handler sleeps 5000 ms, far past the 100 ms time-out set below, so retrieveData has
        // to give up first.
        BaanVM.getInstance("erpdemo").registerFunction("tctest", "slow", call -> {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                // the connection stopped waiting
            }
            return call;
        });
        BusinessDocumentManager manager = new BusinessDocumentManager();
        manager.initialize("erpdemo");
        manager.setTimeOut(100);
        BaanDLLCall call = (BaanDLLCall) manager.getFactory().createConstructor("BaanDLL");
        call.setDLL("tctest");
        call.setMethod("slow", null, null, null);
        try {
            manager.retrieveData(call);
            fail("no time-out");
        } catch (BusTimeOutException e) {
            // expected
        } finally {
            // Closed in finally, so the manager is released whether or not the time-out came.
            manager.close();
        }
    }
}
