package results;

/**
 * The result of connecting to a service: 0 is success, any other code a failure (10 a
 * developer error).
 */
public final class ConnectionStatus {
    public final int code;

    public ConnectionStatus(int code) {
        this.code = code;
    }
}
