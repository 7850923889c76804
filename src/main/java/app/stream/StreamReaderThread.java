/*
 * Runs one of three polling loops, picked by the constructor used: kind 0 reads a LiveConnect,
 * kind 1 a RadarConnect, kind 2 a DeviceConnection, each through PPCS_Check_Buffer and PPCS_Read
 * with the byte argument 2 until stopRequested becomes true. Each read is appended to pending, and
 * the combined bytes are cut into 20-byte headers and the payloads that follow them. A
 * DispatchRunnable tagged 2, 3 or 4 by branch carries each qualifying payload. The unparsed tail
 * is written back into pending, so a frame split across reads completes on a later pass.
 */
package app.stream;

import android.os.Handler;
import android.os.Looper;

import app.p2p.session.DeviceConnection;
import app.p2p.session.LiveConnect;
import app.p2p.session.RadarConnect;

import com.p2p.pppp_api.PPCS_APIs;
import com.teldetec.Util.P2PUtil;
import com.teldetec.smart.MainActivity;

import dispatch.DispatchRunnable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Continuously reads data from a P2P session, splits it into frames at
 * header markers, and forwards frames of type 3 to the main thread via Handler.
 */
public final class StreamReaderThread extends Thread {
    /**
     * Bound to the main looper, so each posted DispatchRunnable runs on the main thread rather
     * than on this reader.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each branch scans for its own marker array; the three arrays hold equal bytes, so all
     * branches cut frames at the same points.
     */
    public static final byte[] HEADER_MARKER_A = new byte[]{(byte) 0xaa, (byte) 0xaa, (byte) 0xaa, (byte) 0xaa, (byte) 0x55, (byte) 0x55, (byte) 0x55, (byte) 0x55};
    public static final byte[] HEADER_MARKER_B = new byte[]{(byte) 0xaa, (byte) 0xaa, (byte) 0xaa, (byte) 0xaa, (byte) 0x55, (byte) 0x55, (byte) 0x55, (byte) 0x55};
    public static final byte[] HEADER_MARKER_C = new byte[]{(byte) 0xaa, (byte) 0xaa, (byte) 0xaa, (byte) 0xaa, (byte) 0x55, (byte) 0x55, (byte) 0x55, (byte) 0x55};

    /**
     * Fixed by the constructor as 0, 1 or 2; run casts source to the matching connection type, so
     * the two must agree.
     */
    public final int kind;
    public final Object source;
    public final String sourceId;

    /**
     * Volatile so a stop written by another thread is seen by the loop checks in run.
     */
    public volatile boolean stopRequested = false;
    public final ByteBuffer typeBuffer = ByteBuffer.allocate(4);
    public final ByteBuffer lengthBuffer = ByteBuffer.allocate(4);
    /**
     * After each scan it is reset and refilled with combined from max(start - 20, 0) to the end.
     */
    public final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public StreamReaderThread(LiveConnect liveConnect) {
        super();
        this.kind = 0;
        this.source = liveConnect;
        this.sourceId = liveConnect.deviceId;
    }

    public StreamReaderThread(RadarConnect session) {
        super();
        this.kind = 1;
        this.source = session;
        this.sourceId = session.deviceId;
    }

