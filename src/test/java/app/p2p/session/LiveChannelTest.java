package app.p2p.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.view.View;

import com.p2p.pppp_api.DeviceStandIn;
import com.teldetec.smart.AppHarness;
import com.teldetec.smart.StartExample;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import video.player.PlayerPlatformView;

/**
 * The live channel, /video/live/channel/<id>, as the app wires it, against a device stand-in.
 */
public class LiveChannelTest extends AppHarness {
    DeviceStandIn device;
    PlayerPlatformView view;
    LiveConnect live;
    String channel;

    void open(String did) {
        device = DeviceStandIn.online(did);
        connect(did);
        await(channel + " /device/connect/success");
    }

    void connect(String did) {
        view = StartExample.showView(activity, 0, did);
        channel = "/video/live/channel/" + did;
        live = ((LiveSocketHandler) activity.flutterEngine.messenger.handlers.get(channel)).session;
        call(channel, "socket/connect", params("{\"uid\":\"" + did + "\",\"server\":\"init\"}"));
    }

    /** The payloads of the packets written, each checked for its header and type. */
    static String payloads(byte[] written, int type) {
        StringBuilder all = new StringBuilder();
        for (int at = 0; at < written.length; ) {
            assertEquals((byte) 0xaa, written[at]);
            assertEquals(type, written[at + 8]);
            int length = (written[at + 16] & 0xff) | (written[at + 17] & 0xff) << 8;
            all.append(new String(written, at + 20, length, StandardCharsets.UTF_8)).append('|');
            at += 20 + length;
        }
        return all.toString();
    }

    @Test
    public void connectSucceedsRetriesThenFailsOrIsOffline() {
        open("L-ok");
        assertTrue(live.notifyStreamThread.isAlive() && live.commandThread.isAlive() && live.imageReplyThread.isAlive());

        DeviceStandIn busy = DeviceStandIn.online("L-busy");
        busy.refusedConnects.set(10);
        connect("L-busy");
        await(channel + " /device/connect/failed");
        // maxRetries is forced to 3: one attempt and three retries
        assertEquals(6, busy.refusedConnects.get());

        connect("L-none");
        await(channel + " /device/connect/offline");
    }

    @Test
    public void sessionErrorsAndReconnectCallReconnect() {
        open("L-re");
        device.closeSessions(-12);
        call(channel, "/request/device/info", params("{\"uri\":\"/sys/info\"}"));
        assertTrue(await("reply " + channel + " /request/device/info").contains("\"code\":1"));
        await(channel + " /device/connect/success");
        assertTrue(device.connected());

        call(channel, "socket/reconnect", params("{}"));
        await(channel + " /device/connect/success");

        // a reconnect that finds the device offline leaves the next one free to run
        device.offline();
        call(channel, "socket/reconnect", params("{}"));
        await(channel + " /device/connect/offline");
        device = DeviceStandIn.online("L-re");
        call(channel, "socket/reconnect", params("{}"));
        await(channel + " /device/connect/success");
    }

    @Test
    public void disconnectAndReleaseTearTheSessionDown() {
        open("L-off");
        call(channel, "socket/disconnect", null);
        assertTrue(await("reply " + channel + " socket/disconnect").endsWith("{res=1}"));
        assertTrue(live.notifyStreamThread == null && live.commandThread == null && live.imageReplyThread == null);
        awaitClosed(device);

        call(channel, "socket/connect", params("{\"uid\":\"L-off\"}"));
        await(channel + " /device/connect/success");
        call(channel, "socket/release", Collections.singletonMap("type", 0));
        assertTrue(await("reply " + channel + " socket/release").endsWith("{res=1}"));
        awaitClosed(device);
        live.sendEvent("/device/connect/start", "L-off");
        assertFalse(idle(100).contains("event"));
    }

