package com.p2p;

import com.p2p.pppp_api.PPCS_APIs;

import protocol.SessionInfo;

/**
 * The app's wrapper over PPCS_APIs: one SDK instance for every connection.
 */
public final class P2PSDK {

    /**
     * Whether a fresh initialisation connects through the server.
     */
    public static boolean AVAILABLE_0x7X_Timeout = true;

    private static final P2PSDK INSTANCE = new P2PSDK();

    private static final String[] ERROR_NAMES = {"ERROR_PPCS_SUCCESSFUL", "ERROR_PPCS_NOT_INITIALIZED",
            "ERROR_PPCS_ALREADY_INITIALIZED", "ERROR_PPCS_TIME_OUT", "ERROR_PPCS_INVALID_ID",
            "ERROR_PPCS_INVALID_PARAMETER", "ERROR_PPCS_DEVICE_NOT_ONLINE", "ERROR_PPCS_FAIL_TO_RESOLVE_NAME",
            "ERROR_PPCS_INVALID_PREFIX", "ERROR_PPCS_ID_OUT_OF_DATE", "ERROR_PPCS_NO_RELAY_SERVER_AVAILABLE",
            "ERROR_PPCS_INVALID_SESSION_HANDLE", "ERROR_PPCS_SESSION_CLOSED_REMOTE",
            "ERROR_PPCS_SESSION_CLOSED_TIMEOUT", "ERROR_PPCS_SESSION_CLOSED_CALLED",
            "ERROR_PPCS_REMOTE_SITE_BUFFER_FULL", "ERROR_PPCS_USER_LISTEN_BREAK", "ERROR_PPCS_MAX_SESSION",
            "ERROR_PPCS_UDP_PORT_BIND_FAILED", "ERROR_PPCS_USER_CONNECT_BREAK",
            "ERROR_PPCS_SESSION_CLOSED_INSUFFICIENT_MEMORY", "ERROR_PPCS_INVALID_APILICENSE",
            "ERROR_PPCS_FAIL_TO_CREATE_THREAD", "ERROR_PPCS_INVALID_DSK",
            "ERROR_PPCS_FAILED_TO_CONNECT_TCP_RELAY", "ERROR_PPCS_INVALID_RELAY_ADDR"};

    public static P2PSDK getInstance() {
        return INSTANCE;
    }

    /**
     * A non-negative result is a success (a handle or a byte count); an unknown code keeps its
     * number.
     */
    public static String getP2PErrorMessage(int code) {
        if (code >= 0) {
            return ERROR_NAMES[0];
        }
        return -code < ERROR_NAMES.length ? ERROR_NAMES[-code] : "ERROR_PPCS_UNKNOWN(" + code + ")";
    }

    /**
     * Returns 0, or ERROR_PPCS_ALREADY_INITIALIZED (-2) when the SDK is already up.
     */
    public int initializeP2P(String initString) {
        return PPCS_APIs.PPCS_Initialize(initString == null ? new byte[0] : initString.getBytes());
    }

    public int deInitializeP2P() {
        return PPCS_APIs.PPCS_DeInitialize();
    }

    /**
     * Without a DID the detection is skipped.
     */
    public String networkDetect(String did) {
        if (did == null) {
            return "networkDetect skipped";
        }
        return "networkDetect " + did + ": " + PPCS_APIs.PPCS_GetAPIInformation();
    }

    /**
     * Null when the handle is not an open session.
     */
    public SessionInfo checkSession(int handle) {
        int[] waiting = new int[1];
        if (PPCS_APIs.PPCS_Check_Buffer(handle, (byte) 0, null, waiting) < 0) {
            return null;
        }
        return new SessionInfo(handle);
    }
}
