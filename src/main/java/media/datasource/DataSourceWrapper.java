/*
 * Multiplexes several unrelated roles on one pair of mutable fields, position and source, with the
 * role chosen by kind at construction. As a file or stream source it serves readAt, getSize and
 * close for the player's data source interface. As a header reader it parses lines from a buffered
 * source, and as a chained bit set each node holds 64 bits and links to the next through source.
 * Other methods forward to source while subtracting or adding position as an offset, write a
 * transport context row into SQLite, or hold back an exception until a deadline. Each method casts
 * source to the type its role expects, so calling it on an instance of another kind throws
 * ClassCastException.
 */
package media.datasource;

import H0.w_2;

import O0.i_2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import j1.A_2;
import j1.G_2;
import j1.j_2;
import j1.l_2;
import j1.p_2;
import j1.q_2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okio.BufferedSource;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

import x6.m_2;

// The meaning of position and source depends on kind: 0 reads a file, 2 reads header lines,
// 6 is a chained bit set, 10 shifts an extractor input by a start offset.
public final class DataSourceWrapper implements IMediaDataSource, J3.e_2, i_2, k4.c_2, p_2, q_2 {
    /**
     * Fixed per instance by the constructor; close, getSize, readAt and toString branch on it.
     */
    public final int kind;
    /**
     * Reused per role: file length, stream offset, remaining header budget, a 64-bit word, a start
     * offset, a deadline, or the next_request_ms value.
     */
    public long position;
    /**
     * Holds the delegate for the role, the next chained node, or the pending exception; null means
     * closed, end of chain, or nothing pending.
     */
    public Object source;

    public DataSourceWrapper(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean A() {
        return true;
    }

    // Bits past 63 live in the next chained instance.
    public boolean isBitSet(int index) {
        // Java masks long shift distances to six bits, so indices 64 and up must go to the next
        // node instead of being shifted.
        if (index >= 64) {
            // Reading past the end grows the chain with a fresh kind 6 node, so a query can
            // allocate.
            if (source == null) {
                source = new DataSourceWrapper();
            }
            return ((DataSourceWrapper) source).isBitSet(index - 64);
        }
        // Example: position 0b1010 and index 1 give mask 0b10, a nonzero result, so true.
        return (position & 1L << index) != 0L;
    }

    // Reads lines until an empty one; position holds the remaining byte budget.
    public m_2 readHeaders() throws IOException {
        U2.c_2 headersBuilder = new U2.c_2(4);
        String line;
        while (true) {
            // readUtf8LineStrict takes position as its limit and throws if no line end appears
            // within it, so the budget caps total header size across calls.
            line = ((BufferedSource) source).readUtf8LineStrict(position);
            // Only the line's char count is subtracted; its terminator is not counted.
            position = position - line.length();
            // Testing for the empty line here also keeps charAt(0) below from running on an empty
            // string.
            if (line.length() == 0) {
                break;
            }
            // Searching from index 1 lets a leading colon belong to the name: ":path:/x" splits
            // into ":path" and "/x".
            int colon = line.indexOf(':', 1);
            if (colon != -1) {
                String name = line.substring(0, colon);
                String value = line.substring(colon + 1);
                headersBuilder.f(name, value);
            } else if (line.charAt(0) == ':') {
                String value = line.substring(1);
                headersBuilder.f("", value);
            } else {
                // Lines with no colon are kept whole under an empty name.
                headersBuilder.f("", line);
            }
        }
        return headersBuilder.g();
    }

    public void reset() {
        // Clears this word and, recursively, every linked node; the nodes stay allocated.
        position = 0L;
        DataSourceWrapper next = (DataSourceWrapper) source;
        if (next != null) {
            next.reset();
        }
    }

    // Keeps the first exception and throws it, with later ones suppressed, once 100 ms have passed.
    public void throwIfDeadlineReached(Exception exception) {
        try {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // The first call stores its exception and sets the deadline 100 ms ahead; exceptions
            // passed on later calls before then are not kept.
            if (source == null) {
                source = exception;
                position = 100L + elapsedRealtime;
            }
            // Example: stored at 1000 ms, deadline 1100; a call at 1050 returns, and a call at
            // 1120 throws the first exception with the 1120 one suppressed.
            if (elapsedRealtime >= position) {
                Exception pending = (Exception) source;
                // addSuppressed rejects self-suppression, which would occur if the same exception
                // object were passed again after the deadline.
                if (pending != exception) {
                    pending.addSuppressed(exception);
                }
                // Clearing source re-arms the holder so the next exception opens a new 100 ms
                // window.
                source = null;
                throw pending;
            }
        } catch (Throwable thrown) {
            // Rethrows checked exceptions without a throws clause; sneakyThrow's return type only
            // lets the statement compile.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public long G() {
        return 0L;
    }

    @Override
    public long M(long periodDurationUs) {
        return ((j_2) source).a;
    }

    @Override
    public long N(long periodDurationUs, long nowUnixTimeUs) {
        return ((j_2) source).a;
    }

    @Override
    public void a(int offset, int length, byte[] buffer) {
        ((l_2) source).v(buffer, offset, length, false);
    }

    @Override
    public Object apply(Object o) {
        SQLiteDatabase database = (SQLiteDatabase) o;
        ContentValues values = new ContentValues();
        // position becomes the next_request_ms column value.
        values.put("next_request_ms", Long.valueOf(position));
        String[] selectionArgs = new String[2];
        D3.b_2 transportContext = (D3.b_2) source;
        selectionArgs[0] = transportContext.a;
        A3.c_2 priority = transportContext.c;
        selectionArgs[1] = String.valueOf(M3.a_2.a(priority));
        // Upsert: update the row matching backend name and the priority's integer form, and insert
        // a full row only when no row matched.
        if (database.update("transport_contexts", values, "backend_name = ? and priority = ?", selectionArgs) < 1) {
            values.put("backend_name", transportContext.a);
            values.put("priority", Integer.valueOf(M3.a_2.a(priority)));
            database.insert("transport_contexts", null, values);
        }
        return null;
    }

    @Override
    public long b(long index) {
        // Subtracts the start offset from entry index of e; d adds position to the time before
        // passing e to w_2.f.
        return ((j_2) source).e[(int) index] - position;
    }

    @Override
    public void close() {
        // A file source's position is its length, so zeroing it on close makes getSize return 0
        // afterwards.
        if (kind == 0) {
            java.io.RandomAccessFile randomAccessFile = (java.io.RandomAccessFile) this.source;
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                    this.position = 0L;
                    this.source = null;
                } catch (java.io.IOException e) {
                    java.lang.StringBuilder sb = new java.lang.StringBuilder();
                    sb.append("failed to close");
                    sb.append(e.getMessage());
                    android.util.Log.e("DataSource", sb.toString());
                }
            }
        } else if (source != null) {
            try {
                ((java.io.InputStream) source).close();
                source = null;
            } catch (java.io.IOException e) {
                java.lang.StringBuilder sb = new java.lang.StringBuilder();
                sb.append("failed to close");
                sb.append(e.getMessage());
                android.util.Log.e("DataSource", sb.toString());
            }
        }
    }

