package analytics;

/**
 * The moment a playback event happened. CallbackDispatcher's secondary constructors take it and
 * keep nothing of it.
 */
public class EventTime {
}
