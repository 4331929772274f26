/*
 * Draws the touch-focus indicator as a square view whose background drawable shows the focus
 * state, and places it inside a RelativeLayout parent. Callers give the parent size with
 * setParentView and the focus mode with setFocusMode before setLayout. setLayout centres the
 * square on a touch point, or on the parent's centre, and keeps it inside the parent. showStart
 * makes the indicator visible, showSuccess and showFail change it only while it is shown, and
 * clear removes the background and cancels the scale animation.
 */
package com.galdador.android.floatapp.floatcamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.galdador.android.floatapp2.floatcamera.R;

public class FocusRectangle extends View {

    private static final String TAG = "FocusRectangle";

    /**
     * Both widths divide the shorter display side, so with 720 px the macro square is 720/9 = 80
     * px and the normal one is 720/4 = 180 px.
     */
    private static final int WIDTH_MACRO = 9;
    private static final int WIDTH_NORMAL = 4;
    // -----------private------------
    private int mX;
    private int mY;
    private Animation animation = null;
    private String mFocusMode = "";
    private Context mContext = null;
    private int mDisplayWidth = 0;
    private int mParentViewWidth = 0;
    private int mParentViewHeight = 0;
    /**
     * True while no background is set; it gates showSuccess and showFail, so a focus result that
     * arrives after clear draws nothing.
     */
    private boolean isClear = true;

    public FocusRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Scales from 120% down to full size around the view's centre over 300 ms.
        animation = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
    }

    public void setFocusMode(String str) {
        mFocusMode = str;
    }

    private void setDrawable(int resid) {
        setBackgroundDrawable(getResources().getDrawable(resid));
    }

    // ------------public----------
    public void clear() {
        if (!isClear) {
            animation.cancel();
            setBackgroundDrawable(null);
            isClear = true;

        }
    }

    public void showStart() {
        setDrawable(R.drawable.ic_touch_focus_n);
        isClear = false;
    }

    public void showSuccess() {
        if (!isClear) {
            setDrawable(R.drawable.ic_touch_focus_f);
            isClear = false;
        }
    }

    public void showFail() {
        if (!isClear) {
            setDrawable(R.drawable.ic_touch_focus_fail);
            isClear = false;
        }
    }

    public void setParentView(int width, int height) {
        mParentViewWidth = width;
        mParentViewHeight = height;
    }

    public void setLayout(int x, int y, int orientation) {
        // A -1 in either coordinate means the parent's centre, and the layout is then always
        // recomputed; a repeated point is skipped. With parent size still 0, the square clamps to
        // 0,0.
        if (x == -1 || y == -1) {
            mX = mParentViewWidth / 2;
            mY = mParentViewHeight / 2;
            changeLayout(orientation);
        } else if (mX != x || mY != y) {
            mX = x;
            mY = y;
            changeLayout(orientation);
        }
    }

    public void changeLayout(int orientation) {
        // The shorter display side is read once and cached, so later calls reuse it whatever the
        // current rotation.
        if (mDisplayWidth == 0) {
            // get size
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

            if (dm.widthPixels < dm.heightPixels) {
                mDisplayWidth = dm.widthPixels;
                Log.d(TAG, "changeLayout using widthPixels");
            } else {
                mDisplayWidth = dm.heightPixels;
                Log.d(TAG, "changeLayout using heightPixels");
            }
        }
        Log.d(TAG, "mDisplayWidth:" + mDisplayWidth);
        int width;
        int height;

        if (!mFocusMode.equals("macro")) {
            width = mDisplayWidth / WIDTH_NORMAL;
            height = width;
        } else {
            width = mDisplayWidth / WIDTH_MACRO;
            height = width;
        }

        // This cast requires that the view sits in a RelativeLayout and already has layout params.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // Example: parent height 600, square 180, mY 550 gives 550 - 90 = 460, above 600 - 180 =
        // 420, so the top margin becomes 420 and the square touches the bottom edge.
        params.topMargin = mY - height / 2;
        if (params.topMargin < 0) {
            params.topMargin = 0;
        } else if (params.topMargin > mParentViewHeight - height) {
            params.topMargin = mParentViewHeight - height;
        }
        params.leftMargin = mX - width / 2;
        if (params.leftMargin < 0) {
            params.leftMargin = 0;
        } else if (params.leftMargin > mParentViewWidth - width) {
            params.leftMargin = mParentViewWidth - width;
        }
        // to make everything in square
        params.width = width;
        params.height = height;

        Log.d(TAG, "changeLayout width:" + width + " height:" + height);

        this.setLayoutParams(params);
    }
}
