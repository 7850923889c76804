/*
 * Runs work picked by kind on whichever thread calls run. The two teardown paths work the same
 * way: each PPCS result code goes to the connection's own error handler, the handle is
 * force-closed and set to -1, and the shared P2P SDK is deinitialized unless a connect is still
 * under way and no release or disconnect is pending.
 */
package workers;

import app.p2p.session.DeviceConnection;
import app.p2p.session.RadarConnect;

import com.p2p.P2PSDK;
import com.p2p.pppp_api.PPCS_APIs;

import media.AudioCapture;

/**
 * Work run on its own thread: kind 7 runs an audio capture, 8 tears a radar session down and 9 a
 * record session, as ConnectionTask mode 0 does for a live one.
 */
public final class BackgroundTask implements Runnable {
    public final Object target;
    public final int kind;

    public BackgroundTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 7:
                ((AudioCapture) target).run();
                break;
            case 8: {
                RadarConnect radar = (RadarConnect) target;
                radar.handleError(PPCS_APIs.PPCS_Connect_Break());
                // Only a positive session is force-closed; setting it to -1 afterwards makes a
                // repeated teardown skip the close.
                if (radar.session > 0) {
                    radar.handleError(PPCS_APIs.PPCS_ForceClose(radar.session));
                    radar.session = -1;
                }
                // For example, connecting true and released false keeps the SDK alive; every other
                // combination deinitializes it.
                if (!radar.connecting || radar.released) {
                    P2PSDK.getInstance().deInitializeP2P();
                }
                break;
            }
            // Every kind other than 7 and 8 lands here, not just 9, and casts target to
            // DeviceConnection, so a mismatched target throws ClassCastException.
            default: {
                DeviceConnection connection = (DeviceConnection) target;
                connection.handleConnectionErrorCode(PPCS_APIs.PPCS_Connect_Break());
                if (connection.handle > 0) {
                    connection.handleConnectionErrorCode(PPCS_APIs.PPCS_ForceClose(connection.handle));
                    connection.handle = -1;
                }
                if (!connection.reconnecting || connection.disconnectPending) {
                    P2PSDK.getInstance().deInitializeP2P();
                }
            }
        }
    }
}
