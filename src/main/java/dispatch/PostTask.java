package dispatch;

import app.p2p.session.DeviceConnection;
import app.p2p.session.LiveConnect;
import app.p2p.session.RadarConnect;

/**
 * Delivers one event to the Dart side on the connection's channel: kind 23 a live connection, 24 a
 * radar connection, 25 a record connection.
 */
public final class PostTask implements Runnable {
    public final Object connection;
    public final String eventName;
    public final Object data;
    public final int kind;

    public PostTask(Object connection, String eventName, Object data, int kind) {
        this.connection = connection;
        this.eventName = eventName;
        this.data = data;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 23:
                ((LiveConnect) connection).socket.invokeMethod(eventName, data);
                break;
            case 24:
                ((RadarConnect) connection).socket.invokeMethod(eventName, data);
                break;
            default:
                ((DeviceConnection) connection).videoSender.invokeMethod(eventName, data);
        }
    }
}
