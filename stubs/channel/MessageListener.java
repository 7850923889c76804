/*
 * Stand-in for the Flutter embedding (a host that no registry serves): the handler of a method channel.
 */
package channel;

public interface MessageListener {
    void onMethodCall(MethodCall call, MethodResult result);
}
