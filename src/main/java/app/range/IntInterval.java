package app.range;

import java.util.Iterator;

import kotlin.internal.ProgressionUtilKt;

/**
 * Ints from first to last by step. last is the last element actually reached, so first 1, last 9,
 * step 3 holds 1, 4, 7 and has last 7.
 */
public abstract class IntInterval extends RangeBase {
    public final int first;
    public final int last;
    public final int step;

    public IntInterval(int first, int last, int step) {
        this.first = first;
        this.last = ProgressionUtilKt.getProgressionLastElement(first, last, step);
        this.step = step;
    }

    public abstract boolean isEmpty();

    @Override
    public final Iterator iterator() {
        return new ProgressionIterator(this.first, this.last, this.step);
    }
}
