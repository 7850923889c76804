package views;

import android.view.View;

/**
 * Whether a view is of one of the wanted classes.
 */
public interface ViewClassMatcher {
    boolean matchesViewClass(View view);
}
