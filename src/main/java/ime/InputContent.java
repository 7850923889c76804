package ime;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

/**
 * Content an input method commits (API 25+): a content URI, its description and an optional link.
 */
public class InputContent {
    private final InputContentInfo info;

    public InputContent(InputContentInfo info) {
        this.info = info;
    }

    public Uri getContentUri() {
        return info.getContentUri();
    }

    public ClipDescription getDescription() {
        return info.getDescription();
    }

    public Uri getLinkUri() {
        return info.getLinkUri();
    }

    /** Asks for temporary read access to the content URI. */
    public void requestPermission() {
        info.requestPermission();
    }

    /** The platform object. */
    public Object unwrap() {
        return info;
    }
}
