package webview;

import instances.InstanceManager;

/**
 * What the proxy APIs share: the instance manager of the objects the Dart side knows.
 */
public class ProxyApiRegistrar {
    public final InstanceManager instanceManager;

    public ProxyApiRegistrar(InstanceManager instanceManager) {
        this.instanceManager = instanceManager;
    }
}
