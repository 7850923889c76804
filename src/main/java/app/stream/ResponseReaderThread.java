/*
 * Reads command responses for a live session from channel 3 and answers pending callbacks in the
 * order they were added, without looking at the response content. Bytes are decoded as UTF-8 into
 * lineBuffer, and each complete response ending in the separator string goes to the oldest
 * MethodResult in callbacks. When stopped is set, every callback still waiting receives the code 1
 * reply from ErrorResponder.
 */
package app.stream;

import channel.MethodResult;

import com.p2p.pppp_api.PPCS_APIs;
import com.teldetec.Util.P2PUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.p2p.session.LiveConnect;

// 直播，读取命令回调
public final class ResponseReaderThread extends Thread {

    /**
     * Queue of pending callbacks: index 0 is answered by the next non-empty response, so they must
     * be added in the same order the requests are sent.
     */
    public final List callbacks;
    public final LiveConnect source;
    public volatile boolean stopped = false;
    /**
     * Holds a partial response between reads; as a field, it survives across loop passes.
     */
    public final StringBuilder lineBuffer = new StringBuilder();

    public ResponseReaderThread(LiveConnect liveConnect) {
        this.source = liveConnect;
        String deviceId = liveConnect.deviceId;
        callbacks = Collections.synchronizedList(new ArrayList());
    }

    @Override
    public final void run() {
        super.run();
        List callbacks = this.callbacks;
        readLoop:
        while (!this.stopped) {
            final int[] status = new int[1];
            LiveConnect liveConnect = this.source;
            int session = liveConnect.session;
            byte channel = (byte) 3;
            int checkResult = PPCS_APIs.PPCS_Check_Buffer(session, channel, null, status);
            int bufferSize = status[0];
            if (checkResult == 0 && bufferSize > 0) {
                byte[] buffer = new byte[bufferSize];
                int[] recvSize = {bufferSize};
                int ret = PPCS_APIs.PPCS_Read(liveConnect.session, channel, buffer, recvSize, 100);
                int readSize = recvSize[0];
                // A time-out that still delivered bytes is accepted; other errors or an empty read
                // retry at once, without the sleep.
                if (ret != 0 && ret != PPCS_APIs.ERROR_PPCS_TIME_OUT || readSize <= 0) {
                    continue;
                }
                String received = new String(buffer, 0, readSize, StandardCharsets.UTF_8);
                StringBuilder lineBuffer = this.lineBuffer;
                lineBuffer.append(received);
                while (true) {
                    int length = lineBuffer.indexOf("---------------------------------------27cf0785-7697-4251-b80a-6f49592ee32a");
                    if (length == -1) {
                        continue readLoop;
                    }
                    String command = lineBuffer.substring(0, length);
                    // Empty pieces from adjacent separators are removed without consuming a
                    // callback.
                    if (command.isEmpty()) {
                        lineBuffer.delete(0, length + 75);
                        continue;
                    }
                    // 响应按发送顺序对应回调
                    MethodResult methodResult = null;
                    // Locks the list itself, which is the lock Collections.synchronizedList uses,
                    // so isEmpty, get and remove act as one step against other list calls.
                    synchronized (callbacks) {
                        if (!callbacks.isEmpty()) {
                            methodResult = (MethodResult) callbacks.get(0);
                            callbacks.remove(0);
                        }
                    }
                    // With no callback waiting, the response is still removed from lineBuffer and
                    // is lost.
                    if (methodResult != null) {
                        try {
                            methodResult.success(command);
                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
                    }
                    lineBuffer.delete(0, length + 75);
                }
            }
            P2PUtil.sleepMillis(50L);
        }
        callbacks.forEach(new ErrorResponder());
        callbacks.clear();
    }
}
