package concurrent;

import java.util.Random;

/**
 * A ThreadLocal whose index says what each thread's first value is: 6 is a new Random. Other
 * indexes start at null, as a plain ThreadLocal does.
 */
public final class IndexedThreadLocal extends ThreadLocal {
    public final int index;

    public IndexedThreadLocal(int index) {
        this.index = index;
    }

    @Override
    protected Object initialValue() {
        switch (index) {
            case 6:
                return new Random();
            default:
                return null;
        }
    }
}
