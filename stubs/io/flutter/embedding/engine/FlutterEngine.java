/*
 * Stand-in for the Flutter embedding (a host that no registry serves): the engine with its messenger, its
 * platform view registry and its plugins.
 */
package io.flutter.embedding.engine;

import android.app.Activity;

import activity.ActivityBinding;
import activity.ActivityPlugin;
import channel.Messenger;
import io.flutter.plugin.platform.PlatformViewRegistry;
import plugin.EnginePlugin;
import plugin.PluginBinding;

public final class FlutterEngine {
    public final Messenger messenger = new Messenger();
    public final PlatformViewRegistry platformViewRegistry = new PlatformViewRegistry();
    public final Activity activity;

    public FlutterEngine(Activity activity) {
        this.activity = activity;
    }

    /** Attaches the plugin to the engine, then to the activity when it is an activity plugin. */
    public void addPlugin(EnginePlugin plugin) {
        plugin.onAttachedToEngine(new PluginBinding(activity.getApplicationContext(), messenger, platformViewRegistry));
        if (plugin instanceof ActivityPlugin) {
            ((ActivityPlugin) plugin).onAttachedToActivity(new ActivityBinding(activity));
        }
    }
}
