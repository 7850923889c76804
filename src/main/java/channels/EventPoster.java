package channels;

/**
 * A connection's own event method: posts an event with its payload to the Dart side.
 */
public interface EventPoster {
    void postEvent(String eventName, String sn, Object data);
}
