/*
 * Holds standalone console probes with no shared state: several methods read the wall clock more
 * than once and print which way it moved, others wrap a checked exception in a RuntimeException,
 * return a fresh Date, run an empty ten-step loop or print a greeting. No method calls another, so
 * they may be invoked in any order.
 */
package com.teldetec.plugin.ui.probes;

import java.util.Date;

public class ClockDiagnostics {
    public void verifyClockOrder() {
        // The first reading is the baseline; each later comparison takes its own new reading, so
        // the < test and the == test compare against two different samples.
        long earliest = System.currentTimeMillis();
        if (System.currentTimeMillis() < earliest) {
            // Reachable when the wall clock is set back between readings, since currentTimeMillis
            // follows system time.
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == earliest) {
            // Printed when the second fresh reading equals the baseline, e.g. both read 1000.
            System.out.println("Time stood still!");
        } else {
            // Reached only when neither earlier test held, e.g. baseline 1000, first new reading
            // 1001, second new reading 1001.
            System.out.println("Ok, time still moving forward");
        }
    }
    public void rethrowAsRuntime() {
        try {
            // The checked exception is thrown and caught locally, so every call ends by throwing a
            // RuntimeException whose cause carries the message Failed; callers need no throws
            // clause.
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public void checkClockSkew() {
        long earliest = System.currentTimeMillis();
        // Same three-way clock check as verifyClockOrder, printing exactly one of the three
        // messages per call.
        if (System.currentTimeMillis() < earliest) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == earliest) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }
    public Date newTimestamp() {
        // Each call captures the current time at millisecond precision in a new object, so callers
        // get independent instances.
        return new Date();
    }
    public void spinTenTimes() {
        // Ten iterations with an empty body, leaving no state changed.
        for (int i = 0; i < 10; ++i) {
        }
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

    public void iterateTenTimes() {
        for (int i = 0; i < 10; ++i) {
        }
    }
    public Date makeDate() {
        return new Date();
    }

    public void raiseWrappedError() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public void monitorClockFlow() {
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
        return new Date();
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

    /**
     * Prints Hello on one line whatever args holds; a null array is accepted since it is never
     * read.
     */
    public static void sayHello(String[] args) {
        System.out.println("Hello");
    }
    public void inspectClockStability() {
        long earliest = System.currentTimeMillis();
        if (System.currentTimeMillis() < earliest) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == earliest) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public static void printHello(String[] args) {
        System.out.println("Hello");
    }

    public void assessClockJitter() {
        long earliest = System.currentTimeMillis();
        if (System.currentTimeMillis() < earliest) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == earliest) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public static void announceHello(String[] args) {
        System.out.println("Hello");
    }
    public void wrapFailure() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public static void greet(String[] args) {
        System.out.println("Hello");
    }
}
