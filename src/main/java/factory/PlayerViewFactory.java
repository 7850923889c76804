package factory;

import android.content.Context;

import channel.DefaultCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import plugin.PluginBinding;

import java.util.Map;

import video.player.PlayerPlatformView;

/**
 * Makes the "android_player_view" views. The creation params carry the channel id ("id") and the
 * kind ("kind": 1 plays back recordings, 0 shows the live stream).
 */
public final class PlayerViewFactory extends PlatformViewFactory {
    public PluginBinding binding;

    public PlayerViewFactory(DefaultCodec codec) {
        super(codec);
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        Map params = (Map) args;
        return new PlayerPlatformView(binding, String.valueOf(params.get("id")), ((Number) params.get("kind")).intValue());
    }
}
