/*
 * Stand-in for the PPCS peer-to-peer SDK, outside code that can't be had: a small working
 * replacement of the members the app calls. Devices are DeviceStandIn objects registered by DID;
 * a session is a connection to one of them with per-channel byte buffers in each direction.
 */
package com.p2p.pppp_api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PPCS_APIs {

    public static final int ERROR_PPCS_SUCCESSFUL = 0;
    public static final int ERROR_PPCS_NOT_INITIALIZED = -1;
    public static final int ERROR_PPCS_ALREADY_INITIALIZED = -2;
    public static final int ERROR_PPCS_TIME_OUT = -3;
    public static final int ERROR_PPCS_INVALID_ID = -4;
    public static final int ERROR_PPCS_INVALID_PARAMETER = -5;
    public static final int ERROR_PPCS_DEVICE_NOT_ONLINE = -6;
    public static final int ERROR_PPCS_FAIL_TO_RESOLVE_NAME = -7;
    public static final int ERROR_PPCS_INVALID_PREFIX = -8;
    public static final int ERROR_PPCS_ID_OUT_OF_DATE = -9;
    public static final int ERROR_PPCS_NO_RELAY_SERVER_AVAILABLE = -10;
    public static final int ERROR_PPCS_INVALID_SESSION_HANDLE = -11;
    public static final int ERROR_PPCS_SESSION_CLOSED_REMOTE = -12;
    public static final int ERROR_PPCS_SESSION_CLOSED_TIMEOUT = -13;
    public static final int ERROR_PPCS_SESSION_CLOSED_CALLED = -14;
    public static final int ERROR_PPCS_REMOTE_SITE_BUFFER_FULL = -15;
    public static final int ERROR_PPCS_USER_LISTEN_BREAK = -16;
    public static final int ERROR_PPCS_MAX_SESSION = -17;
    public static final int ERROR_PPCS_UDP_PORT_BIND_FAILED = -18;
    public static final int ERROR_PPCS_USER_CONNECT_BREAK = -19;
    public static final int ERROR_PPCS_SESSION_CLOSED_INSUFFICIENT_MEMORY = -20;
    public static final int ERROR_PPCS_INVALID_APILICENSE = -21;
    public static final int ERROR_PPCS_FAIL_TO_CREATE_THREAD = -22;
    public static final int ERROR_PPCS_INVALID_DSK = -23;
    public static final int ERROR_PPCS_FAILED_TO_CONNECT_TCP_RELAY = -24;
    public static final int ERROR_PPCS_INVALID_RELAY_ADDR = -25;

    /** Milliseconds a connect takes, as a network round trip would. */
    public static final long CONNECT_MILLIS = 50;

    static final Map<Integer, DeviceStandIn.Session> sessions = new ConcurrentHashMap<>();
    static final AtomicInteger nextHandle = new AtomicInteger(1);
    static volatile boolean initialized;

    private PPCS_APIs() {
    }

    public static String PPCS_GetAPIInformation() {
        return "PPCS stand-in, " + DeviceStandIn.devices.size() + " device(s) online";
    }

    public static synchronized int PPCS_Initialize(byte[] initString) {
        if (initialized) {
            return ERROR_PPCS_ALREADY_INITIALIZED;
        }
        initialized = true;
        return ERROR_PPCS_SUCCESSFUL;
    }

    /** Ends the SDK: every open session is closed. */
    public static synchronized int PPCS_DeInitialize() {
        if (!initialized) {
            return ERROR_PPCS_NOT_INITIALIZED;
        }
        initialized = false;
        for (Integer handle : sessions.keySet()) {
            PPCS_ForceClose(handle);
        }
        return ERROR_PPCS_SUCCESSFUL;
    }

    /** Returns a session handle, or an error code: an unknown DID is offline. */
    public static int PPCS_Connect(String did, byte enableLanSearch, int udpPort) {
        if (!initialized) {
            return ERROR_PPCS_NOT_INITIALIZED;
        }
        if (did == null || did.isEmpty()) {
            return ERROR_PPCS_INVALID_ID;
        }
        try {
            Thread.sleep(CONNECT_MILLIS);
        } catch (InterruptedException e) {
            return ERROR_PPCS_USER_CONNECT_BREAK;
        }
        DeviceStandIn device = DeviceStandIn.devices.get(did);
        if (device == null) {
            return ERROR_PPCS_DEVICE_NOT_ONLINE;
        }
        if (device.refusedConnects.get() > 0) {
            device.refusedConnects.decrementAndGet();
            return ERROR_PPCS_TIME_OUT;
        }
        int handle = nextHandle.getAndIncrement();
        DeviceStandIn.Session session = new DeviceStandIn.Session(device, handle);
        sessions.put(handle, session);
        device.sessions.add(session);
        return handle;
    }

    public static int PPCS_ConnectByServer(String did, byte enableLanSearch, int udpPort, String serverString) {
        return PPCS_Connect(did, enableLanSearch, udpPort);
    }

    /** Connects here finish on their own, so there is nothing to break. */
    public static int PPCS_Connect_Break() {
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static int PPCS_ForceClose(int handle) {
        DeviceStandIn.Session session = sessions.remove(handle);
        if (session == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        session.close(ERROR_PPCS_INVALID_SESSION_HANDLE);
        session.device.sessions.remove(session);
        return ERROR_PPCS_SUCCESSFUL;
    }

    /** Returns the byte count written, or the session's error. */
    public static int PPCS_Write(int handle, byte channel, byte[] data, int size) {
        DeviceStandIn.Session session = sessions.get(handle);
        if (session == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        return session.fromApp(channel, data, size);
    }

    /** readSize[0] gets the byte count waiting on the channel; writeSize may be null. */
    public static int PPCS_Check_Buffer(int handle, byte channel, int[] writeSize, int[] readSize) {
        DeviceStandIn.Session session = sessions.get(handle);
        if (session == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        return session.check(channel, writeSize, readSize);
    }

    /**
     * Reads up to size[0] bytes, waiting at most timeoutMs (a negative time-out waits until they
     * are there). size[0] gets the count read; fewer than asked gives ERROR_PPCS_TIME_OUT.
     */
    public static int PPCS_Read(int handle, byte channel, byte[] buffer, int[] size, int timeoutMs) {
        DeviceStandIn.Session session = sessions.get(handle);
        if (session == null) {
            size[0] = 0;
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        return session.read(channel, buffer, size, timeoutMs);
    }
}
