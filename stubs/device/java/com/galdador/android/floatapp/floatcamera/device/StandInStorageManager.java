/*
 * Stand-in for the phone's storage volumes under Robolectric. Robolectric's ShadowStorageManager
 * keeps the volumes added to it but answers the hidden getVolumeList(), which the app reads by
 * reflection, with none; here getVolumeList() lists the added volumes.
 */
package com.galdador.android.floatapp.floatcamera.device;

import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

@Implements(StorageManager.class)
public class StandInStorageManager extends ShadowStorageManager {

    @Override
    @Implementation
    public StorageVolume[] getVolumeList() {
        return getStorageVolumes().toArray(new StorageVolume[0]);
    }
}
