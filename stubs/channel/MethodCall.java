/*
 * Stand-in for the Flutter embedding (a host that no registry serves): a method call from the Dart side, its
 * name and its decoded arguments.
 */
package channel;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
