// Small stand-in for a class of the crash-report SDK (outside code): only the members the app uses.
package com.tencent.bugly.proguard;

/** Watches for ANR trace files; b is the monitor they go to. */
public class I_2 {
    public final ay b;

    public I_2(ay b) {
        this.b = b;
    }
}
