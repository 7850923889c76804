package app.p2p.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.view.View;

import app.webview.pigeon.CallbackDispatcher;

import com.p2p.pppp_api.DeviceStandIn;
import com.teldetec.smart.AppHarness;
import com.teldetec.smart.StartExample;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import video.player.PlayerPlatformView;

/**
 * The record channel, /video/record/channel/<id>, as the app wires it, against a device stand-in.
 */
public class RecordChannelTest extends AppHarness {
    DeviceStandIn device;
    PlayerPlatformView view;
    DeviceConnection record;
    String channel;

    void open(String did) {
        device = DeviceStandIn.online(did);
        connect(did);
        await(channel + " /device/connect/success");
    }

    void connect(String did) {
        view = StartExample.showView(activity, 1, did);
        channel = "/video/record/channel/" + did;
        // The handler registered under the channel is a CallbackDispatcher. Its target, cast to
        // DeviceConnection, is the object the channel calls.
        record = (DeviceConnection) ((CallbackDispatcher) activity.flutterEngine.messenger.handlers.get(channel)).target;
        call(channel, "socket/connect", params("{\"uid\":\"" + did + "\",\"server\":\"init\"}"));
    }

    void info(String params) {
        call(channel, "/request/device/info", params(params));
    }

    /** A frame packet, then the next header, which ends it. */
    void keyFrame(byte[] frame) {
        device.send(1, packet(0, frame));
        // This empty type 1 packet supplies the next header, which is what ends the frame before
        // it. Without it the frame stays unread.
        device.send(1, packet(1, new byte[0]));
    }

    @Test
    public void connectSucceedsRetriesThenFailsOrIsOffline() {
        device = DeviceStandIn.online("R-ok");
        connect("R-ok");
        await(channel + " /device/connect/start");
        await(channel + " /device/connect/success");
        // After success the connection is marked started and both readers are running.
        assertTrue(record.started && record.commandThread.isAlive() && record.notifyStreamThread.isAlive());

        DeviceStandIn busy = DeviceStandIn.online("R-busy");
        busy.refusedConnects.set(10);
        connect("R-busy");
        await(channel + " /device/connect/failed");
        // the retries are forced to 3: one attempt and three retries
        assertEquals(6, busy.refusedConnects.get());

        connect("R-none");
        await(channel + " /device/connect/offline");
    }

    @Test
    public void sessionClosedByTimeoutOrCallReconnects() {
        open("R-re");
        // Both -13 and -14 close the session in a way that leads to a reconnect. The failed
        // request is still answered with code 1.
        for (int code : new int[]{-13, -14}) {
            int handle = record.handle;
            device.closeSessions(code);
            info("{\"uri\":\"/sys/info\"}");
            assertTrue(await("reply " + channel + " /request/device/info").contains("\"code\":1"));
            await(channel + " /device/connect/success");
            // Each reconnect opens a new session, and its handle is larger than the one before.
            assertTrue(record.handle > handle);
            assertTrue(record.started && record.commandThread.isAlive());
        }
    }

    @Test
    public void failedWriteAnswersAtOnceWithoutReconnecting() {
        open("R-fail");
        device.closeSessions(-12);
        info("{\"uri\":\"/sys/info\"}");
        // poll() takes the next recorded line without waiting, so the failure reply must already
        // be there when the call returns.
        assertTrue(dart.received.poll().endsWith("{\"code\":1,\"msg\":\"命令请求发送失败\"}"));
        // No callback is left waiting for a reply, and no connect events follow, so this code does
        // not reconnect.
        assertTrue(record.getCommandThread().callbacks.isEmpty());
        assertFalse(idle(200).contains("/device/connect/"));
    }

    @Test
    public void disconnectAndReleaseTearTheSessionDown() {
        open("R-off");
        call(channel, "socket/video/pull", params("{}"));
        call(channel, "socket/disconnect", null);
        assertTrue(await("reply " + channel + " socket/disconnect").endsWith("{res=1}"));
        // Disconnect clears all four readers, including the video and audio readers started by
        // pull, and resets started.
        assertTrue(record.commandThread == null && record.notifyStreamThread == null
                && record.videoStreamThread == null && record.audioStreamThread == null && !record.started);
        awaitClosed(device);

        call(channel, "socket/connect", params("{\"uid\":\"R-off\"}"));
        await(channel + " /device/connect/success");
        call(channel, "socket/release", params("{}"));
        assertTrue(await("reply " + channel + " socket/release").endsWith("{res=1}"));
        awaitClosed(device);
        // released: events are dropped
        record.dispatchEvent("/device/connect/start", "R-off");
        assertFalse(idle(100).contains("event"));
    }

