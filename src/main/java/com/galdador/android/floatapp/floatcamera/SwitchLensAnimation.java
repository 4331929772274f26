/*
 * Plays a two-stage 3D flip of the camera preview frame, hiding the live preview behind a still
 * snapshot during the first half. The constructor copies the TextureView's current frame into an
 * ImageView and hides the preview, so it must run before startAnimation. startAnimation turns the
 * container to 90 degrees, where it is edge-on. DisplayNextView then posts SwapViews, which brings
 * back the live preview and carries the container on to 180 or back to 0. All three classes share
 * the container, preview and snapshot views held in the outer fields.
 */
package com.galdador.android.floatapp.floatcamera;

import android.graphics.Bitmap;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.galdador.android.floatapp.floatcamera.ui.CameraView;
import com.galdador.android.floatapp2.floatcamera.R;

public class SwitchLensAnimation {
	/**
	 * DEPTH_Z is passed to every Rotate3dAnimation; DURATION is the length of each half in
	 * milliseconds, so a whole flip takes 1300 ms.
	 */
	private static final float DEPTH_Z = 500;
	private static final int DURATION = 650;
	
	private CameraView mCameraView = null;
	private View mPreview = null;
	private ViewGroup mContainer = null;
	private ImageView mImageView = null;
	private boolean mIsLandscapeMode = true;
	
	/**
	 * isLandscapeMode is only stored here and passed on to each Rotate3dAnimation.
	 */
	public SwitchLensAnimation(CameraView cameraView, boolean isLandscapeMode){
		mCameraView = cameraView;
		mIsLandscapeMode = isLandscapeMode;
		
		mPreview = mCameraView.findViewById(R.id.camera_preview);
		
		// getBitmap copies the frame on screen now, so the snapshot keeps showing that last frame
		// while the preview is hidden.
		Bitmap bmp = ((TextureView)mPreview).getBitmap();
		mContainer = (ViewGroup) mCameraView.findViewById(R.id.preview_frame);
		mImageView = (ImageView) mCameraView.findViewById(R.id.fake_preview_snapshot);
		mImageView.setImageBitmap(bmp);
		mImageView.setVisibility(View.VISIBLE);
		mImageView.requestFocus();
		mPreview.setVisibility(View.GONE);
	}
	
	public boolean startAnimation(boolean bClockwise) {
		// Returns false when any view lookup in the constructor found nothing; in that case no
		// animation runs.
		if (mContainer == null || mPreview == null || mImageView == null) 
			return false;
		
		// Clockwise turns 0 to 90 and then 90 to 180; the other direction turns 180 to 90 and then
		// 90 to 0, so each first half ends edge-on.
		if(bClockwise)
			  applyRotation(bClockwise, 0, 90);
		else
			  applyRotation(bClockwise, 180, 90);
		
		return true;
	}
	
	/**
	 * Setup a new 3D rotation on the container view.
	 *
	 * @param start the start angle at which the rotation must begin
	 * @param end the end angle of the rotation
	 */
	private void applyRotation(boolean bClockwise,float start, float end) {
	    // Find the center of the container
	    final float centerX = mContainer.getWidth() / 2.0f;
	    // The pivot is the container's centre from its current layout: 720 by 1280 gives 360, 640,
	    // and before layout both are 0.
	    final float centerY = mContainer.getHeight() / 2.0f;

	    // Create a new 3D rotation with the supplied parameter
	    // The animation listener is used to trigger the next animation
	    final Rotate3dAnimation rotation =
	            new Rotate3dAnimation(start, end, centerX, centerY, DEPTH_Z, true, !bClockwise,mIsLandscapeMode);
	    
	    rotation.setDuration(DURATION);
	    // setFillAfter holds the container at 90 degrees after this half ends, so it stays edge-on
	    // until SwapViews starts the next half.
	    rotation.setFillAfter(true);
	    rotation.setInterpolator(new AccelerateInterpolator());
	    // The listener carries the direction so the second half continues the same way.
	    rotation.setAnimationListener(new DisplayNextView(bClockwise));

	    mContainer.startAnimation(rotation);
	}
	
	private final class DisplayNextView implements Animation.AnimationListener {
	    private final boolean mClockwise;

	    private DisplayNextView(boolean bClockwise) {
	        mClockwise = bClockwise;
	    }

	    public void onAnimationStart(Animation animation) {
	    }

	    public void onAnimationEnd(Animation animation) {
	        // Posting defers the swap to a later pass of the UI message queue instead of changing
	        // views inside the animation's own end callback.
	        mContainer.post(new SwapViews(mClockwise));
	    }

	    public void onAnimationRepeat(Animation animation) {
	    }
	}
	
	/**
	 * This class is responsible for swapping the views and start the second
	 * half of the animation.
	 */
	private final class SwapViews implements Runnable {
	    private final boolean mClockwise;

	    public SwapViews(boolean bClockwise) {
	        mClockwise = bClockwise;
	    }

	    public void run() {
	        final float centerX = mContainer.getWidth() / 2.0f;
	        final float centerY = mContainer.getHeight() / 2.0f;
	        Rotate3dAnimation rotation;

	        // While the container is edge-on the snapshot is hidden, its bitmap is released and
	        // the live preview is shown, so the swap cannot be seen.
	        mImageView.setVisibility(View.GONE);
	        mImageView.setImageBitmap(null);
	        mPreview.setVisibility(View.VISIBLE);
	        mPreview.requestFocus();	       
	        
	        // With acceleration in the first half and deceleration here, the flip speeds up into
	        // the edge-on point and slows down out of it.
	        if (mClockwise) {
	            rotation = new Rotate3dAnimation(90, 180, centerX, centerY, DEPTH_Z, false,
	            		true,mIsLandscapeMode);
	        } else {
	            rotation = new Rotate3dAnimation(90, 0, centerX, centerY, DEPTH_Z, false,
	            		false,mIsLandscapeMode);
	        }

	        rotation.setDuration(DURATION);
	        // Keeps the final angle of 180 or 0 after the animation ends instead of snapping back.
	        rotation.setFillAfter(true);
	        rotation.setInterpolator(new DecelerateInterpolator());
	        rotation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
	        mContainer.startAnimation(rotation);
	    }
	}
}
