/*
 * Stand-in for the Flutter embedding (a host that no registry serves): the activity a plugin is attached to.
 */
package activity;

import android.app.Activity;

public final class ActivityBinding {
    public final Activity activity;

    public ActivityBinding(Activity activity) {
        this.activity = activity;
    }
}
