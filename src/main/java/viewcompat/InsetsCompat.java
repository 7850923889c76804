package viewcompat;

import android.view.View;
import android.view.WindowInsets;

/**
 * Window insets in a form that does not depend on the platform version.
 */
public final class InsetsCompat {
    public final WindowInsets insets;

    private InsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    /**
     * Wraps the given platform insets. view is the view they were dispatched to, or null when they
     * were read from the window itself; nothing here reads it.
     */
    public static InsetsCompat fromWindowInsets(WindowInsets insets, View view) {
        return new InsetsCompat(insets);
    }
}
