package util.random;

import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import platform.PlatformRandomProvider;

/**
 * RandomProvider chooses once, when its class loads, so each case sets SDK_INT first and runs in
 * its own sandbox (the instrumentedPackages value only makes the sandbox differ).
 */
@RunWith(RobolectricTestRunner.class)
public class RandomProviderSdkTest {
    @Test
    @Config(instrumentedPackages = "sdk34")
    public void version34PicksThePlatformProvider() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 34);
        assertTrue(RandomProvider.instance instanceof PlatformRandomProvider);
    }

    @Test
    @Config(instrumentedPackages = "sdk33")
    public void versionBelow34PicksThePerThreadProvider() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 33);
        assertTrue(RandomProvider.instance instanceof ThreadRandomProvider);
    }
}
