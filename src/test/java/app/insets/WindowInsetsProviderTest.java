/*
 * Checks that WindowInsetsProvider reports the same insets as the current window metrics of the
 * platform WindowManager for the application context.
 */
package app.insets;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WindowInsetsProviderTest {
    @Test
    public void returnsTheCurrentWindowInsets() {
        Context context = RuntimeEnvironment.getApplication();
        // The expected value is read straight from the platform WindowManager for the same
        // context.
        WindowManager wm = context.getSystemService(WindowManager.class);
        assertEquals(wm.getCurrentWindowMetrics().getWindowInsets(),
                WindowInsetsProvider.INSTANCE.currentInsets(context).insets);
    }
}
