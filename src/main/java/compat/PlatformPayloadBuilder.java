/*
 * Wraps the platform's ContentInfo.Builder: each setter passes straight through, and build() wraps
 * the finished ContentInfo in a ContentPayload whose platform field is set and whose part fields
 * stay null or 0.
 */
package compat;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContentInfo;

import content.ContentPayload;
import content.PayloadBuilder;

/**
 * Builds a payload with the platform's ContentInfo.Builder (API 31+).
 */
public class PlatformPayloadBuilder implements PayloadBuilder {
    private final ContentInfo.Builder builder;

    public PlatformPayloadBuilder(ClipData clip, int source) {
        builder = new ContentInfo.Builder(clip, source);
    }

    @Override
    public void setLinkUri(Uri linkUri) {
        builder.setLinkUri(linkUri);
    }

    @Override
    public void setExtras(Bundle extras) {
        builder.setExtras(extras);
    }

    @Override
    public ContentPayload build() {
        // ViewContentCompat reads only the platform field on API 31+, so this is the payload it
        // can pass on.
        return new ContentPayload(builder.build());
    }
}
