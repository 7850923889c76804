package api;

import results.ConnectionStatus;

/**
 * Handles the connection of one API.
 */
public interface ConnectionHandler {

    /**
     * The connection failed with status; error is the exception behind it, or null.
     */
    void onConnectionFailed(ConnectionStatus status, Exception error);
}
