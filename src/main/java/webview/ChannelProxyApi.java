package webview;

/**
 * The proxy API of JavaScript channels, each created on the Dart side under a name.
 */
public class ChannelProxyApi extends ProxyApi {

    public ChannelProxyApi(ProxyApiRegistrar registrar) {
        super(registrar);
    }
}
