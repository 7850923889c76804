package app.range;

import kotlin.jvm.internal.Intrinsics;

public final class CharRange extends CharProgression {
    public static final int ZERO = 0;

    static {
        new CharRange();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof CharRange) {
            char c = first;
            if (Intrinsics.compare(1, c) <= 0 || Intrinsics.compare(1, ((CharRange) obj).first) <= 0) {
                if (c != ((CharProgression) obj).first) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }


    @Override
    public final int hashCode() {
        char c = first;
        if (Intrinsics.compare(1, c) > 0) {
            return -1;
        }
        return c + 31;
    }

    @Override
    public final String toString() {
        return "\u0001.." + first;
    }
}
