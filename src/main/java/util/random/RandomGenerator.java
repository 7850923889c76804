package util.random;

import java.util.Random;

/**
 * Hands out the java.util.Random that random numbers are drawn from.
 */
public abstract class RandomGenerator {
    public abstract Random getRandom();
}
