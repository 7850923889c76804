/*
 * Checks that ThreadRandomProvider gives each thread its own Random: the same thread gets the same
 * instance each time, and a second thread gets a different one.
 */
package util.random;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class ThreadRandomProviderTest {
    @Test
    public void eachThreadKeepsItsOwnRandom() throws InterruptedException {
        ThreadRandomProvider provider = new ThreadRandomProvider();
        Random mine = provider.getRandom();
        assertSame(mine, provider.getRandom());
        AtomicReference<Random> other = new AtomicReference<>();
        Thread thread = new Thread(() -> other.set(provider.getRandom()));
        thread.start();
        // join() makes the other thread's write visible before the assertions read it.
        thread.join();
        assertNotNull(other.get());
        assertNotSame(mine, other.get());
    }
}
