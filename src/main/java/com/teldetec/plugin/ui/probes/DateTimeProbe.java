/*
 * Collects independent console probes: a wall-clock direction check, factories returning new Date
 * objects, methods that always throw a RuntimeException wrapping a checked Exception, empty
 * ten-step loops and Hello printers. Nothing is stored between calls, so instances carry no state.
 */
package com.teldetec.plugin.ui.probes;

import java.util.Date;

public class DateTimeProbe {
    public static void printHello(String[] args) {
        // Prints Hello and ignores the array, so any value including null works.
        System.out.println("Hello");
    }
    public void checkClockMonotonic() {
        // Each comparison reads the clock anew, so up to three readings are taken and exactly one
        // message prints; an adjusted system clock can make the first branch fire.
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
    public Date createTimestamp() {
        // A new Date per call holds the current time in milliseconds since the epoch.
        return new Date();
    }

    public Date newTimestamp() {
        return new Date();
    }
    public void wrapAndThrow() {
        try {
            // Caught immediately and rethrown unchecked, with the original exception kept as the
            // cause.
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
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
    public void spinTenTimes() {
        // Counts i from 0 to 9 with no body, so the call returns with nothing changed.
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
    public void raiseFailure() {
        try {
            throw new Exception("Failed");
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    public Date todayDate() {
        return new Date();
    }
    public void idleTenCycles() {
        for (int i = 0; i < 10; ++i) {
        }
    }

    public static void greet(String[] args) {
        System.out.println("Hello");
    }
    public Date makeTimestamp() {
        return new Date();
    }
    public void pauseTenSteps() {
        for (int i = 0; i < 10; ++i) {
        }
    }

    public Date nowDate() {
        return new Date();
    }
    public Date currentDate() {
        return new Date();
    }

    public void verifyClockOrder() {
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
