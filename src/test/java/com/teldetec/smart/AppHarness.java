package com.teldetec.smart;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.p2p.pppp_api.DeviceStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import protocol.CommandPacket;

/**
 * Starts the app as StartExample does and plays the Dart side for the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceView.class)
public abstract class AppHarness {
    public static final String MARKER = "---------------------------------------27cf0785-7697-4251-b80a-6f49592ee32a";

    protected MainActivity activity;
    protected final DartSide dart = new DartSide();

    @Before
    public void startApp() {
        StartExample.hostMicrophone();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.flutterEngine.messenger.dartSide = dart;
    }

    protected void call(String channel, String method, Object arguments) {
        activity.flutterEngine.messenger.call(channel, method, arguments);
    }

    /** The Dart side's arguments: {"type":0,"params":PARAMS}. */
    protected static Map<String, Object> params(String json) {
        try {
            Map<String, Object> arguments = new HashMap<>();
            arguments.put("type", 0);
            arguments.put("params", StartExample.jsonMap(new JSONObject(json)));
            return arguments;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static byte[] text(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    protected static byte[] packet(int type, byte[] payload) {
        return new CommandPacket(type, payload).encode();
    }

    protected static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            all.writeBytes(part);
        }
        return all.toByteArray();
    }

    /** Registers the host's decoder for a mime type; it keeps every byte it is given. */
    protected static ByteArrayOutputStream hostDecoder(String mime) {
        ByteArrayOutputStream input = new ByteArrayOutputStream();
        ShadowMediaCodec.addDecoder(mime, new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> {
            byte[] bytes = new byte[in.remaining()];
            in.get(bytes);
            input.write(bytes, 0, bytes.length);
        }));
        return input;
    }

    /** Runs the main looper until a received line contains the text; earlier lines are dropped. */
    protected String await(String text) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String line = dart.received.poll();
            if (line != null && line.contains(text)) {
                return line;
            }
            if (line == null) {
                sleep(5);
            }
        }
        fail("nothing received with: " + text);
        return null;
    }

    /** Runs the main looper for a while and returns what was received meanwhile. */
    protected String idle(long millis) {
        StringBuilder lines = new StringBuilder();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (String line; (line = dart.received.poll()) != null; ) {
            lines.append(line).append('\n');
        }
        return lines.toString();
    }

    /** Waits until the device has no open session. */
    protected static void awaitClosed(DeviceStandIn device) {
        long end = System.currentTimeMillis() + 5000;
        while (device.connected()) {
            if (System.currentTimeMillis() > end) {
                fail("session still open");
            }
            sleep(5);
        }
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
