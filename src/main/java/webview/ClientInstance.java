package webview;

import android.webkit.WebViewClient;

/**
 * A WebViewClient created from the Dart side through its proxy API.
 */
public class ClientInstance extends WebViewClient {
    public final ProxyApi api;

    public ClientInstance(ProxyApi api) {
        this.api = api;
    }
}
