package app.threads;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the threads of one pool, named "pool-N-thread-M" after the pool's number N and the
 * thread's number M, counted from 1.
 */
public final class PoolThreadFactory implements ThreadFactory {
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;

    public PoolThreadFactory(int poolNumber) {
        this.namePrefix = "pool-" + poolNumber + "-thread-";
    }

    @Override
    public Thread newThread(Runnable task) {
        return new Thread(task, namePrefix + threadNumber.getAndIncrement());
    }
}
