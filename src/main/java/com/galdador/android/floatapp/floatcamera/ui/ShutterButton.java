package com.galdador.android.floatapp.floatcamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * The shutter. Pressing it reports focus, releasing it reports the end of focus after the click,
 * and holding it reports a long press.
 */
public class ShutterButton extends ImageView {

    public interface OnShutterButtonListener {
        void onShutterButtonFocus(ShutterButton b, boolean pressed);

        void onShutterButtonClick(ShutterButton b);
    }

    public interface OnShutterButtonLongPressListener {
        void onShutterButtonLongPressed();
    }

    private OnShutterButtonListener mListener;
    private OnShutterButtonLongPressListener mLongPressListener;
    private boolean mOldPressed;

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mLongPressListener != null) {
                    mLongPressListener.onShutterButtonLongPressed();
                }
                // Not consumed, so releasing the button still takes the picture.
                return false;
            }
        });
    }

    public void setOnShutterButtonListener(OnShutterButtonListener listener) {
        mListener = listener;
    }

    public void setOnShutterButtonLongPressListener(OnShutterButtonLongPressListener listener) {
        mLongPressListener = listener;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final boolean pressed = isPressed();
        if (pressed != mOldPressed) {
            if (pressed) {
                callShutterButtonFocus(true);
            } else {
                // The release is posted, so the click that the same touch-up performs reaches the
                // listener first.
                post(new Runnable() {
                    @Override
                    public void run() {
                        callShutterButtonFocus(false);
                    }
                });
            }
            mOldPressed = pressed;
        }
    }

    private void callShutterButtonFocus(boolean pressed) {
        if (mListener != null) {
            mListener.onShutterButtonFocus(this, pressed);
        }
    }

    @Override
    public boolean performClick() {
        boolean result = super.performClick();
        if (mListener != null) {
            mListener.onShutterButtonClick(this);
        }
        return result;
    }
}
