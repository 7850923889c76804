package holder;

/**
 * Untyped slots that a caller fills and reads by position.
 */
public final class ObjectSlots {
    public Object first;
    public Object second;
    public Object third;
    public Object fourth;
    public Object fifth;
    public Object sixth;
}
