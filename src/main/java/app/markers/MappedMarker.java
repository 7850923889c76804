package app.markers;

/**
 * Marks a class that stands for a read-only collection type (a range, its iterator).
 */
public interface MappedMarker {
}
