/*
 * Describes characters from 1 up to a stored end point with step 1, and iterates them through the
 * char constructor of ProgressionIterator.
 */
package app.range;

import java.util.Iterator;

import kotlin.internal.ProgressionUtilKt;
import kotlin.jvm.internal.markers.KMappedMarker;

public abstract class CharProgression implements Iterable, KMappedMarker {
    public final char first;
    public final int step;

    public CharProgression() {
        this.first = (char) ProgressionUtilKt.getProgressionLastElement(1, 0, 1);
        this.step = 1;
    }

    @Override
    public final Iterator iterator() {
        return new ProgressionIterator(this.first, this.step);
    }
}
