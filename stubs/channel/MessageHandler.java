/*
 * Stand-in for the Flutter embedding (a host that no registry serves): the handler of a basic
 * message channel, given the decoded message and the reply to answer it with.
 */
package channel;

import replies.MessageReply;

public interface MessageHandler {
    void handleCall(Object message, MessageReply reply);
}
