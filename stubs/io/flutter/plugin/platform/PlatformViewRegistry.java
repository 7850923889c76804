/*
 * Stand-in for the Flutter embedding (a host that no registry serves): the platform view factories by view
 * type. create() is what the engine does when the Dart side shows a view of that type.
 */
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class PlatformViewRegistry {
    public final Map<String, PlatformViewFactory> factories = new HashMap<>();

    public boolean registerViewFactory(String viewType, PlatformViewFactory factory) {
        return factories.put(viewType, factory) == null;
    }

    public PlatformView create(Context context, String viewType, int viewId, Object args) {
        return factories.get(viewType).create(context, viewId, args);
    }
}
