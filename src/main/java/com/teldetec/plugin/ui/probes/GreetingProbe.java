/*
 * Provides unrelated console probes sharing no fields: wall-clock direction checks that print one
 * of three messages, methods that always fail with a RuntimeException wrapping a checked
 * Exception, factories for new Date objects, empty ten-step loops, and five static methods that
 * each print Hello.
 */
package com.teldetec.plugin.ui.probes;

import java.util.Date;

public class GreetingProbe {
    public void throwWrappedFailure() {
        try {
            // Thrown and caught in place, so the only way out is the RuntimeException, whose cause
            // is the Exception with message Failed.
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public void wrapFailure() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public void checkClockMonotonic() {
        // Up to three clock readings are taken: this baseline, one for the < test, and one more
        // for the == test only if the first test failed.
        long earliest = System.currentTimeMillis();
        if (System.currentTimeMillis() < earliest) {
            // Fires only if system time is set back between readings.
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == earliest) {
            System.out.println("Time stood still!");
        } else {
            // Example: baseline 20, later readings 21 and 21 skip both tests and land here.
            System.out.println("Ok, time still moving forward");
        }
    }

    public void inspectClockStability() {
        long earliest = System.currentTimeMillis();
        if (System.currentTimeMillis() < earliest) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == earliest) {
            // Equal values, e.g. 20 and 20, mean the readings fell in the same millisecond tick.
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void verifyClockOrder() {
        // Same branch order as checkClockMonotonic, so exactly one message prints.
        long earliest = System.currentTimeMillis();
        if (System.currentTimeMillis() < earliest) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == earliest) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public Date createTimestamp() {
        // Each call builds a new Date at the current millisecond.
        return new Date();
    }

    public void raiseWrappedError() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public void probeClockDirection() {
        long earliest = System.currentTimeMillis();
        if (System.currentTimeMillis() < earliest) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == earliest) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public Date createDate() {
        return new Date();
    }
    public void rethrowAsRuntime() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public void examineClockProgress() {
        long earliest = System.currentTimeMillis();
        if (System.currentTimeMillis() < earliest) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == earliest) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void pauseTenSteps() {
        // Ten passes over an empty body; nothing is changed.
        for (int i = 0; i < 10; ++i) {
        }
    }
    public void iterateTenTimes() {
        for (int i = 0; i < 10; ++i) {
        }
    }

    public void spinTenTimes() {
        for (int i = 0; i < 10; ++i) {
        }
    }
    public Date newTimestamp() {
        return new Date();
    }
    public static void sayHello(String[] args) {
        // Prints Hello whatever the array holds, including null.
        System.out.println("Hello");
    }
    public static void showHello(String[] args) {
        System.out.println("Hello");
    }
    public static void broadcastHello(String[] args) {
        System.out.println("Hello");
    }

    public static void announceHello(String[] args) {
        System.out.println("Hello");
    }

    /**
     * Same output as the other Hello printers in this class.
     */
    public static void greet(String[] args) {
        System.out.println("Hello");
    }
}
