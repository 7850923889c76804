/*
 * Gathers independent probes with no fields: seven methods throw a RuntimeException built around a
 * checked Exception on every call, and the others return a new Date, run an empty ten-step loop,
 * print Hello, or compare wall-clock readings to report the time direction.
 */
package com.teldetec.plugin.ui.probes;

import java.util.Date;

public class ThrowingDateProbe {
    public void throwWrappedFailure() {
        // The local throw is caught at once, so callers always receive the unchecked wrapper, with
        // the original Failed exception as its cause.
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public void pauseTenSteps() {
        // Iterates ten times with nothing in the body.
        for (int i = 0; i < 10; ++i) {
        }
    }

    public void raiseFailure() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public Date newTimestamp() {
        // Returns a new Date stamped with the current time on each call.
        return new Date();
    }

    public Date makeDate() {
        return new Date();
    }
    public void spinTenTimes() {
        for (int i = 0; i < 10; ++i) {
        }
    }

    public void verifyClockOrder() {
        long earliest = System.currentTimeMillis();
        // Compared against a fresh reading; if that test fails, a third reading decides between
        // the stood-still and forward messages.
        if (System.currentTimeMillis() < earliest) {
            // Printed only when system time is set backwards between the two readings.
            System.out.println("Time travelling, woo hoo!");
        } else if (System.currentTimeMillis() == earliest) {
            System.out.println("Time stood still!");
        } else {
            // Example: baseline 7, then readings 7 and 8 arrive here, since the equality test used
            // the later 8.
            System.out.println("Ok, time still moving forward");
        }
    }

    public Date currentDate() {
        return new Date();
    }
    public void idleTenCycles() {
        for (int i = 0; i < 10; ++i) {
        }
    }

    public static void printHello(String[] args) {
        // Prints Hello and never reads args, so null is accepted.
        System.out.println("Hello");
    }

    public void wrapFailure() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public void rethrowAsRuntime() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public void raiseWrappedError() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public void wrapAndThrow() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public void throwRuntimeFailure() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public Date createTimestamp() {
        return new Date();
    }

    public Date nowDate() {
        return new Date();
    }

    public void checkClockMonotonic() {
        // Same three-way check as verifyClockOrder; one message prints per call.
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

    public void countToTen() {
        for (int i = 0; i < 10; ++i) {
        }
    }
}
