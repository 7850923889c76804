package app.range;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class IntRangeTest {
    private static List<Object> items(Iterable range) {
        List<Object> out = new ArrayList<>();
        range.forEach(out::add);
        return out;
    }

    @Test
    public void iteratesEqualsHashesAndPrints() {
        IntRange range = new IntRange(2, 5, 1);
        assertEquals(Arrays.asList(2, 3, 4, 5), items(range));
        assertEquals(new IntRange(2, 5, 1), range);
        assertNotEquals(new IntRange(2, 6, 1), range);
        assertEquals(2 * 31 + 5, range.hashCode());
        assertEquals("2..5", range.toString());
    }

    @Test
    public void lastIsTheLastElementTheStepReaches() {
        IntRange range = new IntRange(1, 9, 3);
        assertEquals(7, range.last);
        assertEquals(Arrays.asList(1, 4, 7), items(range));
    }

    @Test
    public void emptyRangesAreEqualAndYieldNothing() {
        IntRange empty = new IntRange(5, 1, 1);
        assertEquals(IntRange.EMPTY, empty);
        assertEquals(-1, empty.hashCode());
        Iterator it = empty.iterator();
        assertFalse(it.hasNext());
        assertThrows(NoSuchElementException.class, it::next);
    }
}
