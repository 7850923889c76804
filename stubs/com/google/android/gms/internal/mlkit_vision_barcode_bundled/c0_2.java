// A small stand-in for outside code: the message base class (GeneratedMessageLite) of the
// protobuf-lite runtime bundled in Google's barcode SDK, with only the members the app calls.
package com.google.android.gms.internal.mlkit_vision_barcode_bundled;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class c0_2 {
    private static final Map<Class<?>, c0_2> defaultInstances = new ConcurrentHashMap<>();

    // Registers a message class's default instance.
    public static void h(Class<?> type, c0_2 defaultInstance) {
        defaultInstances.put(type, defaultInstance);
    }

    // A new builder, made by the message's own step 5.
    public final b0_2 d() {
        return (b0_2) m(5, null);
    }

    // The message's steps: 1 memoized is-initialized, 2 set it, 3 message info, 4 new mutable
    // instance, 5 new builder, 6 default instance, 7 parser.
    public abstract Object m(int method, c0_2 argument);
}