    @Test
    public void framesReachTheDecoderAndTheCoverIsSavedOnlyWhenNotStreaming() {
        ByteArrayOutputStream avc = hostDecoder("video/avc");
        ByteArrayOutputStream hevc = hostDecoder("video/hevc");
        open("R-video");
        call(channel, "socket/video/pull", params("{}"));
        // Pulling in live mode reports loading stop with type=1.
        assertTrue(await("/device/video/loading/stop").contains("type=1"));
        byte[] h264 = {0, 0, 0, 1, 0x67, 1, 2, 0, 0, 0, 1, 0x68, 3};
        byte[] first = packet(0, h264);
        // the frame's header comes over two reads; the next header ends the frame
        device.send(1, Arrays.copyOf(first, 12));
        idle(100);
        device.send(1, Arrays.copyOfRange(first, 12, first.length));
        device.send(1, packet(1, new byte[0]));
        String lines = idle(300);
        assertTrue(lines.contains("/device/video/loading/stop"));
        // In live mode (type=1) the decoded frame triggers no cover save. After the switch to
        // record mode below, the cover is saved with type=0.
        assertFalse(lines.contains("/device/video/save/cover"));
        assertArrayEquals(h264, avc.toByteArray());
        assertEquals(View.VISIBLE, view.primaryView.getVisibility());

        call(channel, "socket/switch/record", params("{}"));
        assertTrue(await("/device/video/loading/stop").contains("type=0"));
        // an H.264 and an H.265 key frame in one read: each reaches the decoder of its codec
        avc.reset();
        byte[] h265 = {0, 0, 0, 1, 0x40, 1, 9};
        device.send(1, concat(packet(0, h264), packet(0, h265), packet(1, new byte[0])));
        assertTrue(await("/device/video/save/cover").contains("type=0"));
        idle(100);
        assertArrayEquals(h264, avc.toByteArray());
        assertArrayEquals(h265, hevc.toByteArray());
        // In record mode the secondary surface shows and the primary is hidden, and the view's
        // status becomes 0.
        assertEquals(View.VISIBLE, view.secondaryView.getVisibility());
        assertEquals(View.INVISIBLE, view.primaryView.getVisibility());
        assertEquals(0, view.status.intValue());

        // the same mode again keeps the readers and only says loading/start
        Thread reader = record.videoStreamThread;
        // Switching to the mode already in use keeps the running reader thread and only reports
        // loading start.
        call(channel, "socket/switch/record", params("{}"));
        await("/device/video/loading/start");
        assertEquals(reader, record.videoStreamThread);
        call(channel, "socket/switch/live", params("{}"));
        assertTrue(await("/device/video/loading/stop").contains("type=1"));
        call(channel, "socket/video/stop", params("{}"));
        // Stopping clears both the video and audio readers.
        assertTrue(record.videoStreamThread == null && record.audioStreamThread == null);
    }

    @Test
    public void playControlPausedAndResumedStopAndStartTheReaders() throws InterruptedException {
        open("R-play");
        info("{\"uri\":\"/stream/play_record\",\"param\":{}}");
        // Playing a recording starts both readers and reports loading stop with type=0.
        assertTrue(await("/device/video/loading/stop").contains("type=0"));
        assertTrue(record.videoStreamThread.isAlive() && record.audioStreamThread.isAlive());
        Thread reader = record.videoStreamThread;
        info("{\"uri\":\"/stream/play_control\",\"param\":{\"play_cmd\":1}}");
        // play_cmd 1 stops the video reader and clears the field. A frame sent now raises no video
        // event until play_cmd 0 starts a reader that reads it.
        assertNull(record.videoStreamThread);
        join(reader);
        keyFrame(new byte[]{0, 0, 0, 1, 0x67, 1});
        assertFalse(idle(200).contains("/device/video/"));
        info("{\"uri\":\"/stream/play_control\",\"param\":{\"play_cmd\":0}}");
        await("/device/video/save/cover");

        reader = record.videoStreamThread;
        call(channel, "socket/video/paused", params("{}"));
        // Pausing sets paused and clears the reader, just as play_cmd 1 does. Resuming brings the
        // frames back.
        assertTrue(record.paused && record.videoStreamThread == null);
        join(reader);
        keyFrame(new byte[]{0, 0, 0, 1, 0x67, 2});
        assertFalse(idle(200).contains("/device/video/"));
        call(channel, "socket/video/resumed", params("{}"));
        await("/device/video/save/cover");
        assertFalse(record.paused);
    }

