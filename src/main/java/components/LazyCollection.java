package components;

import java.util.HashSet;
import java.util.Set;

import inject.ValueProvider;

/**
 * A set filled from providers. Until values is set, providers wait in pending; the object's
 * monitor guards both fields.
 */
public final class LazyCollection {
    public Set<Object> values;
    public final Set<ValueProvider> pending = new HashSet<>();
}
