/*
 * Pulls raw bytes from channel 1 of a P2P session on its own thread, splits them into video frames
 * at an 8-byte sync pattern, and posts each frame to the main looper. Bytes accumulate in cache
 * across reads. Each pass scans a snapshot for sync patterns and reads the 20-byte header that
 * starts at each one. It then keeps only the last header and the bytes after it for the next pass.
 * Parameter-set bytes reset frameIndex, set isH264 and post a RecordStopTask, while frames of
 * accepted types go out as FrameTask objects.
 */
package app.stream;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.p2p.pppp_api.PPCS_APIs;
import com.teldetec.Util.P2PUtil;
import com.teldetec.smart.MainActivity;

import app.dispatch.FrameTask;
import app.p2p.session.DeviceConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * 解码调用类（实时和回放公用）
 */
public final class RecordVideoThread extends Thread {
    public final DeviceConnection session;
    public final String deviceId;
    /**
     * Volatile so that a stop set from another thread is seen by both loops in run.
     */
    public volatile boolean stopped = false;
    public int frameIndex = 0;
    public int isH264 = 1;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ByteBuffer typeBuffer = ByteBuffer.allocate(4);
    public final ByteBuffer intervalBuffer = ByteBuffer.allocate(4);
    /**
     * Carries unsplit bytes from one read to the next, beginning with the header of the frame not
     * yet closed.
     */
    public final ByteArrayOutputStream cache = new ByteArrayOutputStream();

    // 帧同步头固定
    public static final byte[] SYNC_PATTERN = {(byte)0xAA, (byte)0xAA, (byte)0xAA, (byte)0xAA, (byte)0x55, (byte)0x55, (byte)0x55, (byte)0x55};

    public RecordVideoThread(final DeviceConnection connection) {
        session = connection;
        deviceId = connection.recordName;
    }

