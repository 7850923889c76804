package app.range;

import app.markers.MappedMarker;
import app.support.ProgressionMath;

import java.util.Iterator;

public abstract class CharProgression implements Iterable, MappedMarker {
    public final char first;
    public final int step;

    public CharProgression() {
        this.first = (char) ProgressionMath.lastElement(1, 0, 1);
        this.step = 1;
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        return new ProgressionIterator(this.first, this.step);
    }
}
