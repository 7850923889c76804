/*
 * Builds the native view for one player: a full-size, centered FrameLayout holding two
 * VideoPlayerSurfaces, plus a connection that feeds them. Kind 1 gets a DeviceConnection on a
 * SocketClient channel; any other kind gets a LiveConnect on channelId. In both cases the
 * connection receives this view as its videoSurface, which is how its frames reach primaryView or
 * secondaryView.
 */
package video.player;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import app.p2p.session.DeviceConnection;
import app.p2p.session.LiveConnect;
import app.webview.pigeon.CallbackDispatcher;
import channel.SocketClient;
import channel.Messenger;
import io.flutter.plugin.platform.PlatformView;
import plugin.PluginBinding;
import strings.PathBuilder;

public final class PlayerPlatformView implements PlatformView {

    // 1 plays back recordings, any other value shows the live stream
    public final int kind;

    public final FrameLayout container;

    public final VideoPlayerSurface primaryView;

    public final VideoPlayerSurface secondaryView;

    public Integer status = -1;

    public PlayerPlatformView(PluginBinding binding, String channelId, int kind) {
        this.kind = kind;
        Context context = binding.applicationContext;
        FrameLayout layout = new FrameLayout(context);
        container = layout;
        layout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Surface type 1 builds an AVC decoder and 0 an HEVC decoder; secondaryView is added last,
        // so it is drawn above primaryView.
        primaryView = new VideoPlayerSurface(context, 1);
        secondaryView = new VideoPlayerSurface(context, 0);
        layout.addView(primaryView);
        layout.addView(secondaryView);
        Messenger messenger = binding.binaryMessenger;
        switch (kind) {
            // The recording channel is named "/video/record/channel/" plus channelId. The
            // connection keeps this view as its videoSurface.
            case 1: {
                DeviceConnection connection = new DeviceConnection();
                // A new connection starts neither playing nor recording; recordName keeps the same
                // channelId that names its channel.
                connection.playing = false;
                connection.recording = false;
                connection.recordName = channelId;
                String channelName = PathBuilder.concat("/video/record/channel/", channelId);
                connection.videoSender = new SocketClient(messenger, channelName);
                connection.videoSender.setHandler(new CallbackDispatcher(connection, 21));
                connection.videoSurface = this;
                break;
            }
            default:
                // No field here keeps the LiveConnect; its own videoSurface reference is the only
                // link to this view.
                new LiveConnect(messenger, channelId).videoSurface = this;
        }
    }

    @NonNull
    @Override
    public View getView() {
        return container;
    }

    @Override
    public void dispose() {
        // Only logs: kind 0 is reported as live and every other kind, 1 included, as record. Each
        // surface releases its decoder in its own surfaceDestroyed.
        switch (kind) {
            case 0:
                Log.d("LivePlayerView", "释放了");
                return;
            default:
                Log.d("RecordPlayerView", "释放了");
        }
    }

}
