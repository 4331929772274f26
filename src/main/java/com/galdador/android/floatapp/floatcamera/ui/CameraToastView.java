/*
 * Shows this LinearLayout as a toast-like overlay inside a parent the caller supplies, fading it
 * in with alpha_in, and removes it from that parent on hide after starting alpha_out. Callers pass
 * the same parent to hide that they passed to show.
 */
package com.galdador.android.floatapp.floatcamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galdador.android.floatapp2.floatcamera.R;

public class CameraToastView extends LinearLayout {

    public CameraToastView(Context context) {
        super(context);
    }

    public CameraToastView(Context con, AttributeSet attrs) {
        super(con, attrs);
    }

    public CameraToastView(Context con, AttributeSet attrs, int defStyle) {
        super(con, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void show(ViewGroup parent) {
        // Only a RelativeLayout parent gets the centring rule; any other parent gets no
        // positioning from this method.
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // CENTER_IN_PARENT takes no anchor view.
            param.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            this.setLayoutParams(param);
        }
        // addView throws if this view already has a parent, so show must not be called twice
        // without a hide in between.
        parent.addView(this);

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_in);
        // The animation is attached to this view and started at once, so it plays on the next
        // draws.
        this.setAnimation(anim);
        anim.start();
    }

    public void hide(ViewGroup parent) {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out);
        this.setAnimation(anim);
        anim.start();
        parent.removeView(this);
    }
}
