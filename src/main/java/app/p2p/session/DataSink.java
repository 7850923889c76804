/*
 * Sink for byte arrays; LiveSocketHandler posts each as a recording-data event.
 */
package app.p2p.session;

public interface DataSink {
    void write(byte[] data);
}
