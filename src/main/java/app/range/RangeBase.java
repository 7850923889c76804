package app.range;

import app.markers.MappedMarker;

public abstract class RangeBase implements Iterable, MappedMarker {
}
