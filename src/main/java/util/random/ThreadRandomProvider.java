/*
 * Supplies each thread its Random from an IndexedThreadLocal, and throws Kotlin's null-check
 * exception instead of returning null if the stored value is missing.
 */
package util.random;

import kotlin.jvm.internal.Intrinsics;

import concurrent.IndexedThreadLocal;

import java.util.Random;

public final class ThreadRandomProvider extends RandomGenerator {
    public final IndexedThreadLocal random = new IndexedThreadLocal(6);

    @Override
    public final Random getRandom() {
        Object value = this.random.get();
        Intrinsics.checkNotNullExpressionValue(value, "get(...)");
        return (Random) value;
    }
}
