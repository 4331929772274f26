/*
 * Checked exception with no message or fields of its own; it only wraps a cause.
 */
package com.galdador.android.floatapp.floatcamera;

/**
 * Exception for camera hardware.
 */
public class CameraHardwareException extends Exception {
    private static final long serialVersionUID = 1L;

    public CameraHardwareException(Throwable cause) {
        super(cause);
    }
}
