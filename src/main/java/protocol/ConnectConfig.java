package protocol;

import org.json.JSONObject;

/**
 * Connection settings read from the params of socket/connect: the device UID, the server (init)
 * string, the connect retries and the second limit.
 */
public final class ConnectConfig {
    public final String deviceUid;
    public final String serverString;
    public int maxRetries;
    public int reconnectLimit;

    public ConnectConfig(JSONObject params) {
        deviceUid = params.optString("uid");
        serverString = params.optString("server");
        maxRetries = params.optInt("maxRetries", 3);
        reconnectLimit = params.optInt("reconnectLimit", 3);
    }
}
