package content;

import android.os.Build;
import android.view.View;

/**
 * Offers content to a view.
 */
public final class ViewContentCompat {

    private ViewContentCompat() {
    }

    /**
     * Offers the payload to the view and returns what it did not take, or null when it took it all.
     * On API 31+ the view's receive-content listener or its own handling decides. Below that a view
     * has no way to take content, so all of it is left over.
     */
    public static ContentPayload performReceiveContent(View view, ContentPayload payload) {
        if (Build.VERSION.SDK_INT >= 31) {
            android.view.ContentInfo remaining = view.performReceiveContent(payload.platform);
            return remaining == null ? null : new ContentPayload(remaining);
        }
        return payload;
    }
}
