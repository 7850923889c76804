package helpers;

import strings.OffsetHolder;

/**
 * Builds a "Name{value, value}" description. Callers append a value by linking a new
 * OffsetHolder after tail and making it the new tail.
 */
public final class CodecHolder {
    private final String className;
    private final OffsetHolder head = new OffsetHolder();
    public Object tail = head;

    public CodecHolder(String className) {
        this.className = className;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(className).append('{');
        String separator = "";
        for (OffsetHolder holder = head.next; holder != null; holder = holder.next) {
            builder.append(separator).append(holder.value);
            separator = ", ";
        }
        return builder.append('}').toString();
    }
}
