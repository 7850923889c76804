/*
 * Lets callers fill a payload the same way on any API level.
 */
package content;

import android.net.Uri;
import android.os.Bundle;

/**
 * Builds a ContentPayload.
 */
public interface PayloadBuilder {
    void setLinkUri(Uri linkUri);

    void setExtras(Bundle extras);

    ContentPayload build();
}
