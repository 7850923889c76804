/*
 * Yields the values of an int or char progression one at a time. The constructor used fixes kind
 * (1 for int, 0 for char), which decides whether next boxes an Integer or a Character. hasMore and
 * nextValue carry the position: each next returns nextValue, then advances it by step until it
 * equals last. At that point hasMore turns false, and a further call throws
 * NoSuchElementException.
 */
package app.range;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;

public final class ProgressionIterator implements Iterator, KMappedMarker {
    public final int last;
    public boolean hasMore;
    public int nextValue;
    public final int step;
    public final int kind;

    public ProgressionIterator(int value, int other, int step) {
        kind = 1;

        this.step = step;
        this.last = other;
        // The progression is empty when the start lies past last in the step's direction, e.g. 5
        // to 3 with step 1.
        hasMore = step > 0 ? value <= other : value >= other;
        // On an empty progression nextValue is parked on last, so next falls into the exhausted
        // branch and throws.
        nextValue = hasMore ? value : other;
    }

    public ProgressionIterator(char first, int step) {
        kind = 0;

        this.step = step;
        this.last = first;
        hasMore = step > 0 ? Intrinsics.compare(1, first) <= 0 : Intrinsics.compare(1, first) >= 0;
        // The char form always starts at 1 and ends at the given char.
        nextValue = hasMore ? 1 : first;
    }

    @Override
    public final boolean hasNext() {
        switch (kind) {
        case 0:
            return hasMore;
        default:
            return hasMore;
        }
    }

    @Override
    public final Object next() {
        switch (kind) {
            case 0: {
                int iNextValue = nextValue;
                if (iNextValue != last) {
                    this.nextValue = step + iNextValue;
                } else {
                    if (!hasMore) {
                        throw new NoSuchElementException();
                    }
                    this.hasMore = false;
                }
                return Character.valueOf((char) iNextValue);
            }
            default:
                int iNextValue = nextValue;
                if (iNextValue != last) {
                    this.nextValue = step + iNextValue;
                } else {
                    if (!hasMore) {
                        throw new NoSuchElementException();
                    }
                    this.hasMore = false;
                }
                return Integer.valueOf(iNextValue);

        }

    }

    @Override
    public final void remove() {
        switch (kind) {
        case 0:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        default:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }

}
