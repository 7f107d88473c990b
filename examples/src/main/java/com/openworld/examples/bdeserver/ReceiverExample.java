package com.openworld.examples.bdeserver;

import com.calravio.bdeserver.IReceiver;
import com.calravio.bdeserver.LicenseException;
import com.calravio.bdeserver.impl.ReceiverFactory;

/**
 * Creates a BDE server receiver for a bus component (argument, default "ExampleComponent") with a synchronous and an
 * event listener and starts it. The licence server refuses the licence, so the receiver does not start.
 */
public class ReceiverExample {

    public static void main(String[] args) {
        // The first function answers synchronous calls by wrapping the request: function "Get"
        // with request "x" gives "<GetResponse>x</GetResponse>". The second prints events. The
        // third argument is the bus component name.
        IReceiver receiver = ReceiverFactory.createStringReceiver(
                (library, function, request) -> "<" + function + "Response>" + request + "</" + function + "Response>",
                (request, name) -> System.out.println("Event " + name + ": " + request),
                args.length > 0 ? args[0] : "ExampleComponent");
        try {
            receiver.start();
            System.out.println("Receiver started for " + receiver.getBusComponent());
            // stop is reached only when start succeeds. A LicenseException from start skips
            // straight to the catch.
            receiver.stop();
        } catch (LicenseException e) {
            System.out.println("Receiver for " + receiver.getBusComponent() + " not started: " + e.getMessage());
        }
    }
}
