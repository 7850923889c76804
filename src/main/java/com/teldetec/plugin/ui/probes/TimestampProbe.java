/*
 * Offers stateless console probes: four methods always throw a RuntimeException wrapping a checked
 * Exception, four compare wall-clock readings and print the clock's direction, five return new
 * Date objects, three run empty ten-step loops, and four print Hello.
 */
package com.teldetec.plugin.ui.probes;

import java.util.Date;

public class TimestampProbe {
    public void throwWrappedFailure() {
        try {
            // Caught locally and rethrown unchecked, so no throws clause is needed and the Failed
            // exception survives as the cause.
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

    public void verifyClockOrder() {
        // Baseline sample; each following test draws its own new sample rather than reusing one.
        long earliest = System.currentTimeMillis();
        if (System.currentTimeMillis() < earliest) {
            // Only possible when the system clock is adjusted backwards between samples.
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == earliest) {
            // Example: baseline 300 and the equality sample also 300.
            System.out.println("Time stood still!");
        } else {
            // Example: baseline 300, samples 300 then 301 reach this branch.
            System.out.println("Ok, time still moving forward");
        }
    }

    public void raiseWrappedError() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public void inspectClockStability() {
        // Same check as verifyClockOrder, printing exactly one message.
        long earliest = System.currentTimeMillis();
        if (System.currentTimeMillis() < earliest) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == earliest) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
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

    public void rethrowAsRuntime() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public static void printHello(String[] args) {
        // Prints Hello; args may be null since it is ignored.
        System.out.println("Hello");
    }

    public static void sayHello(String[] args) {
        System.out.println("Hello");
    }
    public void checkClockMonotonic() {
        long earliest = System.currentTimeMillis();
        if (System.currentTimeMillis() < earliest) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == earliest) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public Date makeDate() {
        // A new Date holding the current millisecond on every call.
        return new Date();
    }

    public static void greet(String[] args) {
        System.out.println("Hello");
    }
    public void pauseTenSteps() {
        // Ten empty iterations with no lasting effect.
        for (int i = 0; i < 10; ++i) {
        }
    }

    public static void announceHello(String[] args) {
        System.out.println("Hello");
    }
    public Date newDate() {
        return new Date();
    }

    public Date currentDate() {
        return new Date();
    }
    public void countToTen() {
        for (int i = 0; i < 10; ++i) {
        }
    }

    public void idleTenCycles() {
        for (int i = 0; i < 10; ++i) {
        }
    }

    public Date createTimestamp() {
        return new Date();
    }
    public Date newTimestamp() {
        // Same result as the other Date factories: a fresh instance per call.
        return new Date();
    }
}
