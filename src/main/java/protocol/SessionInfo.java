package protocol;

/**
 * An open P2P session, as checked after a connect.
 */
public final class SessionInfo {
    public final int handle;

    public SessionInfo(int handle) {
        this.handle = handle;
    }

    @Override
    public String toString() {
        return "SessionInfo{handle=" + handle + "}";
    }
}
