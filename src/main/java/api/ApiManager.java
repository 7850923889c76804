package api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The connection handler of each API in use.
 */
public final class ApiManager {
    public final Map<ApiKey, ConnectionHandler> handlers = new ConcurrentHashMap<>(5, 0.75f, 1);
}