    /** A stopped reader ends within its 40 ms poll. */
    static void join(Thread reader) throws InterruptedException {
        // The 1 s bound is far above the 40 ms poll, so a reader still alive afterwards has not
        // stopped.
        reader.join(1000);
        assertFalse(reader.isAlive());
    }

    @Test
    public void deviceInfoGoesOutOnChannelZeroAndRepliesByUri() {
        open("R-info");
        info("{\"uri\":\"/a\"}");
        info("{\"uri\":\"/b\"}");
        info("{\"uri\":\"\"}");
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        sent.writeBytes(packet(4, text("{\"uri\":\"/a\"}")));
        sent.writeBytes(packet(4, text("{\"uri\":\"/b\"}")));
        // Exact bytes: only the /a and /b packets go out, which shows the empty uri writes
        // nothing.
        assertArrayEquals(sent.toByteArray(), device.written(0));
        // the reply for /b comes first, and the one for /a over two reads
        device.send(0, text("{\"uri\":\"/b\",\"v\":2}" + MARKER + "{\"uri\":\"/a\","));
        assertTrue(await("reply " + channel + " /request/device/info").endsWith("{\"uri\":\"/b\",\"v\":2}"));
        device.send(0, text("\"v\":1}" + MARKER));
        assertTrue(await("reply " + channel + " /request/device/info").endsWith("{\"uri\":\"/a\",\"v\":1}"));
        // The empty uri call gets no reply.
        assertFalse(idle(150).contains("reply"));
    }

    @Test
    public void deviceAudioReachesDartAndAppAudioGoesOutOnChannelTwo() {
        open("R-audio");
        call(channel, "socket/video/pull", params("{}"));
        device.send(2, packet(4, new byte[]{7}));
        device.send(2, packet(3, new byte[]{1, 2, 3}));
        device.send(2, packet(3, new byte[0]));
        assertTrue(await("/device/audio/data").contains("data=bytes[3] 01 02 03"));

        call(channel, "/socket/audio/send", new byte[]{9, 8});
        // The reply echoes the sent bytes, and the device receives them as one type 3 packet.
        assertTrue(await("reply " + channel + " /socket/audio/send").endsWith("bytes[2] 09 08"));
        assertArrayEquals(packet(3, new byte[]{9, 8}), device.written(2));
        call(channel, "/socket/audio/send", null);
        assertTrue(await("reply " + channel + " /socket/audio/send").contains("\"code\":1"));
        // A null send is answered with code 1, and the channel 2 bytes read now are empty, so no
        // packet was written for it.
        assertEquals(0, device.written(2).length);
    }

    @Test
    public void snapshotWritesAJpegOfTheVisibleSurface() {
        open("R-snap");
        File snap = new File(activity.getCacheDir(), "record-snap.jpg");
        call(channel, "socket/video/snap", params("{\"path\":\"" + snap + "\"}"));
        assertTrue(await("reply " + channel + " socket/video/snap").endsWith("{code=1}"));
        // The snapshot decodes as a JPEG 640 pixels wide.
        assertEquals(640, BitmapFactory.decodeFile(snap.getPath()).getWidth());
    }

    @Test
    public void notificationsBecomeEventsOnePerMessage() {
        open("R-note");
        device.send(5, text("{\"n\":1}" + MARKER + "{\"n\":2}" + MARKER));
        // Two messages in one read become two events, in the order they were sent.
        assertTrue(await(channel + " /device/notify/msg").contains("data={\"n\":1}"));
        assertTrue(await(channel + " /device/notify/msg").contains("data={\"n\":2}"));
    }
}