    @Override
    public long d(long timeUs, long periodDurationUs) {
        return w_2.f(((j_2) source).e, timeUs + position, true);
    }

    @Override
    public long e(long index, long unused) {
        return ((j_2) source).d[(int) index];
    }

    @Override
    public void f() {
        ((q_2) source).f();
    }

    @Override
    public boolean g(byte[] buffer, int offset, int length, boolean allowEndOfInput) {
        return ((l_2) source).g(buffer, offset, length, allowEndOfInput);
    }

    @Override
    public long getPosition() {
        // Positions are reported relative to the start offset: input position 500 with start 100
        // gives 400.
        return ((l_2) source).d - position;
    }

    @Override
    public long getSize() {
        // Returns the length read at construction, or -1 if opening failed.
        if (kind == 0) {
            return position;
        }
        try {
            // For streams the size is only what available() reports without blocking.
            return ((java.io.InputStream) source).available();
        } catch (java.io.IOException e) {
            Log.e("DataSource", "failed to get size" + e.getMessage());
            return -1;
        }
    }

    @Override
    public long j() {
        return ((l_2) source).c - position;
    }

    @Override
    public long k(long periodDurationUs, long nowUnixTimeUs) {
        return 0L;
    }

    @Override
    public void l(A_2 map) {
        r1.c_2 offsetMap = new r1.c_2(this, map, map);
        ((q_2) source).l(offsetMap);
    }

    @Override
    public void n() {
        ((l_2) source).f = 0;
    }

    @Override
    public void o(int length) {
        ((l_2) source).o(length);
    }

    @Override
    public void onFailure(Exception e) {
        ((PositionHolder) source).position.set(position);
    }

    @Override
    public long p(long periodDurationUs, long nowUnixTimeUs) {
        return -9223372036854775807L;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        return ((l_2) source).read(buffer, offset, length);
    }

