/*
 * Stand-in for a preview surface's SurfaceTexture under Robolectric, whose native release does
 * nothing: release marks the texture released, as on a device, so isReleased reports it.
 */
package com.galdador.android.floatapp.floatcamera.device;

import android.graphics.SurfaceTexture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceTexture;

@Implements(SurfaceTexture.class)
public class StandInSurfaceTexture extends ShadowSurfaceTexture {
    private boolean mReleased;

    @Implementation
    protected void release() {
        mReleased = true;
    }

    @Implementation
    protected boolean isReleased() {
        return mReleased;
    }
}
