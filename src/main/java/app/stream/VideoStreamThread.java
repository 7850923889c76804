/*
 * Pulls the live video byte stream from channel 1 of a LiveConnect and cuts it into frames for the
 * main thread. Each read is appended to a byte stream, and frame headers are found by the
 * eight-byte FRAME_MAGIC marker. The payload between one header and the next is posted as a
 * FrameTask together with the interval read from its header. A payload whose fifth byte is 103 or
 * 64 also updates isH264 and posts a LiveStopTask. Bytes from the last header onward are carried
 * into the next read, so a frame split across reads is completed later.
 */
package app.stream;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.p2p.pppp_api.PPCS_APIs;
import com.teldetec.Util.P2PUtil;
import com.teldetec.smart.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import app.p2p.session.LiveConnect;
import app.dispatch.FrameTask;

// 直播，拉流线程
public final class VideoStreamThread extends Thread {

    public final String deviceUid;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reusable 4-byte buffers for decoding the little-endian header fields; only this thread uses
     * them.
     */
    public final ByteBuffer intBuffer;
    /**
     * Reset to 0 whenever a payload's fifth byte is 103.
     */
    public int frameIndex = 0;
    public final ByteBuffer typeBuffer;
    public volatile boolean stopped = false;
    /**
     * Set to 1 after a payload whose fifth byte is 103 (logged as H.264) and to 0 after one with
     * 64 (logged as H.265); it keeps its value between such payloads.
     */
    public int isH264 = 1;
    public final LiveConnect source;
    /**
     * Eight-byte marker at the start of each 20-byte frame header.
     */
    public static final byte[] FRAME_MAGIC = {-86, -86, -86, -86, 85, 85, 85, 85};

    public VideoStreamThread(LiveConnect liveConnect) {
        this.source = liveConnect;
        deviceUid = liveConnect.deviceId;
        this.typeBuffer = ByteBuffer.allocate(4);
        this.intBuffer = ByteBuffer.allocate(4);
    }

