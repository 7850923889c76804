/*
 * Picks one RandomGenerator for the process in a static initializer: PlatformRandomProvider when
 * SdkVersion.version is null or at least 34, otherwise the per-thread ThreadRandomProvider.
 */
package util.random;

import platform.PlatformRandomProvider;

import sdk.SdkVersion;

public abstract class RandomProvider {
    public static final RandomGenerator instance;

    static {
        RandomGenerator generator;
        Integer num = SdkVersion.version;
        if (num == null || num.intValue() >= 34) {
            generator = new PlatformRandomProvider();
        } else {
            generator = new ThreadRandomProvider();
        }
        instance = generator;
    }

    public RandomProvider() {
    }

    public RandomProvider(int i) {
    }
}