    @Test
    public void deviceInfoGoesOutOnChannelZeroAndRepliesByUri() {
        open("L-info");
        call(channel, "/request/device/info", params("{\"uri\":\"/a\"}"));
        call(channel, "/request/device/info", params("{\"uri\":\"/b\"}"));
        call(channel, "/request/device/info", params("{\"uri\":\"\"}"));
        assertEquals("{\"uri\":\"/a\"}|{\"uri\":\"/b\"}|", payloads(device.written(0), 4));
        // the reply for /b comes first, and the one for /a over two reads
        device.send(0, text("{\"uri\":\"/b\",\"v\":2}" + MARKER + "{\"uri\":\"/a\","));
        assertTrue(await("reply " + channel + " /request/device/info").endsWith("{\"uri\":\"/b\",\"v\":2}"));
        device.send(0, text("\"v\":1}" + MARKER));
        assertTrue(await("reply " + channel + " /request/device/info").endsWith("{\"uri\":\"/a\",\"v\":1}"));
        assertFalse(idle(100).contains("reply"));

        call(channel, "/request/device/info", params("{\"uri\":\"/stream/play_control\",\"param\":{\"play_cmd\":11}}"));
        assertTrue(await("/device/video/loading/start").contains("type=1"));
        assertTrue(live.streaming);
        call(channel, "/request/device/info", params("{\"uri\":\"/stream/play_control\",\"param\":{\"play_cmd\":0}}"));
        assertTrue(await("/device/video/loading/start").contains("type=0"));
    }

    @Test
    public void imageRepliesGoInOrderAndWaitingOnesFailOnStop() {
        open("L-img");
        call(channel, "/request/device/image", params("{\"path\":\"/p/1.jpg\"}"));
        call(channel, "/request/device/image", params("{\"path\":\"/p/2.jpg\"}"));
        assertEquals("{\"path\":\"/p/1.jpg\"}|{\"path\":\"/p/2.jpg\"}|", payloads(device.written(3), 4));
        device.send(3, text("{\"img\":1}" + MARKER));
        assertTrue(await("reply " + channel + " /request/device/image").endsWith("{\"img\":1}"));
        call(channel, "socket/disconnect", params("{}"));
        assertTrue(await("reply " + channel + " /request/device/image").endsWith("{\"code\":1}"));
    }

    @Test
    public void videoFramesAreDecodedOnTheSurfaceOfTheirCodec() {
        ByteArrayOutputStream avc = hostDecoder("video/avc");
        ByteArrayOutputStream hevc = hostDecoder("video/hevc");
        open("L-video");
        call(channel, "socket/video/pull", params("{}"));
        assertTrue(await("/device/video/loading/start").contains("type=1"));
        byte[] h264 = {0, 0, 0, 1, 0x67, 1, 2, 0, 0, 0, 1, 0x68, 3};
        byte[] first = packet(0, h264);
        // the frame comes over two reads; the next header ends it
        device.send(1, Arrays.copyOf(first, 24));
        sleep(100);
        device.send(1, Arrays.copyOfRange(first, 24, first.length));
        device.send(1, packet(1, new byte[0]));
        await("/device/video/loading/stop");
        await("/device/video/save/cover");
        idle(200);
        assertArrayEquals(h264, avc.toByteArray());
        assertEquals(View.VISIBLE, view.primaryView.getVisibility());

        // an H.265 and an H.264 key frame in one read: each reaches the decoder of its codec
        avc.reset();
        byte[] h265 = {0, 0, 0, 1, 0x40, 1, 9};
        device.send(1, concat(packet(0, h265), packet(0, h264), packet(1, new byte[0])));
        await("/device/video/loading/stop");
        idle(200);
        assertArrayEquals(h265, hevc.toByteArray());
        assertArrayEquals(h264, avc.toByteArray());
        assertEquals(View.VISIBLE, view.primaryView.getVisibility());
        assertEquals(View.INVISIBLE, view.secondaryView.getVisibility());
        assertEquals(1, view.status.intValue());
    }

    @Test
    public void aFrameWhoseHeaderIsCutAcrossReadsIsRebuilt() {
        open("L-cut");
        call(channel, "socket/video/pull", params("{}"));
        byte[] key = packet(0, new byte[]{0, 0, 0, 1, 0x67, 1});
        device.send(1, Arrays.copyOf(key, 12));
        sleep(100);
        device.send(1, Arrays.copyOfRange(key, 12, key.length));
        device.send(1, packet(1, new byte[0]));
        await("/device/video/loading/stop");

        // a read that ends with the next header's marker: the frame before it is whole
        device.send(1, concat(packet(0, new byte[]{0, 0, 0, 1, 0x67, 1, 2, 3, 4, 5, 6, 7}), Arrays.copyOf(key, 8)));
        await("/device/video/loading/stop");
    }