    public StreamReaderThread(DeviceConnection connection) {
        super();
        this.kind = 2;
        // For this kind sourceId comes from recordName rather than a deviceId field.
        this.sourceId = connection.recordName;
        this.source = connection;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                // Thread.run does nothing here because all three constructors call super() with no
                // Runnable.
                super.run();
                LiveConnect session = (LiveConnect) source;
                while (!stopRequested) {
                    // While videoPaused is set nothing is read and the flag is rechecked every 40
                    // ms.
                    if (session.videoPaused) {
                        P2PUtil.sleepMillis(40);
                        continue;
                    }

                    int[] checkLen = new int[1];
                    // Only the length reported in checkLen is used; zero means nothing waits, and
                    // the loop sleeps 40 ms instead of reading.
                    PPCS_APIs.PPCS_Check_Buffer(session.session, (byte) 2, null, checkLen);
                    int available = checkLen[0];
                    if (available == 0) {
                        P2PUtil.sleepMillis(40);
                        continue;
                    }

                    byte[] readBuf = new byte[available];
                    int[] readLen = new int[]{available};
                    // readLen goes in holding the requested size and its first element is read
                    // back as the count to keep.
                    int readResult = PPCS_APIs.PPCS_Read(session.session, (byte) 2, readBuf, readLen, -1);

                    // When MainActivity.paused is set the bytes just read are dropped, not
                    // buffered, so the frame they belonged to is lost.
                    if (MainActivity.paused) continue;
                    int realReadLen = readLen[0];
                    // On either error code or an empty read the loop retries at once without
                    // sleeping.
                    if (readResult == PPCS_APIs.ERROR_PPCS_INVALID_PREFIX || readResult == PPCS_APIs.ERROR_PPCS_INVALID_SESSION_HANDLE || realReadLen == 0) {
                        continue;
                    }

                    int start = 0;

                    try {
                        pending.write(readBuf, 0, realReadLen);
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }

                    byte[] combined = pending.toByteArray();
                    int end = P2PUtil.indexOf(combined, start, HEADER_MARKER_A);
                    // Worked example: if the kept header's marker is found at 0 and the next at
                    // 120, the first pass posts nothing for the empty range 0 to 0 and moves start
                    // to 20; the second reads the type from bytes 8 to 12 and posts bytes 20 to
                    // 120.
                    while (!stopRequested && end != -1) {
                        // Header not complete yet
                        if (start + 20 > combined.length) {
                            // The break keeps the tail from start - 20, so the same header is
                            // parsed again once more data arrives.
                            break;
                        }

                        int headerStart = start;
                        // After the first pass start sits just past a header, so the header fields
                        // are read 20 bytes back from it.
                        if (start > 0) {
                            headerStart = start - 20;
                        }

                        byte[] tmp = Arrays.copyOfRange(combined, headerStart + 16, headerStart + 20);
                        lengthBuffer.clear();
                        lengthBuffer.put(tmp).flip();
                        lengthBuffer.order(ByteOrder.LITTLE_ENDIAN);
                        lengthBuffer.getInt();

                        tmp = Arrays.copyOfRange(combined, headerStart + 8, headerStart + 12);
                        typeBuffer.clear();
                        typeBuffer.put(tmp).flip();
                        typeBuffer.order(ByteOrder.LITTLE_ENDIAN);
                        // The type is the little-endian int at header bytes 8 to 12, e.g. bytes 03
                        // 00 00 00 give 3.
                        int payloadType = typeBuffer.getInt();

                        // On the first pass this is every byte before the first marker found,
                        // paired with the type at offsets 8 to 12 of combined.
                        byte[] payloadData = Arrays.copyOfRange(combined, start, end);

                        if (payloadData.length > 0) {
                            if (payloadType == 3) {
                                handler.post(new DispatchRunnable(this, 2, payloadData));
                            }
                        }

                        // Skips the 20-byte header at end; if that reaches or passes the buffer
                        // end the header may be incomplete and the scan stops.
                        start = end + 20;
                        if (start >= combined.length) {
                            break;
                        }
                        end = P2PUtil.indexOf(combined, start, HEADER_MARKER_A);
                    }

                    pending.reset();
                    // Keeping from 20 bytes before start leaves the last header seen at the front
                    // of pending; when start is 0 the whole buffer is kept.
                    int trimmedTailStart = Math.max(start - 20, 0);
                    if (trimmedTailStart >= 0) {
                        byte[] trimmedTail = P2PUtil.copyRange(trimmedTailStart, combined.length, combined);
                        try {
                            pending.write(trimmedTail);
                        } catch (IOException ex) {
                            ex.fillInStackTrace();
                        }
                    }
                }
                return;
            case 1:
                super.run();
                RadarConnect conn1 = (RadarConnect) this.source;
                while (!stopRequested) {
                    // Same loop as kind 0 over a RadarConnect, except an empty buffer is handled
                    // by the else branch at the bottom rather than an early continue.
                    if (conn1.videoPaused) {
                        P2PUtil.sleepMillis(40);
                        continue;
                    }

                    int[] readLen = new int[1];
                    PPCS_APIs.PPCS_Check_Buffer(conn1.session, (byte) 2, null, readLen);
                    int available = readLen[0];

                    if (available != 0) {
                        byte[] buf1 = new byte[available];
                        int[] readLen1 = new int[]{available};
                        int readResult = PPCS_APIs.PPCS_Read(conn1.session, (byte) 2, buf1, readLen1, -1);

                        if (MainActivity.paused) continue;

                        int realReadLen = readLen1[0];
                        if (readResult == PPCS_APIs.ERROR_PPCS_INVALID_PREFIX || readResult == PPCS_APIs.ERROR_PPCS_INVALID_SESSION_HANDLE || realReadLen == 0) {
                            continue;
                        }

                        int start = 0;

                        try {
                            pending.write(buf1, 0, realReadLen);
                        } catch (Exception ex) {
                            ex.fillInStackTrace();
                        }

                        byte[] combined = pending.toByteArray();
                        int end = P2PUtil.indexOf(combined, start, HEADER_MARKER_B);
                        while (!stopRequested && end != -1) {
                            // Header not complete yet
                            if (start + 20 > combined.length) {
                                break;
                            }

                            int headerStart = start;
                            if (start > 0) {
                                headerStart = start - 20;
                            }

                            byte[] tmp = Arrays.copyOfRange(combined, headerStart + 16, headerStart + 20);
                            // Clearing first resets position and limit; after an earlier flip and
                            // getInt the buffer has no room left, and the put would throw
                            // BufferOverflowException.
                            lengthBuffer.clear();
                            lengthBuffer.put(tmp).flip();
                            lengthBuffer.order(ByteOrder.LITTLE_ENDIAN);
                            lengthBuffer.getInt();

                            tmp = Arrays.copyOfRange(combined, headerStart + 8, headerStart + 12);
                            typeBuffer.clear();
                            typeBuffer.put(tmp).flip();
                            typeBuffer.order(ByteOrder.LITTLE_ENDIAN);
                            int payloadType = typeBuffer.getInt();

                            byte[] payloadData = Arrays.copyOfRange(combined, start, end);

                            if (payloadData.length > 0) {
                                if (payloadType == 3) {
                                    // Tag 3 marks frames from this branch, versus 2 for kind 0 and
                                    // 4 for kind 2.
                                    handler.post(new DispatchRunnable(this, 3, payloadData));
                                }
                            }

                            start = end + 20;
                            if (start >= combined.length) {
                                break;
                            }
                            end = P2PUtil.indexOf(combined, start, HEADER_MARKER_B);
                        }

                        pending.reset();
                        // If no marker was found start is still 0 and pending keeps everything, so
                        // it grows until a marker arrives.
                        int trimmedTailStart = Math.max(start - 20, 0);
                        if (trimmedTailStart >= 0) {
                            byte[] trimmedTail = P2PUtil.copyRange(trimmedTailStart, combined.length, combined);
                            try {
                                pending.write(trimmedTail);
                            } catch (IOException ex) {
                                ex.fillInStackTrace();
                            }
                        }
                    } else {
                        // Waits 40 ms when PPCS_Check_Buffer reported nothing to read.
                        P2PUtil.sleepMillis(40);
                    }
                }
                return;
            // Reached for any kind other than 0 or 1; only the DeviceConnection constructor sets
            // such a value, namely 2.
            default:
                super.run();
                DeviceConnection conn2 = (DeviceConnection) this.source;
                while (!stopRequested) {
                    // This source exposes paused and handle instead of videoPaused and session;
                    // the loop otherwise matches kind 1.
                    if (conn2.paused) {
                        P2PUtil.sleepMillis(40);
                        continue;
                    }

                    int[] readLen = new int[1];
                    PPCS_APIs.PPCS_Check_Buffer(conn2.handle, (byte) 2, null, readLen);
                    int available = readLen[0];

                    if (available != 0) {
                        byte[] buf1 = new byte[available];
                        int[] readLen1 = new int[]{available};
                        int readResult = PPCS_APIs.PPCS_Read(conn2.handle, (byte) 2, buf1, readLen1, -1);

                        if (MainActivity.paused) continue;

                        int realReadLen = readLen1[0];
                        if (readResult == PPCS_APIs.ERROR_PPCS_INVALID_PREFIX || readResult == PPCS_APIs.ERROR_PPCS_INVALID_SESSION_HANDLE || realReadLen == 0) {
                            continue;
                        }

                        int start = 0;

                        try {
                            // Any exception from the write is caught, and the scan continues on
                            // whatever pending holds.
                            pending.write(buf1, 0, realReadLen);
                        } catch (Exception ex) {
                            ex.fillInStackTrace();
                        }

                        byte[] combined = pending.toByteArray();
                        int end = P2PUtil.indexOf(combined, start, HEADER_MARKER_C);
                        // A payload is posted only once the marker after it has arrived, so the
                        // last payload of a read waits in pending for the next read.
                        while (!stopRequested && end != -1) {
                            // Header not complete yet
                            if (start + 20 > combined.length) {
                                break;
                            }

                            int headerStart = start;
                            if (start > 0) {
                                headerStart = start - 20;
                            }

                            byte[] tmp = Arrays.copyOfRange(combined, headerStart + 16, headerStart + 20);
                            lengthBuffer.clear();
                            lengthBuffer.put(tmp).flip();
                            lengthBuffer.order(ByteOrder.LITTLE_ENDIAN);
                            lengthBuffer.getInt();

                            tmp = Arrays.copyOfRange(combined, headerStart + 8, headerStart + 12);
                            typeBuffer.clear();
                            typeBuffer.put(tmp).flip();
                            typeBuffer.order(ByteOrder.LITTLE_ENDIAN);
                            int payloadType = typeBuffer.getInt();

                            byte[] payloadData = Arrays.copyOfRange(combined, start, end);

                            if (payloadData.length > 0) {
                                if (payloadType == 3) {
                                    // Tag 4 identifies frames from this branch.
                                    handler.post(new DispatchRunnable(this, 4, payloadData));
                                }
                            }

                            start = end + 20;
                            if (start >= combined.length) {
                                break;
                            }
                            end = P2PUtil.indexOf(combined, start, HEADER_MARKER_C);
                        }

                        pending.reset();
                        int trimmedTailStart = Math.max(start - 20, 0);
                        if (trimmedTailStart >= 0) {
                            byte[] trimmedTail = P2PUtil.copyRange(trimmedTailStart, combined.length, combined);
                            try {
                                pending.write(trimmedTail);
                            } catch (IOException ex) {
                                ex.fillInStackTrace();
                            }
                        }
                    } else {
                        // Sleeps before polling again; the method returns once stopRequested ends
                        // the loop.
                        P2PUtil.sleepMillis(40);
                    }
                }
        }
    }
}
