package strings;

/**
 * One value of a to-string helper's chain (see helpers.CodecHolder).
 */
public final class OffsetHolder {
    public Object value;
    public OffsetHolder next;
}
