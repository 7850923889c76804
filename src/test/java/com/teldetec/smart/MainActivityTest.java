/*
 * Starts MainActivity and checks what it leaves on the engine: the player view factory and the
 * radar handler on the engine's messenger, per-id channels whose handlers point back at the shown
 * view, decoders tied to their surfaces, and no decoding while paused. StartExample.showView asks
 * for a view as the Dart side would, with type 0 giving a live channel and type 1 a record
 * channel.
 */
package com.teldetec.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;

import app.p2p.session.DeviceConnection;
import app.p2p.session.LiveSocketHandler;
import app.p2p.session.RadarMessageHandler;
import app.webview.pigeon.CallbackDispatcher;

import channel.MessageListener;

import factory.PlayerViewFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import video.player.PlayerPlatformView;

/**
 * The start: MainActivity attaches the plugin, opens the radar channel, and the factory makes
 * live and record player views wired to their channels.
 */
public class MainActivityTest extends AppHarness {

    @Test
    public void startRegistersThePlayerViewFactoryAndTheRadarChannel() {
        PlayerViewFactory factory = (PlayerViewFactory) activity.flutterEngine.platformViewRegistry.factories.get("android_player_view");
        assertSame(activity.flutterEngine.messenger, factory.binding.binaryMessenger);
        MessageListener radar = activity.flutterEngine.messenger.handlers.get(MainActivity.RADAR_CHANNEL);
        assertSame(activity.radarConnect, ((RadarMessageHandler) radar).radarConnect);
    }

    @Test
    public void playerViewsGetTheirSurfacesAndChannel() {
        Map<String, MessageListener> handlers = activity.flutterEngine.messenger.handlers;
        PlayerPlatformView live = StartExample.showView(activity, 0, "A");
        // The live channel is named with the view id "A", and its session must render into this
        // same view.
        assertSame(live, ((LiveSocketHandler) handlers.get("/video/live/channel/A")).session.videoSurface);
        assertEquals(1, live.primaryView.decoderType.intValue());
        // The two views get different codecs: H.264 (video/avc) on the primary and H.265
        // (video/hevc) on the secondary.
        assertEquals("video/avc", ((MediaCodec) live.primaryView.decoder).getInputFormat().getString("mime"));
        assertEquals("video/hevc", ((MediaCodec) live.secondaryView.decoder).getInputFormat().getString("mime"));
        // the decoder goes with its surface; a new surface gets a new one
        MediaCodec decoder = live.primaryView.decoder;
        live.primaryView.surfaceDestroyed(live.primaryView.getHolder());
        assertNull(live.primaryView.decoder);
        live.primaryView.surfaceCreated(live.primaryView.getHolder());
        assertNotSame(decoder, live.primaryView.decoder);
        assertNotNull(live.primaryView.decoder);

        PlayerPlatformView record = StartExample.showView(activity, 1, "B");
        // A record view is served by a CallbackDispatcher whose target DeviceConnection keeps the
        // view id as its record name.
        DeviceConnection connection = (DeviceConnection) ((CallbackDispatcher) handlers.get("/video/record/channel/B")).target;
        assertSame(record, connection.videoSurface);
        assertEquals("B", connection.recordName);
        assertNotNull(record.secondaryView.decoder);
    }

    @Test
    public void framesAreNotDecodedWhileTheActivityIsPaused() {
        AtomicInteger decoded = new AtomicInteger();
        // Registers a fake Robolectric H.264 decoder that adds each input buffer's size to
        // decoded, so the count shows whether a frame reached the codec.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> decoded.addAndGet(in.remaining())));
        // A separate controller is built here so the test can drive pause and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        PlayerPlatformView view = StartExample.showView(controller.get(), 0, "P");
        controller.pause();
        assertTrue(MainActivity.paused);
        // A frame fed while MainActivity.paused is set must not reach the codec, so the count
        // stays 0.
        view.primaryView.feedFrame(new byte[]{0, 0, 0, 1, 0x67});
        assertEquals(0, decoded.get());
        controller.resume();
        // After resume, the same five-byte frame is decoded and counted: 0 + 5 = 5.
        view.primaryView.feedFrame(new byte[]{0, 0, 0, 1, 0x67});
        assertEquals(5, decoded.get());
    }
}
