// Small stand-in for a class of the crash-report SDK (outside code): only the members the app uses.
package com.tencent.bugly.proguard;

/** Owns a piece of work that another thread runs; done is set once it has run. */
public class ai {
    private final Object lock = new Object();
    public boolean done;

    /** The owner's lock. */
    public static Object a(ai owner) {
        return owner.lock;
    }

    /** Marks the owner's work done; called under its lock. */
    public static void b(ai owner) {
        owner.done = true;
    }
}
