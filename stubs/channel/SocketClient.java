/*
 * Stand-in for the Flutter embedding (a host that no registry serves): a named method channel on a messenger.
 */
package channel;

public final class SocketClient {
    public final Messenger messenger;
    public final String name;

    public SocketClient(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setHandler(MessageListener handler) {
        messenger.handlers.put(name, handler);
    }

    /** Delivers an event to the Dart side. */
    public void invokeMethod(String method, Object arguments) {
        messenger.dartSide.onEvent(name, method, arguments);
    }
}
