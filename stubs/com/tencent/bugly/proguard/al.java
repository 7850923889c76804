// Small stand-in for the crash-report SDK's logger (outside code): only the members the app uses.
package com.tencent.bugly.proguard;

import android.util.Log;

public class al {
    private static final String TAG = "CrashReport";

    public static void c(String message) {
        Log.i(TAG, message);
    }

    public static void d(String message) {
        Log.w(TAG, message);
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }

    /** Logs the throwable; returns true as it always is logged here. */
    public static boolean a(Throwable throwable) {
        Log.w(TAG, throwable);
        return true;
    }
}
