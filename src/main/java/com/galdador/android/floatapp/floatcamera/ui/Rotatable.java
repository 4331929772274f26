package com.galdador.android.floatapp.floatcamera.ui;

/**
 * A rotatable UI component can be rotated and re-laid to a given orientation.
 */
public interface Rotatable {
    /**
     * The component should setup itself according to the give orientation.
     *
     * @param orientation The orientation of this component.
     */
    void setOrientation(int orientation);
}