    @Override
    public int readAt(long readPosition, byte[] buffer, int offset, int length) {
        // Stream path: position tracks how far the stream has been consumed since its start.
        if (kind != 0) {
            java.io.IOException e1;
            // Zero or negative lengths are returned unchanged without touching the stream.
            if (length <= 0) {
                return length;
            }
            try {
                // A non-sequential read rewinds with reset() and skips forward; skip may move
                // fewer bytes, so position records the actual count rather than readPosition.
                if (position != readPosition) {
                    ((java.io.InputStream) source).reset();
                    position = ((java.io.InputStream) source).skip(readPosition);
                }

                int bytesRead = ((java.io.InputStream) source).read(buffer, offset, length);
                // Reading 100 bytes at 0 leaves position 100, so a following read at 100 skips the
                // rewind.
                position += bytesRead;
                return bytesRead;
            } catch (java.io.IOException e) {
                e1 = e;
            }

            Log.e("DataSource", "failed to read" + e1.getMessage());
            return -1;
        } else if (length == 0) {
            return 0;
        } else if (source == null) {
            return -1;
        } else {
            java.io.IOException e;
            try {
                // Seeks only when the file pointer differs, so back-to-back sequential reads avoid
                // a seek.
                if (((java.io.RandomAccessFile) source).getFilePointer() != readPosition) {
                    ((java.io.RandomAccessFile) source).seek(readPosition);
                }

                return ((java.io.RandomAccessFile) source).read(buffer, offset, length);
            } catch (java.io.IOException e2) {
                e = e2;
            }
            Log.e("DataSource", "failed to read" + e.getMessage());
            return -1;
        }
    }

    @Override
    public void readFully(byte[] buffer, int offset, int length) {
        ((l_2) source).g(buffer, offset, length, false);
    }

    @Override
    public G_2 s(int id, int type) {
        return ((q_2) source).s(id, type);
    }

    @Override
    public P0.j_2 t(long segmentNum) {
        int index = (int) segmentNum;
        j_2 chunks = (j_2) source;
        // Builds the segment from arrays c and b at the same index.
        return new P0.j_2(chunks.c[index], chunks.b[index], null);
    }

    @Override
    public String toString() {
        // Only the bit-set kind has a custom form.
        if (kind != 6) {
            return super.toString();
        }
        if (source == null) {
            return Long.toBinaryString(position);
        } else {
            // Later nodes print first, joined by "xx": first word 5 and next word 1 give "1xx101".
            return ((DataSourceWrapper) source).toString() + "xx" + Long.toBinaryString(position);
        }
    }

    @Override
    public boolean v(byte[] buffer, int offset, int length, boolean allowEndOfInput) {
        return ((l_2) source).v(buffer, offset, length, allowEndOfInput);
    }

    @Override
    public long w() {
        return ((l_2) source).w() - position;
    }

    @Override
    public void y(int length) {
        ((l_2) source).b(length, false);
    }

    /**
     * Counts set bits at indices below index across the chain, without growing it.
     */
    public int countBitsBefore(int index) {
        DataSourceWrapper next = (DataSourceWrapper) source;

        if (next == null) {
            // Past the last node, every bit of this word counts.
            if (index >= 64) {
                return Long.bitCount(position);
            }
            // Example: position 0b1011 and index 2 mask with 0b11 and return 2.
            return Long.bitCount(position & (1L << index) - 1L);
        } else {
            if (index < 64) {
                return Long.bitCount(position & (1L << index) - 1L);
            }
            // Adds this whole word to the count below index - 64 in the next node.
            int countInNext = next.countBitsBefore(index - 64);
            return Long.bitCount(position) + countInNext;
        }
    }

    /**
     * Sets the same fields as the next constructor, with parameters in the other order.
     */
    public DataSourceWrapper(long position, Object source, int kind) {
        this.kind = kind;
        this.position = position;
        this.source = source;
    }

    public DataSourceWrapper(Object source, long position, int kind) {
        this.kind = kind;
        this.source = source;
        this.position = position;
    }

    public DataSourceWrapper(BufferedSource lineSource) {
        kind = 2;
        source = lineSource;
        // Starts the header budget at 262144; each readHeaders call draws from it.
        position = 262144L;
    }

    public DataSourceWrapper(l_2 input, long startOffset) {
        kind = 10;
        source = input;
        // The start offset is checked against input.d before being stored; later getters subtract
        // it.
        H0.a_2.e(input.d >= startOffset);
        position = startOffset;
    }

    public DataSourceWrapper(File file) {
        kind = 0;
        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
            source = randomAccessFile;
            // Captures the length once; later file growth is not seen by getSize.
            position = randomAccessFile.length();
        } catch (IOException e) {
            source = null;
            // -1 marks a failed open: getSize returns it, and readAt returns -1 because source is
            // null.
            position = -1L;
            Log.e("DataSource", "failed to open RandomAccess" + e.getMessage());
        }
    }

    public DataSourceWrapper() {
        // A new bit-set node starts empty with no next node.
        kind = 6;
        position = 0L;
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the Throwable is thrown as is and the compiler does not
        // require it to be declared.
        throw (T) thrown;
    }
}
