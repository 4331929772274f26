/*
 * Text view for an on-screen hint that keeps its inflated layout at degree 0, and at degree 270
 * rotates 90 degrees and pins itself to the parent's right edge, centred vertically. The degree
 * lives in a static field, so a value set before the first draw is applied when onDraw first runs.
 * Until then mFirstInit makes setDegree only record the degree, onLayout clears the background,
 * and onDraw draws no text.
 */
package com.galdador.android.floatapp.floatcamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdador.android.floatapp2.floatcamera.R;

/**
 * A textview which lays itself out upright at 0 degrees or turned and
 * right-aligned at 270 degrees.
 */
public class RotateTextView extends TextView {

    @SuppressWarnings("unused")
    private static final String TAG = "RotateTextView";

    private boolean mFirstInit = true;
    private RelativeLayout.LayoutParams mOriginalParams;
    private Context mContext;
    /**
     * Static, so every instance shares the degree last set on any of them.
     */
    public static int sDegree = 0;

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFirstInit = true;
    }

    /**
     * Rotate the view to specified degree. Only 0 and 270 change the layout.
     *
     * @param degree The rotated degree.
     */
    public void setDegree(int degree) {
        sDegree = degree;
        if (!mFirstInit) {

            if (sDegree == 0) {
                // The inflated params are captured once, before any replacement, so degree 0 can
                // restore them later.
                if (mOriginalParams == null) {
                    mOriginalParams = (RelativeLayout.LayoutParams) getLayoutParams();
                }
                setRotation(0.0f);
                setLayoutParams(mOriginalParams);
            } else if (sDegree == 270) {
                if (mOriginalParams == null) {
                    mOriginalParams = (RelativeLayout.LayoutParams) getLayoutParams();
                }

                setRotation(90.0f);

                // These are the laid-out size, which setRotation does not change, so the new
                // params keep that unrotated size.
                int width = getWidth();
                int height = getHeight();

                int popUpWidth = mContext.getResources().getDimensionPixelSize(
                        R.dimen.hint_width);

                RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(width, height);
                para.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                para.addRule(RelativeLayout.CENTER_VERTICAL);

                // Example: with hint_width 400, width 249 and an offset of 60, margin is (349 -
                // 249) / 2 = 50 and rightMargin is -(60 - 50) = -10, so narrower text sits further
                // left.
                if (width >= (popUpWidth - 51)) {
                    para.rightMargin = -(mContext.getResources().getDimensionPixelSize(
                            R.dimen._landscape_hint_y_offset));

                } else {
                    int margin = (popUpWidth - 51 - width) / 2;
                    para.rightMargin = -(mContext.getResources().getDimensionPixelSize(
                            R.dimen._landscape_hint_y_offset) - margin);
                }
                setLayoutParams(para);
            }

        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mFirstInit) {
            setBackgroundDrawable(null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The first draw only sets up: the view now has a size, so the stored degree is applied,
        // the hint frame is set, and no text is drawn on this pass.
        if (mFirstInit) { // for init
            mFirstInit = false;
            setDegree(sDegree);
            setBackgroundDrawable(mContext.getResources().getDrawable(
                    R.drawable.on_screen_hint_frame));
        } else {
            super.onDraw(canvas);
        }
    }

}
