package j1;

import java.io.EOFException;

/**
 * An extractor input over bytes held in memory. Peeking looks ahead of the read position without
 * moving it; reading or skipping moves it and uses up what was peeked.
 */
public class l_2 {
    private final byte[] data;
    // The length of the input.
    public final long c;
    // The read position.
    public long d;
    // How far the peek position is past the read position.
    public int f;

    public l_2(byte[] data, long position) {
        this.data = data;
        this.c = data.length;
        this.d = position;
    }

    // Reads up to length bytes; -1 at the end of the input.
    public int read(byte[] target, int offset, int length) {
        if (length == 0) {
            return 0;
        }
        if (d == c) {
            return -1;
        }
        int count = (int) Math.min(length, c - d);
        System.arraycopy(data, (int) d, target, offset, count);
        advance(count);
        return count;
    }

    // Reads exactly length bytes; false only if allowed and the input ended before the first byte.
    public boolean g(byte[] target, int offset, int length, boolean allowEndOfInput) {
        if (!follows(d, length, allowEndOfInput)) {
            return false;
        }
        System.arraycopy(data, (int) d, target, offset, length);
        advance(length);
        return true;
    }

    // Skips exactly length bytes.
    public void o(int length) {
        follows(d, length, false);
        advance(length);
    }

    // Peeks exactly length bytes; false only if allowed and the input ended before the first byte.
    public boolean v(byte[] target, int offset, int length, boolean allowEndOfInput) {
        if (!b(length, allowEndOfInput)) {
            return false;
        }
        System.arraycopy(data, (int) (d + f - length), target, offset, length);
        return true;
    }

    // Moves the peek position on by length bytes, with the same end rule as v.
    public boolean b(int length, boolean allowEndOfInput) {
        if (!follows(d + f, length, allowEndOfInput)) {
            return false;
        }
        f += length;
        return true;
    }

    // The peek position.
    public long w() {
        return d + f;
    }

    // Moves the read position on; bytes already peeked past it stay peeked.
    private void advance(int count) {
        d += count;
        f = Math.max(0, f - count);
    }

    // Whether length bytes follow from; false only if allowed and none follow. An input that ends
    // part way throws EOFException.
    private boolean follows(long from, int length, boolean allowEndOfInput) {
        if (c - from >= length) {
            return true;
        }
        if (allowEndOfInput && from == c) {
            return false;
        }
        throw sneakyThrow(new EOFException());
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
