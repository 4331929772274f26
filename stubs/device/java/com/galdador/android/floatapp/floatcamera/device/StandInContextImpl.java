/*
 * Stand-in for the platform's check of service intents under Robolectric. Robolectric refuses
 * every implicit service intent; the platform refuses them only for apps that target Lollipop or
 * later, and this app targets an earlier release.
 */
package com.galdador.android.floatapp.floatcamera.device;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class StandInContextImpl extends ShadowContextImpl {

    @Override
    @Implementation
    protected void validateServiceIntent(Intent service) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
                >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        }
    }
}
