/*
 * Stand-in for the Flutter embedding (a host that no registry serves): the binary messenger between the Dart
 * side and the Java side. A run plays the Dart side: call() routes a method call to the handler
 * set on the channel, and replies and invokeMethod events go to the DartSide it installed.
 */
package channel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Messenger {

    /** What the Dart side receives. */
    public interface DartSide {
        void onReply(String channel, String method, Object reply);

        void onNotImplemented(String channel, String method);

        /** The error the engine answers with (code "error") when a handler throws. */
        void onError(String channel, String method, String message);

        void onEvent(String channel, String method, Object arguments);
    }

    public final Map<String, MessageListener> handlers = new ConcurrentHashMap<>();

    public volatile DartSide dartSide;

    /**
     * Sends a method call from the Dart side; a channel without a handler is not implemented, and
     * a RuntimeException thrown by the handler is answered with an error, as the engine does.
     */
    public void call(String channel, String method, Object arguments) {
        MethodResult result = new MethodResult() {
            @Override
            public void success(Object reply) {
                dartSide.onReply(channel, method, reply);
            }

            @Override
            public void notImplemented() {
                dartSide.onNotImplemented(channel, method);
            }
        };
        MessageListener handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            try {
                handler.onMethodCall(new MethodCall(method, arguments), result);
            } catch (RuntimeException e) {
                dartSide.onError(channel, method, e.getMessage());
            }
        }
    }
}
