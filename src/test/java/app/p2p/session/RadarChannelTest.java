package app.p2p.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.p2p.pppp_api.DeviceStandIn;
import com.teldetec.smart.AppHarness;
import com.teldetec.smart.MainActivity;

import org.junit.After;
import org.junit.Test;

/** The radar channel MainActivity opens: connect, readers, audio, talk and notifications. */
public class RadarChannelTest extends AppHarness {
    static final String CH = MainActivity.RADAR_CHANNEL;
    static final String INFO = "/request/device/info";
    DeviceStandIn device;

    RadarConnect connect(String did) {
        device = device != null ? device : DeviceStandIn.online(did);
        call(CH, "socket/connect", params("{\"uid\":\"" + did + "\",\"server\":\"init\"}"));
        // Start must come before success. await reads the recorded lines in order, so the start
        // line has to be taken first.
        await("/device/connect/start");
        await("/device/connect/success");
        // Returns the RadarConnect held by the activity, so the test checks the same object the
        // channel drives.
        return activity.radarConnect;
    }

    /**
     * Joins a and b so that b follows a. For example, 3 bytes and 2 bytes give 5, with b at
     * indexes 3 and 4. The device can then deliver both packets in a single read.
     */
    static byte[] two(byte[] a, byte[] b) {
        byte[] both = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    @After
    public void release() {
        call(CH, "socket/release", params("{}"));
        if (device != null) {
            awaitClosed(device);
        }
    }

    @Test
    public void connectRunsTheReadersAndReportsSuccess() {
        RadarConnect radar = connect("RADAR-C");
        assertTrue(radar.notifyStreamThread.isAlive() && radar.commandThread.isAlive() && radar.audioThread.isAlive());
        assertTrue(device.connected());
    }

    @Test
    public void bothLimitsForcedToThreeGiveFourAttemptsThenFailed_unknownDidIsOffline() {
        device = DeviceStandIn.online("RADAR-F");
        device.refusedConnects.set(10);
        call(CH, "socket/connect", params("{\"uid\":\"RADAR-F\",\"maxRetries\":0,\"reconnectLimit\":0}"));
        assertTrue(await("/device/connect/").contains("start"));
        assertTrue(await("/device/connect/").contains("failed"));
        // Four attempts used: 10 - 4 = 6 refusals left.
        assertEquals(6, device.refusedConnects.get());
        call(CH, "socket/connect", params("{\"uid\":\"RADAR-NONE\"}"));
        await("/device/connect/start");
        assertTrue(await("/device/connect/").endsWith("offline {data={}, sn=radar, type=3}"));
    }

    @Test
    public void reconnectOpensANewSession() {
        RadarConnect radar = connect("RADAR-R");
        // The session number is kept so the test can show that the reconnect opened a different
        // session.
        int old = radar.session;
        call(CH, "socket/reconnect", params("{}"));
        await("/device/connect/success");
        assertNotEquals(old, radar.session);
        assertTrue(radar.audioThread.isAlive());

        // a reconnect that finds the device offline leaves the next one free to run
        device.offline();
        call(CH, "socket/reconnect", params("{}"));
        // A reconnect against an offline device must end with the offline event and leave nothing
        // behind that blocks the next reconnect.
        await("/device/connect/offline");
        device = DeviceStandIn.online("RADAR-R");
        call(CH, "socket/reconnect", params("{}"));
        await("/device/connect/success");
    }

    @Test
    public void writeErrorsMinus12And13ReconnectAndAnswerCode1() {
        RadarConnect radar = connect("RADAR-E");
        for (int code : new int[]{-12, -13}) {
            int old = radar.session;
            // Each code closes the device's sessions, so the next INFO write fails. The call is
            // answered with code 1, a reconnect follows, and it brings a new session number.
            device.closeSessions(code);
            call(CH, INFO, params("{\"uri\":\"/sys/info\",\"param\":{}}"));
            assertTrue(await("reply").endsWith(INFO + " {\"code\":1,\"msg\":\"命令请求发送失败\"}"));
            await("/device/connect/success");
            assertNotEquals(old, radar.session);
        }
    }

    @Test
    public void disconnectRepliesStopsReadersAndClosesSession() throws Exception {
        RadarConnect radar = connect("RADAR-D");
        // The threads are captured before the disconnect so they can still be joined afterwards.
        Thread[] readers = {radar.notifyStreamThread, radar.commandThread, radar.audioThread};
        call(CH, "socket/disconnect", null);
        assertEquals("reply " + CH + " socket/disconnect {res=1}", await("reply"));
        awaitClosed(device);
        for (Thread reader : readers) {
            // The 2 s bound turns a reader that never stops into a failed assertion rather than a
            // hung test.
            reader.join(2000);
            assertFalse(reader.isAlive());
        }
    }

    @Test
    public void releaseTearsDownAndDropsEventsStillQueued() {
        connect("RADAR-X");
        // The notify reader posts this message to the main looper. After the sleep it is still
        // queued and has not yet run.
        device.send(5, ("{\"event\":\"late\"}" + MARKER).getBytes());
        sleep(300);
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        call(CH, "socket/release", params("{}"));
        // Only the release reply appears, so the queued notify event is dropped and never reaches
        // Dart.
        assertEquals("reply " + CH + " socket/release {res=1}\n", idle(100));
        awaitClosed(device);
    }

    @Test
    public void pausedStopsTheAudioReaderResumedStartsANewOne() throws Exception {
        RadarConnect radar = connect("RADAR-P");
        Thread first = radar.audioThread;
        call(CH, "socket/video/paused", params("{}"));
        first.join(1000);
        // Pausing ends the audio reader, so audio packets sent while paused raise no event.
        assertFalse(first.isAlive());
        device.send(2, two(packet(3, new byte[]{5}), packet(3, new byte[]{6})));
        assertFalse(idle(200).contains("audio"));
        call(CH, "socket/video/resumed", params("{}"));
        // Resuming starts a fresh audio thread rather than reusing the old one, and that thread
        // reads what the device sent during the pause.
        assertTrue(radar.audioThread != first && radar.audioThread.isAlive());
        assertTrue(await("/device/audio/data").endsWith("{data=bytes[1] 05, sn=radar, type=3}"));
    }

    @Test
    public void deviceInfoIsAType4PacketAndTheReplyIsFoundByUri() {
        connect("RADAR-I");
        call(CH, INFO, params("{\"uri\":\"/sys/info\",\"param\":{}}"));
        byte[] sent = device.written(0);
        // The byte at index 8 is the packet type. The JSON payload starts after the 20-byte
        // header.
        assertEquals(4, sent[8]);
        assertTrue(new String(sent, 20, sent.length - 20).contains("\"uri\":\"/sys/info\""));
        // The /other reply matches no waiting call, so only the answer for /sys/info comes back.
        device.send(0, ("{\"uri\":\"/other\"}" + MARKER + "{\"uri\":\"/sys/info\",\"v\":2}" + MARKER).getBytes());
        assertEquals("reply " + CH + " " + INFO + " {\"uri\":\"/sys/info\",\"v\":2}", await("reply"));
    }

    @Test
    public void talkType1SendsMicrophoneChunksUntilAnotherType_againAfterDisconnect() {
        connect("RADAR-T");
        String talk = "{\"uri\":\"/audio/talk\",\"param\":{\"type\":%d,\"sampleRate\":8000,\"bitWidth\":16}}";
        call(CH, INFO, params(String.format(talk, 1)));
        assertTrue(await("/device/recording/data").contains("bytes[4000] 00 01 02"));
        call(CH, INFO, params(String.format(talk, 0)));
        call(CH, "socket/disconnect", params("{}"));
        idle(300);
        // The first idle drains whatever chunks were already queued. The second shows that no more
        // chunks come after type 0.
        assertFalse(idle(300).contains("recording"));
        connect("RADAR-T");
        call(CH, INFO, params(String.format(talk, 1)));
        await("/device/recording/data");
    }

    @Test
    public void audioSendWritesAType3PacketOnChannel2() {
        connect("RADAR-S");
        call(CH, "/socket/audio/send", new byte[]{1, 2, 3});
        assertEquals("reply " + CH + " /socket/audio/send {}", await("reply"));
        // The bytes on channel 2 must equal a type 3 packet around the sent data.
        assertArrayEquals(packet(3, new byte[]{1, 2, 3}), device.written(2));
    }

    @Test
    public void deviceAudioAndNotificationsReachTheDartSide() {
        connect("RADAR-A");
        device.send(2, two(packet(3, new byte[]{9, 8}), packet(3, new byte[]{7})));
        // Both packets arrive in one read, and the first event carries the payload of the first
        // packet, 09 08.
        assertTrue(await("/device/audio/data").endsWith("{data=bytes[2] 09 08, sn=radar, type=3}"));
        device.send(5, ("{\"event\":\"fall\"}" + MARKER).getBytes());
        assertTrue(await("/device/notify/msg").endsWith("{data={\"event\":\"fall\"}, sn=radar, type=3}"));
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        call(CH, "socket/unknown", params("{}"));
        // A method the channel does not handle is answered with notImplemented.
        assertEquals("notImplemented " + CH + " socket/unknown", await("notImplemented"));
    }
}
