package strings;

/**
 * One value of a to-string helper's chain (see helpers.ToStringHelper).
 */
public final class ValueHolder {
    public Object value;
    public ValueHolder next;
}
