package support;

import java.nio.ByteBuffer;

public final class BufferRows {
    private BufferRows() {
    }

    // The length bytes of buffer from offset on, leaving the buffer's own position and limit as
    // they are.
    public static ByteBuffer copyRow(int offset, ByteBuffer buffer, int length) {
        ByteBuffer row = buffer.duplicate();
        row.limit(offset + length);
        row.position(offset);
        return row.slice();
    }
}