    @Test
    public void pausedVideoWaitsAndSwitchOrStopRestartTheReaders() {
        open("L-pause");
        call(channel, "socket/video/pull", params("{}"));
        call(channel, "socket/video/paused", params("{}"));
        device.send(1, packet(0, new byte[]{0, 0, 0, 1, 0x67, 1}));
        device.send(1, packet(1, new byte[0]));
        assertFalse(idle(200).contains("/device/video/loading/stop"));
        call(channel, "socket/video/resumed", params("{}"));
        await("/device/video/loading/stop");

        call(channel, "socket/switch/record", params("{}"));
        assertTrue(await("/device/video/loading/start").contains("type=0"));
        assertTrue(live.videoStreamThread.isAlive());
        call(channel, "socket/video/stop", params("{}"));
        assertNull(live.videoStreamThread);
        call(channel, "socket/switch/live", params("{}"));
        assertTrue(await("/device/video/loading/start").contains("type=1"));
    }

    @Test
    public void deviceAudioReachesDartAndAppAudioGoesOutOnChannelTwo() {
        open("L-audio");
        call(channel, "socket/video/pull", params("{}"));
        device.send(2, packet(4, new byte[]{7}));
        device.send(2, packet(3, new byte[]{1, 2, 3}));
        device.send(2, packet(3, new byte[0]));
        assertTrue(await("/device/audio/data").contains("data=bytes[3] 01 02 03"));

        call(channel, "/socket/audio/send", new byte[]{9, 8});
        assertTrue(await("reply " + channel + " /socket/audio/send").endsWith("{}"));
        assertArrayEquals(packet(3, new byte[]{9, 8}), device.written(2));
    }

    @Test
    public void talkRecordsTheMicrophoneUntilStopped() {
        open("L-talk");
        // a stop before any start only goes out to the device
        call(channel, "/request/device/info", params("{\"uri\":\"/audio/talk\",\"param\":{\"type\":0}}"));
        assertTrue(payloads(device.written(0), 4).contains("/audio/talk"));
        call(channel, "/request/device/info", params("{\"uri\":\"/audio/talk\",\"param\":{\"type\":1,\"sampleRate\":8000,\"bitWidth\":16}}"));
        assertTrue(await("/device/recording/data").contains("data=bytes["));
        call(channel, "/request/device/info", params("{\"uri\":\"/audio/talk\",\"param\":{\"type\":0}}"));
        idle(600);
        assertFalse(idle(600).contains("/device/recording/data"));
    }

    @Test
    public void sentVideoIsEncodedAndWrittenOnChannelOne() {
        open("L-enc");
        call(channel, "/socket/video/init", params("{}"));
        call(channel, "/socket/video/send", new byte[]{5, 6, 7});
        call(channel, "/socket/video/send", new byte[]{8});
        await("reply " + channel + " /socket/video/send");
        // The first output is the format change, read with the next frame. Robolectric's encoder
        // hands its input back with the input's flags: plain frames.
        assertEquals("\u0005\u0006\u0007|\b|", payloads(device.written(1), 1));

        call(channel, "/socket/video/send", null);
        await("reply " + channel + " /socket/video/send");
        assertTrue(await("live/error").contains("h264"));
    }

    @Test
    public void snapshotAndRecordingWriteTheirFiles() throws Exception {
        open("L-snap");
        File dir = activity.getCacheDir();
        File snap = new File(dir, "snap.jpg");
        call(channel, "socket/video/snap", params("{\"path\":\"" + snap + "\"}"));
        assertTrue(await("reply " + channel + " socket/video/snap").endsWith("{code=1}"));
        assertEquals(640, BitmapFactory.decodeFile(snap.getPath()).getWidth());

        File movie = new File(dir, "rec.mp4");
        File cover = new File(dir, "cover.jpg");
        call(channel, "socket/video/record/start", params("{\"path\":\"" + movie + "\",\"cover\":\"" + cover + "\"}"));
        assertTrue(await("reply " + channel + " socket/video/record/start").endsWith("{code=1}"));
        // no frame has chosen a surface yet, so the secondary one records
        assertTrue(view.secondaryView.recording);
        call(channel, "socket/video/record/end", params("{}"));
        assertTrue(await("reply " + channel + " socket/video/record/end").endsWith("{code=1}"));
        idle(100);
        assertFalse(view.secondaryView.recording);
        assertTrue(movie.exists() && cover.length() > 0);
    }

    @Test
    public void notificationsBecomeEventsOnePerMessage() {
        open("L-note");
        device.send(5, text("{\"n\":1}" + MARKER + "{\"n\":2}" + MARKER));
        assertTrue(await("/device/notify/msg").contains("data={\"n\":1}"));
        assertTrue(await("/device/notify/msg").contains("data={\"n\":2}"));
    }
}
