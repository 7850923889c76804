/*
 * Stand-in for the Flutter embedding (a host that no registry serves): the reply of a basic message
 * channel, sent back to the Dart side.
 */
package replies;

public interface MessageReply {
    void reply(Object reply);
}
