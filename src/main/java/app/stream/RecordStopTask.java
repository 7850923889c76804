/*
 * Runs a stop step for a RecordVideoThread: it dispatches the loading stop event for its device
 * through the DeviceConnection and then, only when streamingActive is false, a save-cover event.
 */
package app.stream;

import app.p2p.session.DeviceConnection;

// 录播，页面拉流停止的任务
public final class RecordStopTask implements Runnable {

    public final RecordVideoThread owner;
    public final int mode;

    public RecordStopTask(RecordVideoThread recordVideoThread, int mode) {
        this.mode = mode;
        this.owner = recordVideoThread;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default:
                RecordVideoThread recordVideoThread = this.owner;
                String deviceId = recordVideoThread.deviceId;
                DeviceConnection deviceConnect = recordVideoThread.session;
                deviceConnect.dispatchEvent("/device/video/loading/stop", deviceId);
                // This condition is the reverse of the one in LiveStopTask, which saves the cover
                // only while streaming.
                if (!deviceConnect.streamingActive) {
                    deviceConnect.dispatchEvent("/device/video/save/cover", deviceId);
                    return;
                }
                return;
        }
    }
}
