package webview;

/**
 * The Java side of one Dart proxy class, registering the instances the Dart side creates.
 */
public class ProxyApi {
    public final ProxyApiRegistrar registrar;

    public ProxyApi(ProxyApiRegistrar registrar) {
        this.registrar = registrar;
    }
}
