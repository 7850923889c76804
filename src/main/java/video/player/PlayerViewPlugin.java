/*
 * Plugin that, once attached to an activity, registers a PlayerViewFactory under the view type
 * "android_player_view" so the Flutter side can create player views by that name. The factory
 * receives the engine binding saved when the plugin attached to the engine. The other lifecycle
 * callbacks only log.
 */
package video.player;

import android.util.Log;

import androidx.annotation.NonNull;

import activity.ActivityBinding;
import activity.ActivityPlugin;
import channel.DefaultCodec;
import factory.PlayerViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;
import plugin.EnginePlugin;
import plugin.PluginBinding;

public class PlayerViewPlugin implements EnginePlugin, ActivityPlugin
{


    @Override
    public void onAttachedToEngine(@androidx.annotation.NonNull PluginBinding binding) {
        // Saved for onAttachedToActivity, which reads the view registry from it; if the activity
        // attach came first, binding would still be null there.
        this.binding = binding;
        Log.i("PlayerViewPlugin", "onAttachedToEngine");
    }

    @Override
    public void onDetachedFromEngine(@androidx.annotation.NonNull PluginBinding binding) {
        Log.i("PlayerViewPlugin", "onDetachedFromEngine");
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityBinding activityBinding) {
        PluginBinding pluginBinding = this.binding;
        PlatformViewRegistry registry = pluginBinding.platformViewRegistry;
        PlayerViewFactory factory = new PlayerViewFactory(DefaultCodec.INSTANCE);
        factory.binding = pluginBinding;
        // The Flutter side must ask for this exact view type string. Registration happens in
        // onAttachedToActivity only, not on reattach after a configuration change.
        registry.registerViewFactory("android_player_view", factory);
        Log.i("PlayerViewPlugin", "onAttachedToActivity");
    }

    @Override
    public void onDetachedFromActivity() {
        Log.i("PlayerViewPlugin", "onDetachedFromActivity");
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityBinding activityBinding) {
        Log.i("PlayerViewPlugin", "onReattachedToActivityForConfigChanges");
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        Log.i("PlayerViewPlugin", "onDetachedFromActivityForConfigChanges");
    }

    public PluginBinding binding;
}
