/*
 * Drives SplitterIterator over short comma-separated texts with a lambda SeparatorMatcher and a
 * piece limit. The helpers build an iterator and drain it, and the tests cover empty and trailing
 * pieces, the limit's last piece and the failed state.
 */
package text.splitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

import split.SplitArgs;
import strategy.SplitterConfig;

public class SplitterIteratorTest {
    private static SplitterIterator split(SeparatorMatcher matcher, int limit, String text) {
        return new SplitterIterator(new SplitterConfig(matcher), new SplitArgs(new SplitOptions(), limit), text);
    }

    private static List<String> pieces(SplitterIterator it) {
        List<String> out = new ArrayList<>();
        it.forEachRemaining(out::add);
        return out;
    }

    @Test
    public void splitsAtEachSeparatorKeepingEmptyAndTrailingPieces() {
        // Integer.MAX_VALUE leaves the count unlimited, so "a,b,,c," gives five pieces, counting
        // the empty one between the commas and the one after the last comma. Empty text still
        // gives one empty piece.
        SplitterIterator it = split(c -> c == ',', Integer.MAX_VALUE, "a,b,,c,");
        assertEquals(Arrays.asList("a", "b", "", "c", ""), pieces(it));
        assertFalse(it.hasNext());
        assertThrows(NoSuchElementException.class, it::next);
        assertEquals(Arrays.asList(""), pieces(split(c -> c == ',', Integer.MAX_VALUE, "")));
    }

    @Test
    public void lastPieceAllowedByTheLimitTakesTheRest() {
        // With a limit of 2, the second piece is the whole rest, commas included.
        assertEquals(Arrays.asList("a", "b,c"), pieces(split(c -> c == ',', 2, "a,b,c")));
    }

    @Test
    public void failsForGoodAfterTheMatcherThrows() {
        SplitterIterator it = split(c -> {
            if (c == '!') {
                throw new IllegalArgumentException("bad");
            }
            return c == ',';
        }, Integer.MAX_VALUE, "a!b");
        // The matcher's exception comes out of hasNext and leaves the iterator FAILED; later calls
        // throw IllegalStateException instead of scanning again.
        assertThrows(IllegalArgumentException.class, it::hasNext);
        assertEquals(IterState.FAILED, it.state);
        assertThrows(IllegalStateException.class, it::hasNext);
    }
}
