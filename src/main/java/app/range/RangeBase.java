/*
 * Empty abstract base that marks subclasses as Iterable and as Kotlin-mapped types.
 */
package app.range;

import kotlin.jvm.internal.markers.KMappedMarker;

public abstract class RangeBase implements Iterable, KMappedMarker {
}
