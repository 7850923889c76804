/*
 * Stand-in for the Flutter embedding (a host that no registry serves): the standard message codec. Calls and
 * events pass between the two sides as Java objects here, so it has nothing to encode.
 */
package channel;

public final class DefaultCodec {
    public static final DefaultCodec INSTANCE = new DefaultCodec();

    private DefaultCodec() {
    }
}
