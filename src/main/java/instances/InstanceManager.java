package instances;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the Java objects that stand for Dart-side objects, each under the identifier the two sides
 * share.
 */
public class InstanceManager {
    private final Map<Long, Object> instances = new HashMap<>();

    /** Keeps an instance created on the Dart side; an identifier can be given out only once. */
    public void addDartCreatedInstance(Object instance, long identifier) {
        if (instances.containsKey(identifier)) {
            throw new IllegalArgumentException("Identifier has already been added: " + identifier);
        }
        instances.put(identifier, instance);
    }
}
