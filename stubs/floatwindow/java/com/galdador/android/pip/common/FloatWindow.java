/*
 * Stand-in for the float-window library's FloatWindow, which is not published anywhere this
 * project can fetch it from. Written from FloatCameraService's use of it: the window's status,
 * and the root view of the floating window, which hands window focus to the service.
 */
package com.galdador.android.pip.common;

import android.widget.LinearLayout;

public class FloatWindow extends LinearLayout {

    public enum FloatAppStatus {
        NORMAL, MIN
    }

    /**
     * The overlay window has no task of its own.
     */
    private static final int NO_TASK = -1;

    private final FloatAppService mService;

    FloatWindow(FloatAppService service) {
        super(service);
        mService = service;
        setOrientation(VERTICAL);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        mService.onFocusChanged(hasWindowFocus, NO_TASK);
    }
}