    @Override
    public final void run() {
        super.run();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        while (!this.stopped) {
            LiveConnect liveConnect = this.source;
            // videoPaused leaves data waiting on the channel. MainActivity.paused below reads
            // the data and drops it instead.
            if (liveConnect.videoPaused) {
                P2PUtil.sleepMillis(40L);
                continue;
            }
            final int[] status = new int[1];
            int session = liveConnect.session;
            byte channel = (byte) 1;
            int ret = PPCS_APIs.PPCS_Check_Buffer(session, channel, null, status);
            final int buffSize = status[0];
            // A failed check or an empty channel goes to the sleep of 40 at the end of the loop.
            if (ret == 0 && buffSize != 0) {
                byte[] buffer = new byte[buffSize];
                int[] recvSize = {buffSize};
                int readRet = PPCS_APIs.PPCS_Read(liveConnect.session, channel, buffer, recvSize, -1);
                // The bytes were already read, so while paused they never reach os and are lost
                // rather than delayed.
                if (MainActivity.paused) {
                    P2PUtil.sleepMillis(300L);
                    continue;
                }
                final int readSize = recvSize[0];
                // As in the other readers, a time-out that delivered data is used; other errors or
                // zero bytes retry right away.
                if (readRet != 0 && readRet != PPCS_APIs.ERROR_PPCS_TIME_OUT || readSize == 0) {
                    continue;
                }
                try {
                    os.write(buffer, 0, readSize);
                } catch (Exception exp) {
                    exp.fillInStackTrace();
                }
                // os holds the tail kept from the last read plus this read, so after the first
                // frame the buffer begins with a kept header.
                byte[] readableBuffer = os.toByteArray();
                byte[] magic = FRAME_MAGIC;
                int nextHeader = P2PUtil.indexOf(readableBuffer, 0, magic);
                // position is where the next payload starts, and its header sits 20 bytes before
                // it; on the first pass, header and position are both 0.
                int position = 0;
                // E.g. with a header at 0, a 100-byte payload, the next header at 120 and 150
                // bytes in all: pass one finds nextHeader 0, posts nothing because the frame is
                // empty, and moves to 20. Pass two reads the type and interval from bytes 8..12
                // and 16..20, posts bytes 20..120 and moves to 140. No further marker is found, so
                // the loop ends and bytes from 120 on are kept.
                while (!this.stopped && nextHeader != -1 && position + 20 <= readableBuffer.length) {
                    if (position + 20 <= readableBuffer.length) {
                        // 帧头共 20 字节：8 字节标识，8..12 为帧类型，16..20 为帧间隔
                        int headerStart;
                        if (position > 0) {
                            headerStart = position - 20;
                        } else {
                            headerStart = position;
                        }
                        byte[] intervalBuffer = Arrays.copyOfRange(readableBuffer, headerStart + 16, headerStart + 20);
                        ByteBuffer integerBuffer = this.intBuffer;
                        integerBuffer.clear();
                        integerBuffer.put(intervalBuffer).flip();
                        ByteOrder order = ByteOrder.LITTLE_ENDIAN;
                        integerBuffer.order(order);
                        int interval = integerBuffer.getInt();
                        byte[] typeBytes = Arrays.copyOfRange(readableBuffer, headerStart + 8, headerStart + 12);
                        ByteBuffer typeBuffer = this.typeBuffer;
                        typeBuffer.clear();
                        typeBuffer.put(typeBytes).flip();
                        typeBuffer.order(order);
                        int type = typeBuffer.getInt();
                        byte[] frame = Arrays.copyOfRange(readableBuffer, position, nextHeader);
                        // Payloads with any other header type are not posted, but they are still
                        // consumed.
                        boolean isValidFrameType = (type >= 0 && type <= 2) || type == 128 || type == 129;
                        Handler handler = this.handler;
                        if (frame.length > 5 && isValidFrameType) {
                            // Only the fifth payload byte is checked; the log labels 103 as an
                            // H.264 key frame and 64 as an H.265 one.
                            byte[] nalHeader = Arrays.copyOfRange(frame, 4, 5);
                            byte nalType = nalHeader[0];
                            if (nalType == 103) {
                                this.frameIndex = 0;
                                this.isH264 = 1;
                                handler.post(new LiveStopTask(this, 0));
                                Log.d("LiveVideoThread", (liveConnect.streaming ? "直播流-" : "回放流-") + "自定义帧类型:" + type + "--h264关键帧：" + String.format("%02X", Byte.valueOf(nalHeader[0])) + "--帧间隔：" + interval);
                            } else if (nalType == 64) {
                                this.isH264 = 0;
                                handler.post(new LiveStopTask(this, 1));
                                Log.d("LiveVideoThread", (liveConnect.streaming ? "直播流-" : "回放流-") + "自定义帧类型:" + type + "--h265关键帧：" + String.format("%02X", Byte.valueOf(nalHeader[0])) + "--帧间隔：" + interval);
                            }
                        }
                        if (frame.length > 0 && isValidFrameType) {
                            // copyOfRange gives the posted task its own bytes, which stay intact
                            // after os is reset.
                            handler.post(new FrameTask(this, frame, interval, 2));
                        }
                        position = nextHeader + 20;
                        // A header that ends exactly at the buffer end has no payload yet, so the
                        // loop stops and that header is kept.
                        if (position >= readableBuffer.length) {
                            break;
                        }
                        nextHeader = P2PUtil.indexOf(readableBuffer, position, magic);
                    }
                }
                os.reset();
                // 保留最后一个帧头之后未处理完的数据
                int remainderStart = Math.max(position - 20, 0);
                if (remainderStart >= 0) {
                    byte[] remainder = P2PUtil.copyRange(remainderStart, readableBuffer.length, readableBuffer);
                    try {
                        os.write(remainder);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
                continue;
            }
            P2PUtil.sleepMillis(40L);
        }
        try {
            os.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
