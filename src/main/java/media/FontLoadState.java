package media;

import fonts.FontCallback;

/**
 * A font being loaded; callback is cleared (set to null) when nobody waits for it any more.
 */
public final class FontLoadState {
    public volatile FontCallback callback;

    public FontLoadState(FontCallback callback) {
        this.callback = callback;
    }
}
