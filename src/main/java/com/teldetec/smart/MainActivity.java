package com.teldetec.smart;

import app.p2p.session.RadarConnect;
import app.p2p.session.RadarMessageHandler;

import channel.SocketClient;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import org.json.JSONObject;

import java.util.Map;

import video.player.PlayerViewPlugin;

/**
 * The Flutter activity: adds the player view plugin to the engine and opens the radar channel.
 * It holds the values the connections and readers read.
 */
public class MainActivity extends FlutterActivity {

    /**
     * The LAN search mode passed to every PPCS connect (1 searches the LAN first).
     */
    public static int connectMode = 1;

    /**
     * Set while the activity is paused: readers drain and drop what the device sends and no frame
     * is decoded.
     */
    public static volatile boolean paused;

    public static final String RADAR_CHANNEL = "/radar/channel";

    public RadarConnect radarConnect;

    /**
     * Method arguments come as JSON text or as a map of the Dart side's values.
     */
    public static String toJsonString(Object arguments) {
        if (arguments instanceof Map) {
            return new JSONObject((Map) arguments).toString();
        }
        return String.valueOf(arguments);
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        flutterEngine.addPlugin(new PlayerViewPlugin());
        radarConnect = new RadarConnect();
        radarConnect.deviceId = "radar";
        radarConnect.socket = new SocketClient(flutterEngine.messenger, RADAR_CHANNEL);
        radarConnect.socket.setHandler(new RadarMessageHandler(radarConnect));
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }
}
