package media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import app.p2p.session.DataSink;

import java.util.Arrays;

/**
 * Microphone capture for talk: while running, run() reads PCM chunks from the recorder and hands
 * each to the sink. The recorder stays null when the platform refuses to create it.
 */
public final class AudioCapture {
    public final DataSink sink;
    public final int bufferSize;
    public volatile boolean running;
    public Object audioRecord;

    /**
     * Read by TaskRunnable kind 5, the service connection result of this capture's API client.
     */
    public Object apiManager;
    public Object apiKey;
    public Object client;
    public Object accountAccessor;
    public Object scopes;
    public boolean serviceBound;

    /**
     * bitWidth 8 records 8-bit PCM, any other value 16-bit; always mono.
     */
    public AudioCapture(int sampleRate, int bitWidth, DataSink sink) {
        this.sink = sink;
        int encoding = bitWidth == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, encoding);
        bufferSize = minSize > 0 ? minSize : sampleRate / 10 * (bitWidth == 8 ? 1 : 2);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, encoding, bufferSize);
        } catch (RuntimeException e) {
            audioRecord = null;
        }
    }

    public void run() {
        AudioRecord recorder = (AudioRecord) audioRecord;
        recorder.startRecording();
        byte[] buffer = new byte[bufferSize];
        while (running) {
            int read = recorder.read(buffer, 0, buffer.length);
            if (read > 0) {
                sink.write(Arrays.copyOf(buffer, read));
            }
        }
    }

    public void release() {
        running = false;
        if (audioRecord != null) {
            ((AudioRecord) audioRecord).release();
            audioRecord = null;
        }
    }
}
