package util;

/**
 * An event that updates a listener's state (a MetricsListener).
 */
public interface ListenerEvent {
    void applyState(Object listener);
}
