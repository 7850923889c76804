/*
 * Stand-in for a networked camera or radar unit, reached through the PPCS SDK stand-in. A run
 * drives it: it registers the device online, pushes what the device sends on each channel, reads
 * back what the app wrote, refuses connects or closes sessions with an error code.
 */
package com.p2p.pppp_api;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class DeviceStandIn {

    static final Map<String, DeviceStandIn> devices = new ConcurrentHashMap<>();

    public final String did;
    /** Connects still to be refused with ERROR_PPCS_TIME_OUT. */
    public final AtomicInteger refusedConnects = new AtomicInteger();
    final List<Session> sessions = new CopyOnWriteArrayList<>();
    /** What the app wrote, by channel, over all sessions. */
    final ByteArrayOutputStream[] written = new ByteArrayOutputStream[8];

    private DeviceStandIn(String did) {
        this.did = did;
        for (int i = 0; i < written.length; i++) {
            written[i] = new ByteArrayOutputStream();
        }
    }

    /** Puts a device with this DID online. */
    public static DeviceStandIn online(String did) {
        DeviceStandIn device = new DeviceStandIn(did);
        devices.put(did, device);
        return device;
    }

    /** Takes the device offline and closes its sessions as closed by the remote side. */
    public void offline() {
        devices.remove(did);
        closeSessions(PPCS_APIs.ERROR_PPCS_SESSION_CLOSED_REMOTE);
    }

    public boolean connected() {
        return !sessions.isEmpty();
    }

    /** Sends bytes on a channel to the newest open session. */
    public void send(int channel, byte[] bytes) {
        Session session = sessions.get(sessions.size() - 1);
        synchronized (session) {
            session.toApp[channel].write(bytes, 0, bytes.length);
            session.notifyAll();
        }
    }

    /** Returns and clears what the app wrote on a channel. */
    public byte[] written(int channel) {
        synchronized (written) {
            byte[] bytes = written[channel].toByteArray();
            written[channel].reset();
            return bytes;
        }
    }

    /** Every later call on the open sessions answers with this error code. */
    public void closeSessions(int errorCode) {
        for (Session session : sessions) {
            session.close(errorCode);
        }
    }

    static final class Session {
        final DeviceStandIn device;
        final int handle;
        final ByteArrayOutputStream[] toApp = new ByteArrayOutputStream[8];
        /** Read position in each toApp buffer. */
        final int[] readFrom = new int[8];
        int closedCode;

        Session(DeviceStandIn device, int handle) {
            this.device = device;
            this.handle = handle;
            for (int i = 0; i < toApp.length; i++) {
                toApp[i] = new ByteArrayOutputStream();
            }
        }

        synchronized void close(int errorCode) {
            closedCode = errorCode;
            notifyAll();
        }

        private boolean badChannel(byte channel) {
            return channel < 0 || channel >= toApp.length;
        }

        synchronized int available(int channel) {
            return toApp[channel].size() - readFrom[channel];
        }

        int fromApp(byte channel, byte[] data, int size) {
            synchronized (this) {
                if (closedCode != 0) {
                    return closedCode;
                }
            }
            if (badChannel(channel) || data == null || size < 0 || size > data.length) {
                return PPCS_APIs.ERROR_PPCS_INVALID_PARAMETER;
            }
            synchronized (device.written) {
                device.written[channel].write(data, 0, size);
            }
            return size;
        }

        synchronized int check(byte channel, int[] writeSize, int[] readSize) {
            if (closedCode != 0) {
                return closedCode;
            }
            if (badChannel(channel)) {
                return PPCS_APIs.ERROR_PPCS_INVALID_PARAMETER;
            }
            if (writeSize != null) {
                writeSize[0] = 0;
            }
            if (readSize != null) {
                readSize[0] = available(channel);
            }
            return PPCS_APIs.ERROR_PPCS_SUCCESSFUL;
        }

        synchronized int read(byte channel, byte[] buffer, int[] size, int timeoutMs) {
            if (badChannel(channel) || size[0] > buffer.length) {
                size[0] = 0;
                return PPCS_APIs.ERROR_PPCS_INVALID_PARAMETER;
            }
            int wanted = size[0];
            long deadline = System.currentTimeMillis() + timeoutMs;
            try {
                while (closedCode == 0 && available(channel) < wanted) {
                    long left = deadline - System.currentTimeMillis();
                    if (timeoutMs >= 0 && left <= 0) {
                        break;
                    }
                    wait(timeoutMs >= 0 ? left : 0);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (closedCode != 0) {
                size[0] = 0;
                return closedCode;
            }
            int count = Math.min(wanted, available(channel));
            byte[] all = toApp[channel].toByteArray();
            System.arraycopy(all, readFrom[channel], buffer, 0, count);
            readFrom[channel] += count;
            size[0] = count;
            return count == wanted ? PPCS_APIs.ERROR_PPCS_SUCCESSFUL : PPCS_APIs.ERROR_PPCS_TIME_OUT;
        }
    }
}
