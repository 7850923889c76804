package audio;

import completer.Completer;
import offsets.OffsetHolder;

/**
 * A task on a source that completes its Completer when done. Kind 0 releases an AudioSource's
 * recorder and completes with null; kind 20 fetches an OffsetHolder's offset and completes with it.
 */
public class SourceTask implements Runnable {
    private final Object target;
    private final int kind;
    private final Completer completer;

    public SourceTask(Object target, int kind, Completer completer) {
        this.target = target;
        this.kind = kind;
        this.completer = completer;
    }

    @Override
    public void run() {
        if (kind == 0) {
            ((AudioSource) target).recorder.release();
            completer.set(null);
        } else {
            completer.set(((OffsetHolder) target).offset);
        }
    }
}
