package helpers;

import strings.ValueHolder;

/**
 * Builds a "Name{value, value}" description. Callers append a value by linking a new
 * ValueHolder after tail and making it the new tail.
 */
public final class ToStringHelper {
    private final String className;
    private final ValueHolder head = new ValueHolder();
    public ValueHolder tail = head;

    public ToStringHelper(String className) {
        this.className = className;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(className).append('{');
        String separator = "";
        for (ValueHolder holder = head.next; holder != null; holder = holder.next) {
            builder.append(separator).append(holder.value);
            separator = ", ";
        }
        return builder.append('}').toString();
    }
}
