package webview;

/**
 * A named JavaScript channel created from the Dart side through its proxy API.
 */
public class ChannelInstance {
    public final String channelName;
    public final ChannelProxyApi api;

    public ChannelInstance(String channelName, ChannelProxyApi api) {
        this.channelName = channelName;
        this.api = api;
    }
}
