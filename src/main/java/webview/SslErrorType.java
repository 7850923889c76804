package webview;

/**
 * The kinds of SSL certificate error the Dart side names; UNKNOWN is any it does not know.
 */
public enum SslErrorType {
    DATE_INVALID,
    EXPIRED,
    ID_MISMATCH,
    INVALID,
    NOT_YET_VALID,
    UNTRUSTED,
    UNKNOWN
}
