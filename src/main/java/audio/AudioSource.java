package audio;

import android.media.AudioRecord;

import java.util.concurrent.Executor;

/**
 * A microphone source: its recorder, and the executor all work on it runs on.
 */
public class AudioSource {
    public final Executor executor;
    public final AudioRecord recorder;

    public AudioSource(Executor executor, AudioRecord recorder) {
        this.executor = executor;
        this.recorder = recorder;
    }
}
