package dispatch;

import app.stream.StreamReaderThread;

import channels.EventPoster;

/**
 * Hands one audio payload from the device to the Dart side as a /device/audio/data event: kind 2
 * from a live connection, 3 from a radar connection, 4 from a record connection.
 */
public final class DispatchRunnable implements Runnable {
    public final StreamReaderThread reader;
    public final int kind;
    public final byte[] payload;

    public DispatchRunnable(StreamReaderThread reader, int kind, byte[] payload) {
        this.reader = reader;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void run() {
        ((EventPoster) reader.source).postEvent("/device/audio/data", reader.sourceId, payload);
    }
}
