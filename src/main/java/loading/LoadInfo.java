package loading;

/**
 * What is known about one load. CallbackDispatcher's load-error constructor takes it and keeps
 * nothing of it.
 */
public class LoadInfo {
}
