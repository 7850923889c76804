/*
 * Runs on the main thread after VideoStreamThread finds a payload whose fifth byte is 103 or 64.
 * It tells the live connection to stop its loading state for the thread's device.
 */
package app.stream;

import app.p2p.session.LiveConnect;

// 直播，页面拉流停止的任务
public final class LiveStopTask implements Runnable {

    public final VideoStreamThread owner;
    public final int mode;

    public LiveStopTask(VideoStreamThread videoStreamThread, int mode) {
        this.mode = mode;
        this.owner = videoStreamThread;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default:
                VideoStreamThread videoStreamThread = this.owner;
                LiveConnect liveConnect = videoStreamThread.source;
                String deviceUid = videoStreamThread.deviceUid;
                liveConnect.sendEvent("/device/video/loading/stop", deviceUid);
                // The save-cover event is sent only while streaming is true; otherwise only the
                // loading stop goes out.
                if (liveConnect.streaming) {
                    liveConnect.sendEvent("/device/video/save/cover", deviceUid);
                    return;
                }
                return;
        }
    }
}
