/*
 * Bundles stateless diagnostics callable in any order: many methods compare a baseline wall-clock
 * reading with fresh readings and print whether time went back, stood still or moved on, several
 * turn a checked Exception into an unchecked RuntimeException thrown on every call, one returns a
 * new Date, some run an empty ten-pass loop, and three print Hello.
 */
package com.teldetec.plugin.ui.probes;

import java.util.Date;

public class ExceptionDiagnostics {
    public void throwRuntimeFailure() {
        try {
            // Throwing and catching here means the method never returns normally; the
            // RuntimeException carries the Exception with message Failed as its cause, so stack
            // traces show both.
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public void verifyClockOrder() {
        // Baseline taken before any comparison; the later tests each sample the clock again.
        long earliest = System.currentTimeMillis();
        if (System.currentTimeMillis() < earliest) {
            // Appears only if system time is moved backwards between samples, since
            // currentTimeMillis is not monotonic.
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == earliest) {
            // Printed when the second fresh sample still equals the baseline, e.g. baseline 500
            // and that sample 500.
            System.out.println("Time stood still!");
        } else {
            // Example: baseline 500, samples 500 then 501 reach here, because the equality test
            // saw a newer sample than the first test.
            System.out.println("Ok, time still moving forward");
        }
    }

    public void iterateTenTimes() {
        // The loop runs ten times with an empty body and has no effect.
        for (int i = 0; i < 10; ++i) {
        }
    }

    public void pauseTenSteps() {
        for (int i = 0; i < 10; ++i) {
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
        // Returns a distinct Date on each call, set to the moment of construction.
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
    public void spinTenTimes() {
        for (int i = 0; i < 10; ++i) {
        }
    }

    public void rethrowAsRuntime() {
        try {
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

    public static void printHello(String[] args) {
        // Writes Hello to standard output; args may be null or empty as it is not read.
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

    public static void announceHello(String[] args) {
        System.out.println("Hello");
    }
    public void checkClockSkew() {
        // Same sampling and branch order as verifyClockOrder, so exactly one line prints per call.
        long earliest = System.currentTimeMillis();
        if (System.currentTimeMillis() < earliest) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == earliest) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public void assessClockJitter() {
        // Each call prints exactly one of the three lines.
        long earliest = System.currentTimeMillis();
        if (System.currentTimeMillis() < earliest) {
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == earliest) {
            System.out.println("Time stood still!");
        } else {
            System.out.println("Ok, time still moving forward");
        }
    }

    public static void greet(String[] args) {
        System.out.println("Hello");
    }
    public void idleTenCycles() {
        for (int i = 0; i < 10; ++i) {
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

    public void countToTen() {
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
}
