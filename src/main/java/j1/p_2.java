package j1;

/**
 * The input an extractor reads: reads move the position, peeks look ahead of it without moving it.
 */
public interface p_2 {
    // Peeks exactly length bytes into buffer at offset.
    void a(int offset, int length, byte[] buffer);

    // Reads exactly length bytes; false only if allowed and the input ended before the first byte.
    boolean g(byte[] buffer, int offset, int length, boolean allowEndOfInput);

    long getPosition();

    // The length of the input.
    long j();

    // Moves the peek position back to the read position.
    void n();

    // Skips exactly length bytes.
    void o(int length);

    // Reads up to length bytes; -1 at the end of the input.
    int read(byte[] buffer, int offset, int length);

    void readFully(byte[] buffer, int offset, int length);

    // Peeks exactly length bytes; false only if allowed and the input ended before the first byte.
    boolean v(byte[] buffer, int offset, int length, boolean allowEndOfInput);

    // The peek position.
    long w();

    // Moves the peek position on by length bytes.
    void y(int length);
}
