/*
 * Finishes an asynchronous PixelCopy: on success it writes the copied bitmap as a JPEG to path and
 * reports done; on a failed copy or a write error it reports failed.
 */
package video.player;

import android.graphics.Bitmap;
import android.view.PixelCopy;

import app.p2p.session.ReplyResult;

import java.io.FileOutputStream;
import java.io.IOException;

public final class SnapshotSaveListener implements PixelCopy.OnPixelCopyFinishedListener {

    public final String path;

    public final Bitmap bitmap;

    public final ReplyResult callback;

    public SnapshotSaveListener(String path, Bitmap bitmap, ReplyResult callback){
        this.path = path;
        this.bitmap = bitmap;
        this.callback = callback;
    }

    @Override
    public void onPixelCopyFinished(int copyResult) {
        if (copyResult == PixelCopy.SUCCESS) {

            try {
                FileOutputStream stream = new FileOutputStream(path);
                // 100 is the highest JPEG quality; FileOutputStream creates the file or truncates
                // an existing one.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.close();
                // callback may be null, as when stopRecording only wants the file; then nothing is
                // reported.
                if(callback != null){
                    callback.replyDone();
                }
            } catch (IOException e) {
                e.fillInStackTrace();
                if(callback != null){
                    callback.replyFailed();
                }
            }
        } else {
            if(callback != null){
                callback.replyFailed();
            }
        }
    }
}