    @Override
    public final void run() {
        final ByteArrayOutputStream cache = this.cache;
        super.run();
        // 持续拉取设备端缓冲的数据
        while (!stopped) {
            // While the session is paused nothing is read, and the loop polls again after 40 ms.
            if (session.paused) {
                P2PUtil.sleepMillis(40L);
            } else {
                final int[] len = new int[1];
                // The fourth argument receives a byte count for channel 1; zero means nothing is
                // waiting, so the thread sleeps instead of reading.
                PPCS_APIs.PPCS_Check_Buffer(session.handle, (byte) 1,
                                            null, len);
                if (len[0] == 0) {
                    P2PUtil.sleepMillis(40L);
                } else {
                    byte[] cacheBuf = new byte[len[0]];
                    // readLen requests the reported count and is used afterward as the number of
                    // bytes actually read.
                    int[] readLen = new int[]{len[0]};
                    int readResult = PPCS_APIs.PPCS_Read(session.handle,(byte)1, cacheBuf, readLen, -1);
                    // Bytes read while MainActivity.paused is set are dropped rather than cached,
                    // so data arriving at that moment never reaches a frame.
                    if (MainActivity.paused) {
                        continue;
                    } else {
                        if (readResult == PPCS_APIs.ERROR_PPCS_INVALID_PREFIX ||
                            readResult == PPCS_APIs.ERROR_PPCS_INVALID_SESSION_HANDLE ||
                            readLen[0] == 0) {
                            continue;
                        }
                        try {
                            cache.write(cacheBuf, 0, readLen[0]);
                        } catch (Exception e) {
                            e.fillInStackTrace();
                        }
                        final byte[] data = cache.toByteArray();
                        int start = 0;
                        // end marks the next sync pattern; when none is found the scan is skipped
                        // and all cached bytes wait for more data.
                        int end = P2PUtil.indexOf(data, start, SYNC_PATTERN);

                        // 判断帧同步头位置
                        while (!stopped && end != -1) {
                            // 剩余数据不足一个帧头（20字节）
                            if (start + 20 > data.length) {
                                break;
                            }

                            final long startDecodeTime = System.currentTimeMillis();
                            // 首帧从数据开头读帧头，其余帧读上一个同步头后的帧头
                            int headerStart = start > 0 ? start - 20 : start;
                            // Header bytes 16 to 19, read little-endian, give the interval passed
                            // to FrameTask; the header used is the one that opened this frame.
                            byte[] intervalBytes = Arrays.copyOfRange(data, headerStart + 16, headerStart + 20);
                            ((Buffer) intervalBuffer).clear();
                            ((Buffer) intervalBuffer.put(intervalBytes)).flip();
                            intervalBuffer.order(ByteOrder.LITTLE_ENDIAN);
                            int interval = intervalBuffer.getInt(); //帧间隔
                            byte[] typeBytes = Arrays.copyOfRange(data, headerStart + 8, headerStart + 12);
                            ((Buffer) typeBuffer).clear();
                            ((Buffer) typeBuffer.put(typeBytes)).flip();
                            typeBuffer.order(ByteOrder.LITTLE_ENDIAN);
                            int frameDataType = typeBuffer.getInt(); //自定义帧类型
                            // Only types 0, 1, 2, 128 and 129 are processed; frames of any other
                            // type are neither checked for a codec nor posted.
                            boolean isValidFrameType = frameDataType >= 0 && frameDataType <= 2 || frameDataType == 128 || frameDataType == 129;  // 需要处理的帧类型

                            // With start 0 the slice runs from the cache start, so a header kept
                            // from the last pass is part of it.
                            byte[] frameArr = Arrays.copyOfRange(data, start, end);
                            if (frameArr.length > 5) {
                                if (isValidFrameType) {
                                    // Byte 4 follows a 4-byte start code; 0x67 is an H.264 SPS
                                    // header byte and 0x40 an H.265 VPS header byte, the codec
                                    // markers checked here.
                                    byte[] nalHeader = Arrays.copyOfRange(frameArr, 4, 5);
                                    if (nalHeader[0] == 0x67) {
                                        frameIndex = 0;
                                        isH264 = 1;
                                        handler.post(new RecordStopTask(this, 0));
                                        Log.d("RecordVideoThread", (session.streamingActive ? "直播流-" : "回放流-") + "自定义帧类型:" + frameDataType + "--h264关键帧：" + String.format("%02X", nalHeader[0]) + "--帧间隔：" + interval);
                                    } else if (nalHeader[0] == 0x40) {
                                        isH264 = 0;
                                        handler.post(new RecordStopTask(this, 1));
                                        Log.d("RecordVideoThread", (session.streamingActive ? "直播流-" : "回放流-") + "自定义帧类型:" + frameDataType + "--h265关键帧：" + String.format("%02X", nalHeader[0]) + "--帧间隔：" + interval);
                                    }
                                }
                            }

                            if (frameArr.length > 0) {
                                if (isValidFrameType) {
                                    handler.post(new FrameTask(this, frameArr, interval, 3));
                                }
                            }
                            // Measures only parsing and posting, since the posted tasks run later
                            // on the main looper.
                            long decodeTime = System.currentTimeMillis() - startDecodeTime;
                            if (decodeTime > 40) {
                                Log.d("RecordVideoThread", "解码时间过长" + decodeTime);
                            }
                            // Skips the 20-byte header at end; e.g. a sync pattern at 30 puts the
                            // next frame start at 50.
                            start = end + 20;
                            if (start >= data.length) {
                                break;
                            }
                            end = P2PUtil.indexOf(data, start, SYNC_PATTERN);
                        }

                        // 清空缓存，保留未处理完的数据
                        cache.reset();
                        // Backs up to keep the header of the frame not yet closed. Trace: 100
                        // cached bytes with one pattern at 30 give start 50, so bytes 30 to 99 are
                        // kept and the next pass reads that header at 0. With no pattern, start
                        // stays 0 and everything is kept.
                        start = Math.max(start - 20, 0);
                        if (start >= 0) {
                            byte[] b = P2PUtil.copyRange(start, data.length, data);
                            try {
                                cache.write(b);
                            } catch (IOException e2) {
                                throw new RuntimeException(e2);
                            }
                        }
                    }
                }
            }
        }
    }

}
