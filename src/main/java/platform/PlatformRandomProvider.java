package platform;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import util.random.RandomGenerator;

/**
 * Draws from the platform's ThreadLocalRandom (used where the platform's one is sound: a null or
 * 34+ version).
 */
public final class PlatformRandomProvider extends RandomGenerator {
    @Override
    public final Random getRandom() {
        return ThreadLocalRandom.current();
    }
}
