package com.teldetec.smart;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.p2p.pppp_api.DeviceStandIn;

import io.flutter.plugin.platform.PlatformView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import protocol.CommandPacket;
import video.player.PlayerPlatformView;
import video.player.VideoPlayerSurface;

/**
 * Starts the app: builds MainActivity under Robolectric, then plays the Flutter engine's and the
 * device's part from the script named on the command line, printing every reply and event the
 * Dart side receives and what the app wrote to each device. Script lines (# starts a comment):
 * <pre>
 * device DID                               put a device stand-in online
 * view live|record ID                      create a player view whose channel id is ID
 * call CHANNEL METHOD [JSON]               a method call with JSON (or no) arguments
 * call CHANNEL METHOD hex HEX              a method call with raw-byte arguments
 * push DID CHANNEL text TEXT               the device sends text on a channel
 * push DID CHANNEL hex HEX                 the device sends bytes
 * push DID CHANNEL file PATH               the device sends a file's bytes
 * push DID CHANNEL packet TYPE hex HEX     the device sends one packet (20-byte header + bytes)
 * push DID CHANNEL packet TYPE file PATH
 * close DID CODE                           the device's sessions answer CODE from now on
 * wait MILLIS                              let the app run, then print what it did
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceView.class)
public final class StartExample {

    public static void main(String[] args) {
        System.setProperty("start.script", args[0]);
        Result result = JUnitCore.runClasses(StartExample.class);
        result.getFailures().forEach(failure -> System.out.println("failed: " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    final Map<String, DeviceStandIn> devices = new HashMap<>();
    final DartSide dart = new DartSide();
    MainActivity activity;

    @Test
    public void run() throws Exception {
        if (System.getProperty("start.log") != null) {
            ShadowLog.stream = System.out;
        }
        hostMicrophone();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.flutterEngine.messenger.dartSide = dart;
        System.out.println("started: factories " + activity.flutterEngine.platformViewRegistry.factories.keySet());
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("start.script")));
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            step(line.trim().split("\\s+", 4));
        }
        waitFor(200);
    }

    void step(String[] word) throws Exception {
        switch (word[0]) {
            case "device":
                devices.put(word[1], DeviceStandIn.online(word[1]));
                break;
            case "view":
                showView(activity, word[1].equals("record") ? 1 : 0, word[2]);
                break;
            case "call":
                Object arguments = word.length < 4 ? null
                        : word[3].startsWith("hex ") ? DartSide.hex(word[3].substring(4))
                        : jsonMap(new JSONObject(word[3]));
                activity.flutterEngine.messenger.call(word[1], word[2], arguments);
                break;
            case "push":
                if (!devices.get(word[1]).connected()) {
                    System.out.println("not pushed: " + word[1] + " has no open session");
                    break;
                }
                devices.get(word[1]).send(Integer.parseInt(word[2]), deviceBytes(word[3]));
                break;
            case "close":
                devices.get(word[1]).closeSessions(Integer.parseInt(word[2]));
                break;
            case "wait":
                waitFor(Long.parseLong(word[1]));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + word[0]);
        }
    }

    /**
     * What the engine does when the Dart side shows a player view: creates it, lays it out in the
     * activity and, as the host's surfaces would, tells both surfaces that they exist.
     */
    public static PlayerPlatformView showView(MainActivity activity, int kind, String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("kind", kind);
        PlatformView view = activity.flutterEngine.platformViewRegistry.create(activity, "android_player_view", id.hashCode(), params);
        activity.addContentView(view.getView(), new ViewGroup.LayoutParams(640, 360));
        PlayerPlatformView player = (PlayerPlatformView) view;
        for (VideoPlayerSurface surface : new VideoPlayerSurface[]{player.primaryView, player.secondaryView}) {
            for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(surface.getHolder());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    /**
     * The host's microphone: each read takes as long as the audio it returns would take to
     * speak, as a real one does, and returns a rising sample pattern.
     */
    public static void hostMicrophone() {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(sizeInBytes * 1000L / (record.getSampleRate() * 2));
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < sizeInBytes; i++) {
                    audioData[offsetInBytes + i] = (byte) i;
                }
                return sizeInBytes;
            }
        });
    }

    static byte[] deviceBytes(String spec) throws Exception {
        String[] part = spec.split("\\s+", 2);
        switch (part[0]) {
            case "text":
                return part[1].getBytes(StandardCharsets.UTF_8);
            case "hex":
                return DartSide.hex(part[1]);
            case "file":
                return Files.readAllBytes(Paths.get(part[1]));
            default:
                String[] packet = part[1].split("\\s+", 2);
                return new CommandPacket(Integer.parseInt(packet[0]), deviceBytes(packet[1])).encode();
        }
    }

    static Map<String, Object> jsonMap(JSONObject json) throws Exception {
        Map<String, Object> map = new HashMap<>();
        for (String key : (Iterable<String>) json::keys) {
            Object value = json.get(key);
            map.put(key, value instanceof JSONObject ? jsonMap((JSONObject) value) : value);
        }
        return map;
    }

    /** Runs the main looper for the given time, then prints what arrived and what was written. */
    void waitFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        for (String line; (line = dart.received.poll()) != null; ) {
            System.out.println(line);
        }
        for (DeviceStandIn device : devices.values()) {
            for (int channel = 0; channel < 8; channel++) {
                byte[] bytes = device.written(channel);
                if (bytes.length > 0) {
                    String text = channel == 0 || channel == 3 ? " " + new String(bytes, 20, bytes.length - 20, StandardCharsets.UTF_8) : "";
                    System.out.println("wrote " + device.did + " ch" + channel + " " + DartSide.show(bytes) + text);
                }
            }
        }
    }
}
