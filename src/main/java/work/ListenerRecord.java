package work;

/**
 * A listener registered on a task; lock guards it, and a null listener means it was removed.
 */
public final class ListenerRecord {
    public final Object lock = new Object();
    public Object listener;

    public ListenerRecord(Object listener) {
        this.listener = listener;
    }
}
