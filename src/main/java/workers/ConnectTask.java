package workers;

import app.p2p.session.DeviceConnection;
import app.p2p.session.LiveConnect;
import app.p2p.session.RadarConnect;

/**
 * Connects a connection off the calling thread: mode 3 a live connection, 4 a radar connection,
 * 5 a record connection, each through the server when the flag is set.
 */
public final class ConnectTask implements Runnable {
    public final Object connection;
    public final int mode;
    public final boolean byServer;

    public ConnectTask(Object connection, int mode, boolean byServer) {
        this.connection = connection;
        this.mode = mode;
        this.byServer = byServer;
    }

    @Override
    public void run() {
        switch (mode) {
            case 3:
                ((LiveConnect) connection).connect(byServer);
                break;
            case 4:
                ((RadarConnect) connection).connect(byServer);
                break;
            default:
                ((DeviceConnection) connection).connect(byServer);
        }
    }
}
