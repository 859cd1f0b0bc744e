/*
 * SurfaceHolder callback that passes each surface size change to the owner's listeners as
 * AssetDimensions, in list order. It marks the owner destroyed when the surface goes away and
 * ignores creation.
 */
package io.privonor.wave;

import android.view.SurfaceHolder;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;

public final class SurfaceCallbackAdapter implements SurfaceHolder.Callback {
    public final SurfaceState owner;

    public SurfaceCallbackAdapter(SurfaceState owner) {
        this.owner = owner;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Iterator iterator = owner.listeners.iterator();
        while (iterator.hasNext()) {
            ((Function1) iterator.next()).invoke(new AssetDimensions(width, height));
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        owner.destroyed = true;
    }
}
