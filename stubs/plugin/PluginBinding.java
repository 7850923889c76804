/*
 * Stand-in for the Flutter embedding (a host that no registry serves): what the engine hands a plugin when it
 * attaches.
 */
package plugin;

import android.content.Context;

import channel.Messenger;
import io.flutter.plugin.platform.PlatformViewRegistry;

public final class PluginBinding {
    public final Context applicationContext;
    public final Messenger binaryMessenger;
    public final PlatformViewRegistry platformViewRegistry;

    public PluginBinding(Context applicationContext, Messenger binaryMessenger, PlatformViewRegistry platformViewRegistry) {
        this.applicationContext = applicationContext;
        this.binaryMessenger = binaryMessenger;
        this.platformViewRegistry = platformViewRegistry;
    }
}
