// Small stand-in for the crash-report SDK's ANR monitor (outside code): only the members the app
// uses.
package com.tencent.bugly.proguard;

public class ay {
    /** Whether ANRs are reported at all. */
    public volatile boolean enabled = true;
    /** The dump time and trace file of the last ANR handled; -1 and null before any. */
    public long lastDumpTime = -1L;
    public String lastTracePath;

    /** Whether ANRs are reported; logs it when they are not and log is set. */
    public boolean a(boolean log) {
        if (!enabled && log) {
            al.c("anr report is disabled");
        }
        return enabled;
    }

    /** Whether the ANR dumped at dumpTime was handled already. */
    public synchronized boolean a(long dumpTime) {
        return dumpTime == lastDumpTime;
    }

    /** Handles the ANR dumped at dumpTime into the trace file. */
    public synchronized void a(long dumpTime, String tracePath) {
        lastDumpTime = dumpTime;
        lastTracePath = tracePath;
        al.c("anr handled: " + tracePath);
    }
}
