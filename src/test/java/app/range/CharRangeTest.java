package app.range;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.util.Iterator;

import org.junit.Test;

public class CharRangeTest {
    @Test
    public void isTheEmptyRangeFromOneToZero() {
        CharRange range = new CharRange();
        Iterator it = range.iterator();
        assertFalse(it.hasNext());
        assertThrows(UnsupportedOperationException.class, it::remove);
        assertEquals(new CharRange(), range);
        assertEquals(-1, range.hashCode());
        assertEquals("\u0001..\u0000", range.toString());
    }
}
