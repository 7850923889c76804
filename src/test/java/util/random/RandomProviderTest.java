package util.random;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;

import platform.PlatformRandomProvider;
import sdk.SdkVersion;

/** Plain JVM: there is no Android Build class to read, so the version is null. */
public class RandomProviderTest {
    @Test
    public void nullVersionPicksThePlatformProvider() {
        assertNull(SdkVersion.version);
        assertTrue(RandomProvider.instance instanceof PlatformRandomProvider);
        assertSame(ThreadLocalRandom.current(), RandomProvider.instance.getRandom());
    }
}
