package instances;

/**
 * A call asking the Dart side to drop its strong reference to the instance with this identifier.
 */
public class StrongReferenceCall {
    public final long identifier;

    public StrongReferenceCall(long identifier) {
        this.identifier = identifier;
    }
}
