/*
 * Stand-in for the Flutter embedding (a host that no registry serves): the answer to one method call, handed
 * back to the Dart side.
 */
package channel;

public interface MethodResult {
    void success(Object result);

    void notImplemented();
}
