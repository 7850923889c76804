/*
 * Stand-in for the Flutter embedding (a host that no registry serves): the reply callback of a
 * basic message channel, called with what the Dart side answered.
 */
package channel;

public interface Reply {
    void onRemoveReference(Object reference);
}
