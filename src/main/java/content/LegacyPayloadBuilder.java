/*
 * Keeps a payload's parts in fields and copies them into a ContentPayload on build, with its
 * platform field left null.
 */
package content;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;

/**
 * Builds a payload from its parts, for versions below API 31.
 */
public class LegacyPayloadBuilder implements PayloadBuilder {
    /**
     * Clip and source have no setter in the interface and are assigned directly; if left unset,
     * they go in as null and 0.
     */
    public ClipData clip;
    public int source;
    private Uri linkUri;
    private Bundle extras;

    @Override
    public void setLinkUri(Uri linkUri) {
        this.linkUri = linkUri;
    }

    @Override
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public ContentPayload build() {
        return new ContentPayload(clip, source, linkUri, extras);
    }
}
