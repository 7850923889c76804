package content;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;

/**
 * Content offered to a view: on API 31+ the platform's android.view.ContentInfo, below that its
 * parts (clip, source, link URI, extras).
 */
public class ContentPayload {
    /** Null when the legacy builder made the payload. */
    public final android.view.ContentInfo platform;
    public final ClipData clip;
    public final int source;
    public final Uri linkUri;
    public final Bundle extras;

    public ContentPayload(android.view.ContentInfo platform) {
        this(platform, null, 0, null, null);
    }

    public ContentPayload(ClipData clip, int source, Uri linkUri, Bundle extras) {
        this(null, clip, source, linkUri, extras);
    }

    private ContentPayload(android.view.ContentInfo platform, ClipData clip, int source, Uri linkUri,
            Bundle extras) {
        this.platform = platform;
        this.clip = clip;
        this.source = source;
        this.linkUri = linkUri;
        this.extras = extras;
    }
}
