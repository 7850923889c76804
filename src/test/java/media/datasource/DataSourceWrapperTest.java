/*
 * Exercises DataSourceWrapper through its many constructors, each giving it a different role.
 * These roles are a positioned reader over a file or stream, a header line reader over an okio
 * buffer, a chained bit set, and an exception holder with a deadline. It also serves as a step
 * writing a transport context's next request time, an extractor input shifted by a start offset, a
 * view over a j_2 chunk index, and a failure callback. Robolectric supplies SQLite and the
 * controllable system clock.
 */
package media.datasource;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;

import j1.j_2;
import j1.l_2;

import okio.Buffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class DataSourceWrapperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileSourceReadsByPositionAndReportsFailedOpen() throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), new byte[] {1, 2, 3, 4, 5});
        DataSourceWrapper source = new DataSourceWrapper(file);
        byte[] buffer = new byte[3];
        assertEquals(5, source.getSize());
        // From position 3 only bytes 4 and 5 remain, so a 3-byte request returns 2; at position 5,
        // the end, it returns -1.
        assertEquals(2, source.readAt(3, buffer, 0, 3));
        assertEquals(-1, source.readAt(5, buffer, 0, 3));
        assertEquals(3, source.readAt(0, buffer, 0, 3));
        assertArrayEquals(new byte[] {1, 2, 3}, buffer);
        assertEquals(2, source.readAt(3, buffer, 1, 2));
        assertArrayEquals(new byte[] {1, 4, 5}, buffer);
        // A zero-length read returns 0 even past the end; after close the size reads 0 and source
        // is cleared.
        assertEquals(0, source.readAt(9, buffer, 0, 0));
        source.close();
        assertEquals(0, source.getSize());
        assertNull(source.source);

        // A file that can't be opened reports -1 for both size and reads instead of throwing.
        DataSourceWrapper missing = new DataSourceWrapper(new File(folder.getRoot(), "missing"));
        assertEquals(-1, missing.getSize());
        assertEquals(-1, missing.readAt(0, buffer, 0, 1));
    }

    @Test
    public void streamSourceRewindsOnAJump() {
        DataSourceWrapper source = new DataSourceWrapper(0L, new ByteArrayInputStream(new byte[] {1, 2, 3, 4, 5, 6}), 1);
        byte[] buffer = new byte[3];
        assertEquals(6, source.getSize());
        // Bytes from offset 4 land at buffer index 1, leaving index 0 as it was. The next read at
        // offset 1 goes backwards in the stream and must still yield bytes 2 and 3.
        assertEquals(2, source.readAt(4, buffer, 1, 2));
        assertArrayEquals(new byte[] {0, 5, 6}, buffer);
        assertEquals(2, source.readAt(1, buffer, 0, 2));
        assertArrayEquals(new byte[] {2, 3, 6}, buffer);
        assertEquals(3, source.getSize());
        assertEquals(0, source.readAt(0, buffer, 0, 0));
        source.close();
        assertNull(source.source);
    }

    @Test
    public void headersAreReadUntilAnEmptyLineWithinTheBudget() throws Exception {
        Buffer lines = new Buffer().writeUtf8("Host: a:1\r\n:b:c\n:d\nplain\n\nbody\n");
        DataSourceWrapper reader = new DataSourceWrapper(lines);
        // The colon is looked for from the second character, so ":b:c" splits into ":b" and "c". A
        // line with no colon there gets an empty name and loses a leading colon, as ":d" and
        // "plain" show. The empty line ends the headers and leaves "body" unread.
        assertArrayEquals(new String[] {"Host", "a:1", ":b", "c", "", "d", "", "plain"},
                reader.readHeaders().namesAndValues);
        // After these lines position is 262124; set to 3, it leaves too little for the 7-character
        // line "Host: a", so readHeaders throws EOFException.
        assertEquals(262124L, reader.position);
        assertEquals("body", lines.readUtf8LineStrict());
        reader.position = 3;
        lines.writeUtf8("Host: a\n");
        assertThrows(EOFException.class, reader::readHeaders);
    }

    @Test
    public void chainedBitSetGrowsPastIndex63() {
        DataSourceWrapper bits = new DataSourceWrapper();
        // 0b1011 sets bits 0, 1 and 3, so two set bits lie below index 2 and three below 64.
        bits.position = 0b1011;
        assertTrue(bits.isBitSet(3));
        assertFalse(bits.isBitSet(2));
        assertEquals(2, bits.countBitsBefore(2));
        assertEquals(3, bits.countBitsBefore(64));
        assertFalse(bits.isBitSet(70));
        // The look-up at index 70 must have left a second link in source; its bit 6 is index 70
        // (64 + 6), hence four set bits below 71.
        DataSourceWrapper next = (DataSourceWrapper) bits.source;
        next.position = 1L << 6;
        assertTrue(bits.isBitSet(70));
        assertEquals(3, bits.countBitsBefore(70));
        assertEquals(4, bits.countBitsBefore(71));
        // The next link's bits print first, then xx, then this link's bits; reset clears both
        // links.
        assertEquals("1000000xx1011", bits.toString());
        bits.reset();
        assertEquals(0, bits.position);
        assertEquals(0, next.position);
    }

    @Test
    public void firstExceptionIsThrownWithLaterOnesOnceTheDeadlinePasses() {
        DataSourceWrapper holder = new DataSourceWrapper(4);
        Exception first = new Exception("first");
        Exception dropped = new Exception("dropped");
        Exception last = new Exception("last");
        // The first exception is kept and the one 99 ms later is not. The call at 100 ms throws
        // the first, with the latest as its only suppressed exception, and clears source.
        holder.throwIfDeadlineReached(first);
        ShadowSystemClock.advanceBy(Duration.ofMillis(99));
        holder.throwIfDeadlineReached(dropped);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        try {
            holder.throwIfDeadlineReached(last);
            fail();
        } catch (Exception thrown) {
            assertSame(first, thrown);
            assertArrayEquals(new Throwable[] {last}, thrown.getSuppressed());
        }
        assertNull(holder.source);
    }

    @Test
    public void nextRequestTimeIsInsertedThenUpdated() {
        SQLiteDatabase database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE transport_contexts (backend_name TEXT, priority INTEGER, next_request_ms INTEGER)");
        D3.b_2 context = new D3.b_2("cct", A3.c_2.HIGHEST);
        // Both calls use the same context, so the second updates the one row from 500 to 900.
        // HIGHEST is stored as 2, its place in c_2.
        new DataSourceWrapper(500L, context, 3).apply(database);
        new DataSourceWrapper(900L, context, 3).apply(database);
        try (Cursor rows = database.rawQuery("SELECT backend_name, priority, next_request_ms FROM transport_contexts", null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("cct", rows.getString(0));
            assertEquals(2, rows.getInt(1));
            assertEquals(900L, rows.getLong(2));
        }
    }

    @Test
    public void extractorInputIsShiftedByTheStartOffset() {
        // Positions count from byte 4 of the ten, so the reported length is 6. At position 4
        // (absolute 8), a 4-byte read gets only 2.
        DataSourceWrapper input = new DataSourceWrapper(new l_2(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, 4), 4);
        byte[] buffer = new byte[4];
        assertEquals(0, input.getPosition());
        assertEquals(6, input.j());
        assertTrue(input.v(buffer, 0, 2, false));
        input.y(1);
        assertEquals(3, input.w());
        input.n();
        assertEquals(0, input.w());
        input.readFully(buffer, 0, 1);
        assertTrue(input.g(buffer, 2, 2, true));
        assertArrayEquals(new byte[] {4, 5, 5, 6}, buffer);
        input.o(1);
        assertEquals(4, input.getPosition());
        assertEquals(2, input.read(buffer, 0, 4));
        assertFalse(input.g(buffer, 0, 1, true));
        // The constructor rejects an offset of 2 over this two-byte l_2.
        assertThrows(IllegalArgumentException.class, () -> new DataSourceWrapper(new l_2(new byte[2], 1), 2));
    }

    @Test
    public void chunkIndexMembersReadItsArrays() {
        j_2 chunks = new j_2(new int[] {10, 20, 30}, new long[] {0, 10, 30},
                new long[] {900, 1000, 1100}, new long[] {5000, 6000, 7000});
        DataSourceWrapper index = new DataSourceWrapper(chunks, 5000L, 7);
        assertEquals(3, index.M(0));
        assertEquals(3, index.N(0, 0));
        assertEquals(1000, index.b(1));
        assertEquals(1, index.d(1500, 0));
        assertEquals(0, index.d(-10, 0));
        assertEquals(1100, index.e(2, 0));
        assertEquals(30, index.t(2).start);
        assertEquals(30, index.t(2).length);
    }

    @Test
    public void failurePositionGoesIntoTheHoldersCounter() {
        AtomicLong counter = new AtomicLong();
        // The 42 given to the constructor is what onFailure writes into the holder's counter.
        new DataSourceWrapper(42L, new PositionHolder(counter), 8).onFailure(new Exception());
        assertEquals(42, counter.get());
    }
}
