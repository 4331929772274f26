package com.galdador.android.floatapp.floatcamera;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its vertical axis, or its horizontal axis in landscape, through a range of
 * angles while moving it along the Z axis.
 */
public class Rotate3dAnimation extends Animation {
    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mCenterX;
    private final float mCenterY;
    private final float mDepthZ;
    private final boolean mReverse;
    private final boolean mIsBackHalf;
    private final boolean mIsLandscape;
    private Camera mCamera;

    /**
     * @param reverse true to move away, to depthZ at the end; false to come back from depthZ.
     * @param isBackHalf true when the angles lie between 90 and 180: the view is then turned
     *        180 degrees less, so it shows its front rather than a mirror image.
     */
    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
            float depthZ, boolean reverse, boolean isBackHalf, boolean isLandscape) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mCenterX = centerX;
        mCenterY = centerY;
        mDepthZ = depthZ;
        mReverse = reverse;
        mIsBackHalf = isBackHalf;
        mIsLandscape = isLandscape;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
        if (mIsBackHalf) {
            degrees -= 180;
        }
        final Matrix matrix = t.getMatrix();

        mCamera.save();
        if (mReverse) {
            mCamera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
        } else {
            mCamera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
        }
        if (mIsLandscape) {
            mCamera.rotateX(degrees);
        } else {
            mCamera.rotateY(degrees);
        }
        mCamera.getMatrix(matrix);
        mCamera.restore();

        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
