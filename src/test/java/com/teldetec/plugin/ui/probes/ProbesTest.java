package com.teldetec.plugin.ui.probes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ProbesTest {
    private static String printed(Runnable call) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            call.run();
        } finally {
            System.setOut(old);
        }
        return out.toString().trim();
    }

    @Test
    public void probesPrintThrowAndDate() {
        assertEquals("Hello", printed(() -> GreetingProbe.sayHello(null)));
        // Without a clock change the later read is never below the first.
        String clock = printed(new TimestampProbe()::verifyClockOrder);
        assertTrue(clock, clock.equals("Time stood still!") || clock.equals("Ok, time still moving forward"));
        RuntimeException e = assertThrows(RuntimeException.class, new ExceptionDiagnostics()::throwRuntimeFailure);
        assertEquals("Failed", e.getCause().getMessage());
        DateTimeProbe probe = new DateTimeProbe();
        assertNotSame(probe.createTimestamp(), probe.createTimestamp());
    }
}
