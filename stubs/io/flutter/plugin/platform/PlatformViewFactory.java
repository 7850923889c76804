/*
 * Stand-in for the Flutter embedding (a host that no registry serves): makes the platform views of one view
 * type.
 */
package io.flutter.plugin.platform;

import android.content.Context;

import channel.DefaultCodec;

public abstract class PlatformViewFactory {
    public final DefaultCodec createArgsCodec;

    protected PlatformViewFactory(DefaultCodec createArgsCodec) {
        this.createArgsCodec = createArgsCodec;
    }

    public abstract PlatformView create(Context context, int viewId, Object args);
}
