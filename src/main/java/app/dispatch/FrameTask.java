package app.dispatch;

import android.view.View;

import app.stream.RecordVideoThread;
import app.stream.VideoStreamThread;

import video.player.FrameFeedThread;
import video.player.PlayerPlatformView;

/**
 * Runs on the main thread for one frame: shows the surface of the frame's codec (AVC on the
 * primary surface, HEVC on the secondary), records it as the view's status and feeds the frame to
 * it. Kind 2 comes from the live reader, 3 from the record reader. The codec is taken when the
 * reader creates the task, since by run() the reader may have parsed a frame of another codec.
 */
public final class FrameTask implements Runnable {
    public final Thread reader;
    public final byte[] frame;
    public final int interval;
    public final int kind;
    public final int isH264;

    public FrameTask(Thread reader, byte[] frame, int interval, int kind) {
        this.reader = reader;
        this.frame = frame;
        this.interval = interval;
        this.kind = kind;
        this.isH264 = kind == 2 ? ((VideoStreamThread) reader).isH264 : ((RecordVideoThread) reader).isH264;
    }

    @Override
    public void run() {
        PlayerPlatformView view;
        if (kind == 2) {
            view = ((VideoStreamThread) reader).source.videoSurface;
        } else {
            view = ((RecordVideoThread) reader).session.videoSurface;
        }
        view.status = isH264;
        view.primaryView.setVisibility(isH264 == 1 ? View.VISIBLE : View.INVISIBLE);
        view.secondaryView.setVisibility(isH264 == 1 ? View.INVISIBLE : View.VISIBLE);
        new FrameFeedThread(view, frame, isH264).start();
    }
}
