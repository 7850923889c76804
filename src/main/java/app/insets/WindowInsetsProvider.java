/*
 * Reads the current window insets from the WindowManager's current window metrics for a non-null
 * Context and returns them passed through InsetsCompat.fromWindowInsets with a null second
 * argument.
 */
package app.insets;

import android.content.Context;
import android.view.WindowInsets;
import android.view.WindowManager;

import kotlin.jvm.internal.Intrinsics;

import viewcompat.InsetsCompat;

public final class WindowInsetsProvider {

    public static final WindowInsetsProvider INSTANCE = new WindowInsetsProvider();

    public final InsetsCompat currentInsets(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // getCurrentWindowMetrics needs API level 30 or newer.
        WindowInsets insets = context.getSystemService(WindowManager.class).getCurrentWindowMetrics().getWindowInsets();
        Intrinsics.checkExpressionValueIsNotNull(insets, "context.getSystemService\u2026indowMetrics.windowInsets");
        return InsetsCompat.fromWindowInsets(insets, null);
    }
}
