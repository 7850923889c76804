package shared;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import holder.ObjectSlots;

/**
 * The values of a filled ObjectSlots, taken when the event is built, so later changes to the
 * slots do not reach it. The int argument is not used.
 */
public final class LogEvent {
    private final List<Object> values;

    public LogEvent(ObjectSlots slots, int unused) {
        this.values = Collections.unmodifiableList(Arrays.asList(slots.first, slots.second, slots.third, slots.fourth));
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
