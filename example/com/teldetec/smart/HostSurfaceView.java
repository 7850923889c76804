package com.teldetec.smart;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewRootImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's surfaces under Robolectric: a SurfaceView's holder hands out the surface of the
 * window it is shown in (Robolectric's own holder has none), so the decoder has a surface to
 * render to and PixelCopy copies the window's pixels.
 */
@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {
    @RealObject
    SurfaceView surfaceView;

    final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Surface getSurface() {
            ViewRootImpl root = surfaceView.getViewRootImpl();
            return root == null ? null : ReflectionHelpers.getField(root, "mSurface");
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }
}
