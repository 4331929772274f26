/*
 * Runs one android.hardware.Camera device for a CameraView. It opens the device through
 * CameraHolder, then sets focus mode, picture size, preview size and ZSL in a cached
 * Camera.Parameters object. It starts and stops preview either inline or on a CameraThread, runs
 * key and touch autofocus through the mFocusState values, and takes JPEG pictures. Each JPEG goes
 * to an ImageSaver thread, which stores it and hands a thumbnail back through CameraView's
 * handler. restartPreview opens the device, sets orientation and parameters, then starts preview;
 * capture's JPEG callback calls restartPreview again and queues the image. Many methods read and
 * write CameraView's public fields directly.
 */
package com.galdador.android.floatapp.floatcamera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.galdador.android.floatapp.floatcamera.ui.CameraView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * setCameraParameters and the focus and capture helpers read mCameraDevice and mParameters
 * directly, so they belong after a successful ensureCameraDevice; closeCamera sets both back to
 * null.
 */
public class CameraManager {

    private static final String TAG = "CameraManager";
    /**
     * mStatus holds IDLE or SNAPSHOT_IN_PROGRESS; capture sets the latter, and startPreview or the
     * JPEG callback sets it back to IDLE.
     */
    private static final int IDLE = 1;
    /**
     * Passing NOT_FOUND as both coordinates means there is no tap point, so calculateFocusArea
     * leaves the focus and metering lists null.
     */
    private static final int NOT_FOUND = -1;
    /**
     * Delays in milliseconds for the messages AutoFocusCallback posts to CameraView's handler
     * after a touch focus.
     */
    private static final long LONG_PRESS_CAPTURE_TIME = 500;
    public static final long TOUCH_CLEAR_TIME = 2000;
    private static final long TOUCH_FAIL_FOCUS_CLEAR_TIME = 150;
    /**
     * Values for mFocusState. FOCUSING_SNAP_ON_FINISH marks a shutter press during focusing;
     * AutoFocusCallback then records success or failure and calls capture.
     */
    public static final int FOCUS_NOT_STARTED = 0;
    public static final int FOCUSING = 1;
    public static final int FOCUSING_SNAP_ON_FINISH = 2;
    public static final int FOCUS_SUCCESS = 3;
    public static final int FOCUS_FAIL = 4;
    /**
     * Compared only against mStatus, never mFocusState, even though it shares the value 2 with
     * FOCUSING_SNAP_ON_FINISH.
     */
    public static final int SNAPSHOT_IN_PROGRESS = 2;
    /**
     * Bit flags for setCameraParameters, which tests only the UPDATE_PARAM_PREFERENCE bit;
     * UPDATE_PARAM_ALL is -1, so all bits are set and it includes that bit.
     */
    public static final int UPDATE_PARAM_INITIALIZE = 1;
    public static final int UPDATE_PARAM_PREFERENCE = 1 << 1;
    public static final int UPDATE_PARAM_ALL = -1;
    private Context mContext;
    private Camera mCameraDevice;
    private CameraView mCameraView;
    private int mCameraId;
    private int mFrontCameraId;
    private int mBackCameraId;
    private int mNumberOfCameras;
    private int mFocusState = FOCUS_NOT_STARTED;
    private int mStatus = IDLE;
    /**
     * Passed to CameraEnvironment.getPicSize and compared with "16x9" when choosing the preview
     * size.
     */
    private String mPreviewRatio = "4x3";
    private boolean mTouchFocus = false;
    private boolean mFocusAreaSupported  = false;
    /**
     * Guards initializeFocus so the view-to-driver matrix is built only once.
     */
    public boolean mFocusInitialized = false;
    private long mPicturesRemaining;
    private String mFocusMode;
    private boolean mContinuousFocusSupported;
    /**
     * Cached copy of the device parameters; edits reach the device only on a later setParameters
     * call.
     */
    private Camera.Parameters mParameters;
    private final ShutterCallback mShutterCallback = new ShutterCallback();
    private final AutoFocusCallback mAutoFocusCallback =
            new AutoFocusCallback();
    private CameraThread mCameraThread;
    private final CameraErrorCallback mErrorCallback = new CameraErrorCallback();
    private List<Camera.Area> mFocusArea, mMeteringArea;
    private ImageSaver mImageSaver;
    private boolean mInLongPress;
    private boolean mIsSupportedCAF = false;
    private long mFocusCallbackTime;
    private long mFocusStartTime;
    /**
     * Starts as the identity matrix and is filled by initializeFocus; calculateTapArea maps tap
     * rectangles through it.
     */
    private Matrix mMatrix = null;
    /**
     * Milliseconds between the autoFocus start and its callback, written by AutoFocusCallback.
     */
    public long mAutoFocusTime;
    public int mDisplayOrientation = 0;
    private boolean mPreviewing = false;
    private String mModelName;

    /**
     * Only reads configuration here: the camera count and ids from CameraHolder, the preferred id
     * from stored preferences, and the model name used by enableZSL and restartPreview. The device
     * is opened later by ensureCameraDevice.
     */
    public CameraManager(Context context, CameraView cameraView) {
        mContext = context;
        mCameraView = cameraView;
        mNumberOfCameras = CameraHolder.instance().getNumberOfCameras();
        mFocusInitialized = false;
        mCameraId = Util.readPreferredCameraId(mContext);
        Log.d(TAG,"readPreferredCameraId :"+mCameraId);
        mBackCameraId = CameraHolder.instance().getBackCameraId();
        mFrontCameraId = CameraHolder.instance().getFrontCameraId();
        mMatrix = new Matrix();
        mModelName = Util.getSystemProperty("ro.product.model");
    }

    /**
     * Called by ensureCameraDevice right after the device opens. Parameters are fetched only when
     * none are cached, so values already in mParameters survive a second call.
     */
    public void initializeParameters() {
        if (mParameters == null) {
            mParameters = mCameraDevice.getParameters();
        }
        // Focus areas count as supported only if the driver allows at least one focus area and
        // also offers auto mode, because touch focus switches to auto.
        mFocusAreaSupported = (mParameters.getMaxNumFocusAreas() > 0
                        && isSupported(Camera.Parameters.FOCUS_MODE_AUTO,
                                mParameters.getSupportedFocusModes()));
        Log.d(TAG, "initializeParameters");
        List<String> supportedFocus = mParameters.getSupportedFocusModes();
        if (isSupported(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
                supportedFocus)) {
            mIsSupportedCAF = true;
            mContinuousFocusSupported = true;
            // Continuous-picture becomes the initial focus mode whenever the driver lists it.
            mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else {
            mIsSupportedCAF = false;
        }
        
        // Writes the "zsl" parameter only for the model prefixes checked in enableZSL; for other
        // models this changes nothing.
        enableZSL(true);
    }
    
    public void setPreviewDisplayOrientation() {
        // Set the camera display orientation.
        mCameraView.mDisplayRotation = Util.getDisplayRotation(mContext);
        // Stores the display rotation in CameraView, then derives the orientation from that
        // rotation and the camera id; initializeFocus later uses mDisplayOrientation to build the
        // focus matrix.
        mDisplayOrientation = Util.getDisplayOrientation(
                mCameraView.mDisplayRotation, mCameraId);
        Log.d(TAG, "setPreviewDisplayOrientation"+mDisplayOrientation);
        mCameraDevice.setDisplayOrientation(mDisplayOrientation);
    }

    /**
     * Reads the preview's width and height at the first call only, because mFocusInitialized
     * blocks later rebuilds. The matrix therefore matches the preview size and orientation at that
     * moment.
     */
    public void initializeFocus() {
        Log.d(TAG, "initializeFocus");
        if (!mFocusInitialized) {
            Matrix m = new Matrix();
            Camera.CameraInfo[] info = CameraHolder.instance().getCameraInfo();
            // Front-facing cameras are mirrored, so the matrix must flip taps horizontally.
            boolean mirror = (info[mCameraId].facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
            Util.prepareMatrix(m, mirror, mDisplayOrientation, mCameraView.mPreview.getWidth(),
                    mCameraView.mPreview.getHeight());
            // This is a mapping from the view coordinate system to the driver coordinate system.
            m.invert(mMatrix);
            mFocusInitialized = true;
        }
    }

    /**
     * Returns true when the device was already open or opens now. It returns false only when
     * CameraHolder throws CameraHardwareException, and leaves mCameraDevice null in that case.
     */
    public boolean ensureCameraDevice() {
        Log.d(TAG, "ensureCameraDevice");
        try {
            if (mCameraDevice == null) {
                mCameraDevice = CameraHolder.instance().open(mCameraId);
                initializeParameters();
            }
        } catch (CameraHardwareException e) {
            return false;
        }
        return true;
    }

    public void closeCamera() {
        // Joins a running preview thread other than the caller first, so it cannot use the device
        // while it is being closed.
        waitThread();
        if (mCameraDevice != null) {
            enableZSL(false);
            if (mPreviewing) mCameraDevice.stopPreview();
            mPreviewing = false;
            // After release the error callback is cleared and both references are nulled, so the
            // next ensureCameraDevice reopens the camera and initializeParameters fetches fresh
            // parameters.
            CameraHolder.instance().release();
            mCameraDevice.setErrorCallback(null);
            mCameraDevice = null;
            mParameters = null;
        }
    }

    public boolean isPreviewing() {
        return mPreviewing;
    }

    /**
     * Checks idleness without cancelling any focus; both conditions must hold for autoFocus or a
     * picture to proceed.
     */
    public boolean canTakePicture() {
        return isCameraIdle(false) && isPreviewing();
    }

    /**
     * A touch focus is split into two kinds by CameraView.mIsAutoFocus; isAutoFocusState is the
     * other kind.
     */
    public boolean isTouchFocusState() {
        return mTouchFocus && !mCameraView.mIsAutoFocus;
    }

    /**
     * With resetFocus true during a touch focus, the focus is cancelled first, which normally
     * returns mFocusState to FOCUS_NOT_STARTED. In continuous-picture mode a focus state other
     * than FOCUS_NOT_STARTED does not block; for example, FOCUS_SUCCESS with continuous-picture
     * still counts as idle while mStatus is IDLE.
     */
    public boolean isCameraIdle(boolean resetFocus) {
        if (resetFocus && mTouchFocus) {
            cancelAutoFocus();
        }
        Log.d(TAG, "mStatus=" + mStatus + " mFocusState=" + mFocusState);
        return mStatus == IDLE && (mFocusState == FOCUS_NOT_STARTED ||
                mParameters.getFocusMode().equalsIgnoreCase(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) ;
    }

    /**
     * mFocusMode is set only by getFocusMode, so this is false until that has run. Infinity, fixed
     * and EDOF modes mean the lens cannot be driven to focus.
     */
    public boolean isSupportFocus() {
        return mFocusMode != null && !mFocusMode.equals(Camera.Parameters.FOCUS_MODE_INFINITY) &&
                !mFocusMode.equals(Camera.Parameters.FOCUS_MODE_FIXED) &&
                !mFocusMode.equals(Camera.Parameters.FOCUS_MODE_EDOF);
    }

    public boolean isShutterLongPressed() {
        return mInLongPress;
    }

    public boolean isSupportContinuousFocus()
    {
        return mContinuousFocusSupported;
    }

    public boolean isAutoFocusState()
    {
        return mTouchFocus && mCameraView.mIsAutoFocus;
    }

    public boolean isBackCameraID() {
        return mCameraId == mBackCameraId;
    }

    /**
     * A null list from the driver means nothing is supported.
     */
    private static boolean isSupported(String value, List<String> supported) {
        return supported == null ? false : supported.indexOf(value) >= 0;
    }

    public boolean isSupportedCAF() {
        return mIsSupportedCAF;
    }

    public Camera getCameraDevice() {
        return mCameraDevice;
    }

    public int getNumberOfCamera() {
        return mNumberOfCameras;
    }

    public ImageSaver getImageSaver() {
        return mImageSaver;
    }

    public int getStatus() {
        return mStatus;
    }

    public boolean getFocusAreaSupported() {
        return mFocusAreaSupported;
    }

    public List<Camera.Area> getFocusArea() {
        return mFocusArea;
    }

    /**
     * Picks the mode in priority order and stores it in mFocusMode. The front camera always gets
     * fixed; a long press or a computed touch area gets auto; otherwise continuous-picture if
     * supported, else auto. Example: back camera, no long press, no touch area, continuous-picture
     * supported gives continuous-picture.
     */
    public String getFocusMode()
    {
        if (mCameraId == mFrontCameraId)
            mFocusMode = Camera.Parameters.FOCUS_MODE_FIXED;
        else if (mInLongPress)
        {
            Log.d(TAG, "long press");
            mFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
        }
        else if (mFocusAreaSupported && mFocusArea != null)
            mFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
        else if (mIsSupportedCAF)
            mFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        else
            mFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
        
        // An unsupported choice, such as fixed on a front camera that lacks it, falls back to
        // auto, or else to whatever mode the parameters currently hold.
        if (!isSupported(mFocusMode, mParameters.getSupportedFocusModes()))
        {
            if (isSupported(Camera.Parameters.FOCUS_MODE_AUTO,
                    mParameters.getSupportedFocusModes()))
                mFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
            else
                mFocusMode = mParameters.getFocusMode();
        }
        Log.d(TAG, "mFocusMode:" + mFocusMode);
        return mFocusMode;
    }

    public int getBackCameraID() {
        Log.d(TAG, "mBackCameraId=" + mBackCameraId);
        return mBackCameraId;
    }

    public int getFrontCameraID() {
        Log.d(TAG, "mFrontCameraId=" + mFrontCameraId);
        return mFrontCameraId;
    }

    public boolean getTouchFocus() {
        Log.d(TAG, "getTouchFocus:"+ mTouchFocus);
        return mTouchFocus;
    }

    public int getFocusState() {
        return mFocusState;
    }

    public int getCameraID() {
        return mCameraId;
    }

    public long getPicturesRemaining() {
        return mPicturesRemaining;
    }

    /**
     * Returns a CameraEnvironment key for the current camera, not a width-by-height string.
     */
    public String getCurrentPictureSize() {
        String currentPicSize="";
        if(mCameraId == mFrontCameraId)
        {
            currentPicSize = CameraEnvironment.FRONT;
        } else{
            currentPicSize = CameraEnvironment.BACK;
        }
        return currentPicSize;
    }

    public void setPicturesRemaining(long remaining) {
        mPicturesRemaining = remaining;
        Log.d(TAG, "setPicturesRemaining mPicturesRemaining:" + mPicturesRemaining);
    }

    /**
     * Only stores and persists the id; the open device keeps its camera until closeCamera nulls it
     * and ensureCameraDevice opens the new id.
     */
    public void setCameraID(int cameraID) {
        mCameraId = cameraID;
        Util.writePreferredCameraId(mContext, mCameraId);
    }

    public void setTouchFocus(boolean isTouch) {
        mTouchFocus = isTouch;
    }

    public void setFocusState(int state) {
        mFocusState = state;
    }

    /**
     * The preference update runs first so the focus mode and sizes are in mParameters before they
     * are pushed to the device.
     */
    public void setCameraParameters(int updateSet) {
        if ((updateSet & UPDATE_PARAM_PREFERENCE) != 0) {
            updateCameraParametersPreference();
            Log.d(TAG,"UPDATE_PARAM_PREFERENCE");
        }
        
        mCameraDevice.setParameters(mParameters);
        
        // With continuous focus available, the focus-move callback is registered only while the
        // mode is continuous-picture and removed otherwise.
        if (mContinuousFocusSupported) {
            if (mParameters.getFocusMode().equals(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                Log.d(TAG, "set AutoFocusMoveCallback");
                mCameraDevice
                        .setAutoFocusMoveCallback(mCameraView.mAutoFocusMoveCallback);
            } else {
                Log.d(TAG, "remove AutoFocusMoveCallback");
                mCameraDevice.setAutoFocusMoveCallback(null);
            }
        }
    }
    
    /**
     * Called twice by getFocusMode: once for the log and once for the real value. Both calls give
     * the same mode because no state changes between them.
     */
    private void updateCameraParametersPreference() {
        Log.d(TAG, "setFocusMode:" + getFocusMode());
        mParameters.setFocusMode(getFocusMode());
        // After resetTouchArea mFocusArea is null, and the null clears the touch area in the
        // parameters.
        if (mFocusAreaSupported) {
            mParameters.setFocusAreas(mFocusArea);
        }
        
        String pictureSize = null;
        List<Camera.Size> sizes = mParameters
                .getSupportedPictureSizes();
        if (mCameraId == mBackCameraId) {
            String pictureresolution = CameraEnvironment.getPicSize(
                    mPreviewRatio, pictureSize, mCameraId == mBackCameraId);
            // An empty result falls back to the largest supported size by pixel count. Example:
            // 640x480 (307200) and 1280x720 (921600) sort in ascending order, the last entry wins,
            // and the string becomes "1280x720".
            if (pictureresolution.equals("")) {
                // Fall back to the largest supported picture size.
                Collections.sort(sizes, new Comparator<Camera.Size>() {
                    public int compare(Camera.Size o1, Camera.Size o2) {
                        return (o1.width * o1.height)
                                - (o2.width * o2.height);
                    }
                });
                pictureresolution = sizes.get(sizes.size() - 1).width + "x"
                        + sizes.get(sizes.size() - 1).height;
            }
            Log.d(TAG, "pictureresolution:" + pictureresolution);
            // Applied only when the string names a supported size; otherwise the previous picture
            // size stays.
            setCameraPictureSize(pictureresolution, sizes, mParameters);
        } else if (mCameraId == mFrontCameraId) {
            String pictureresolution = CameraEnvironment.getPicSize(
                    mPreviewRatio, pictureSize, mCameraId == mBackCameraId);
            setCameraPictureSize(pictureresolution, sizes, mParameters);
        }
        
        // The picture size chosen above sets the aspect ratio the preview size must match.
        Camera.Size size = mParameters.getPictureSize();
        List<Camera.Size> previewSizes = mParameters.getSupportedPreviewSizes();
        for (Camera.Size pre : previewSizes) {
            Log.d(TAG, "getSupportedPreviewSizes " + pre.width + ":"
                    + pre.height);
        }
        
        Log.d(TAG, "default getPictureSize " + size.width + ":" + size.height);        
        
        Camera.Size optimalSize = null;
        // The back camera at 16x9 with the 1m setting uses the exact 768x432 preview size. Every
        // other case asks Util for the preview size closest to the picture ratio; for example,
        // 2048x1536 gives 1.333.
        if((mCameraId == mBackCameraId) && mPreviewRatio.equals("16x9") && pictureSize.equals("1m")) {
            for(Camera.Size s: previewSizes) {
                if((s.width == 768) && (s.height == 432)) {
                    optimalSize = s;
                    Log.d(TAG, "optimalSize:"+ optimalSize);
                    break;
                }
            }
        } else {
            optimalSize = Util.getOptimalPreviewSize(mContext, previewSizes,
                    size.width / (double) size.height, false);
            Log.d(TAG, "size w:"+ size.width+" h:"+ size.height);
        }
        Log.d(TAG, "optimalSize:"+ optimalSize.width + ":"+ optimalSize.height);
        size = mParameters.getPreviewSize();
        // The preview size is written and the parameters re-read only when it differs, so
        // mParameters then reflects what the device accepted.
        if (!size.equals(optimalSize)) {           
            mParameters.setPreviewSize(optimalSize.width, optimalSize.height);
            mCameraDevice.setParameters(mParameters);
                mParameters = mCameraDevice.getParameters();
                }
        Log.v(TAG, "Preview size is " + optimalSize.width + "x"
                + optimalSize.height);
        // The view takes the preview's ratio, for example 640x480 gives 1.333, so the picture on
        // screen is not stretched.
        mCameraView.setAspectRatio((double) optimalSize.width / optimalSize.height);
        // JPEG quality and "iso" are only set on the cached object; setCameraParameters sends them
        // right after this method returns.
        mParameters.setJpegQuality(95);
        mParameters.set("iso", "auto");                
    }

    /**
     * A running preview is stopped first, so calling this twice restarts the preview instead of
     * calling startPreview on a running one. Status returns to IDLE, which also ends a snapshot.
     */
    public void startPreview() {
        Log.d(TAG, "startPreview");
        if(mPreviewing)
        {
            mPreviewing = false;
            mCameraDevice.stopPreview();
            Log.d(TAG, "startPreview---------------------1");
        }
        if (mCameraDevice != null && !mPreviewing) {
            mCameraDevice.setErrorCallback(mErrorCallback);
            mCameraDevice.startPreview();
            mPreviewing = true;
            mStatus = IDLE;
            Log.d(TAG, "startPreview---------------------2");
        }       
    }

    /**
     * Joins a busy preview thread before touching the device. The focus state is cleared even when
     * no preview was running.
     */
    public void stopPreview() {
        waitThread();
        if (mCameraDevice != null && mPreviewing) {
            Log.v(TAG, "stopPreview");
            // Any running autofocus is cancelled before the preview stops, so no autofocus
            // callback arrives for a stopped preview.
            mCameraDevice.cancelAutoFocus();
            mCameraDevice.stopPreview();
        }
        mPreviewing = false;
        clearFocusState();
    }

    /**
     * A null surface is ignored. On any failure the camera is closed before the exception is
     * rethrown as a RuntimeException, so callers must reopen the device.
     */
    public void setPreviewTexture(SurfaceTexture surface) {
        if (surface != null) {
            try {
                mCameraDevice.setPreviewTexture(surface);
            } catch (Throwable ex) {
                closeCamera();
                throw new RuntimeException("setPreviewDisplay failed", ex);
            }
        }
    }

    /**
     * Does nothing without auto-focus support or while a snap waits for a focus result. Otherwise
     * it calls CameraView's shutter-focus handler for release and then press while mInLongPress is
     * true, so a back-camera getFocusMode call made during them returns auto.
     */
    public void shutterLongPressed() {
        Log.d(TAG, "shutterLongPressed mFocusState:"+ mFocusState);
        if (isSupported(Camera.Parameters.FOCUS_MODE_AUTO,
                mParameters.getSupportedFocusModes())) {
            if (mFocusState == FOCUSING_SNAP_ON_FINISH)
            {
                Log.d(TAG, "mFocusState = FOCUSING_SNAP_ON_FINISH");
            } else {
                mInLongPress = true;
                mCameraView.onShutterButtonFocus(mCameraView.mShutterButton, false);
                mCameraView.onShutterButtonFocus(mCameraView.mShutterButton, true);
                mInLongPress = false;
            }            
        }
     }

    /**
     * A key press starts a focus with no tap point and a release cancels it. This is skipped when
     * getFocusMode has never run or the mode is fixed-type.
     */
    public void doFocus(boolean pressed) {
        Log.d(TAG, "doFocus: " + pressed);
        if (mFocusMode == null || !isSupportFocus()) {
            return;
        }

        if (pressed) { // Focus key down.
            autoFocus();
        } else { // Focus key up.
            cancelAutoFocus();
        }
    }

    private void autoFocus() {
        autoFocus(NOT_FOUND, NOT_FOUND);
    }

    private boolean autoFocus(int x, int y) {
        return autoFocus(x, y, false);
    }

    /**
     * Refuses, returning false, unless preview is running and the camera is idle. The order
     * matters: the state becomes FOCUSING, the areas are rebuilt, then setCameraParameters runs
     * getFocusMode, where a non-null mFocusArea selects auto before the device's autoFocus starts.
     */
    private boolean autoFocus(int x, int y, boolean isCAF) {
        Log.i(TAG, "autoFocus mTouchFocus:" + mTouchFocus);
        if (!canTakePicture()) {
            return false;
        }
        
        mFocusStartTime = System.currentTimeMillis();
        // Drops a delayed CLEAR_FOCUS posted by an earlier AutoFocusCallback so it cannot arrive
        // during this new focus.
        mCameraView.mHandler.removeMessages(CameraView.CLEAR_FOCUS);
        Log.v(TAG, "Start autofocus.");
        
        mFocusState = FOCUSING;
        if (!isCAF) {
            Log.d(TAG, "autoFocus state:"+ getFocusState());
            mCameraView.updateFocusIndicator(x, y);
        }
        // With NOT_FOUND coordinates the lists stay null after this reset, so getFocusMode can
        // keep continuous-picture and the focus areas are cleared.
        resetTouchArea();
        calculateFocusArea(x, y);
        Log.d(TAG, "autoFocus setCameraParameters");
        setCameraParameters(UPDATE_PARAM_PREFERENCE);
        mCameraDevice.autoFocus(mAutoFocusCallback);        
        return true;
    }

    /**
     * Returns whether a focus actually started; a release always returns false after cancelling.
     */
    public boolean doFocusWithPoint(boolean pressed, int x, int y) {
        Log.d(TAG, "doFocusWithPoint: " + pressed);        
        if (pressed) { // Focus key down.
            return autoFocus(x, y);
        } else { // Focus key up.
            cancelAutoFocus();
            return false;
        }
        
    }

    /**
     * The lists are created once, each with a single area of weight 1, and their rectangles are
     * rewritten in place. The focus area matches the indicator size and the metering area is 1.5
     * times that size.
     */
    private void calculateFocusArea(int x, int y) {
        Log.d(TAG, "calculateFocusArea");
        Log.d(TAG, "x : "+x);
        Log.d(TAG, "y : "+y);
        // NOT_FOUND for either coordinate means no tap point, and the area lists stay null.
        if (x != NOT_FOUND && y != NOT_FOUND) {
            int focusWidth = mCameraView.getFocusIndicatorWidth();
            int focusHeight = mCameraView.getFocusIndicatorHeight();
            int previewWidth = mCameraView.mPreview.getWidth();
            int previewHeight = mCameraView.mPreview.getHeight();
            // Initialize mFocusArea & mMeteringArea if it is not initialized.
            if (mFocusArea == null) {
                mFocusArea = new ArrayList<Camera.Area>();
                mFocusArea.add(new Camera.Area(new Rect(), 1));
                mMeteringArea = new ArrayList<Camera.Area>();
                mMeteringArea.add(new Camera.Area(new Rect(), 1));
            }
            // Convert the coordinates to driver format.
            calculateTapArea(focusWidth, focusHeight, 1f, x, y, previewWidth,
                    previewHeight, mFocusArea.get(0).rect);
            calculateTapArea(focusWidth, focusHeight, 1.5f, x, y, previewWidth,
                    previewHeight, mMeteringArea.get(0).rect);
        }
    }

    /**
     * Builds a rectangle centred on the tap and converts it to driver coordinates. Example: an
     * indicator width of 100 with areaMultiple 1.5 gives areaWidth 150, and a tap at x 400 gives
     * an unclamped left edge of 325. Util.clamp is given bounds 0 and previewWidth minus 150
     * before mMatrix maps the rectangle and Util rounds it into rect.
     */
    public void calculateTapArea(int focusWidth, int focusHeight,
            float areaMultiple, int x, int y, int previewWidth,
            int previewHeight, Rect rect) {
        int areaWidth = (int) (focusWidth * areaMultiple);
        int areaHeight = (int) (focusHeight * areaMultiple);
        int left = Util.clamp(x - areaWidth / 2, 0, previewWidth - areaWidth);
        int top = Util.clamp(y - areaHeight / 2, 0, previewHeight - areaHeight);
        RectF rectF = new RectF(left, top, left + areaWidth, top + areaHeight);
        mMatrix.mapRect(rectF);
        Util.rectFToRect(rectF, rect);
    }

    /**
     * Nulling both lists makes getFocusMode skip the touch-area auto branch on the next parameter
     * update.
     */
    public void resetTouchArea() {
        Log.d(TAG, "resetTouchArea");
        mFocusArea = null;
        mMeteringArea = null;
    }

    /**
     * Pushing the parameters after clearing the areas returns the focus mode to the non-touch
     * choice, for example continuous-picture.
     */
    public void doCancelFocus() {
        Log.d(TAG, "doCancelFocus");
        if (mCameraDevice != null) {
            mCameraDevice.cancelAutoFocus();
            resetTouchArea();
            setCameraParameters(UPDATE_PARAM_PREFERENCE);
        }
    }

    /**
     * The device cancel is skipped while a snapshot is in progress or when no focus has started.
     * The focus state is left alone while a snap waits for the focus result, so that pending
     * capture still fires from AutoFocusCallback.
     */
    public void cancelAutoFocus() {
        Log.d(TAG, "cancelAutoFocus");
        if (mStatus != SNAPSHOT_IN_PROGRESS) {
            if (mFocusState == FOCUSING ||
                    mFocusState == FOCUS_SUCCESS ||
                    mFocusState == FOCUS_FAIL) {
                Log.v(TAG, "Cancel autofocus.");
                doCancelFocus();
            }
        }
        if (mFocusState != FOCUSING_SNAP_ON_FINISH) {
            clearFocusState(false);
        }
    }

    public void clearFocusState() {
        clearFocusState(false);
    }

    /**
     * With onShutterState true the focus result is kept but the touch flags are still cleared and
     * the indicator is refreshed.
     */
    public void clearFocusState(boolean onShutterState) {
        Log.d(TAG, "clearFocusState, isOnShutterState = " + onShutterState);
        if (!onShutterState) {
            mFocusState = FOCUS_NOT_STARTED;
        }
        mTouchFocus = false;
        mCameraView.mIsAutoFocus = false;
        mCameraView.mIsLongTouchSurfaceView = false;
        Log.d(TAG, "mCameraManager.getFocusState():" + getFocusState());
        mCameraView.updateFocusIndicator();
    }

    /**
     * Does nothing when mPicturesRemaining is zero or negative.
     */
    public void doSnap() {
        // If the user has half-pressed the shutter, use the result
        // from the auto focus.
        if (mPicturesRemaining > 0) {
            Log.v(TAG, "doSnap: mFocusState = " + mFocusState);
            // Fixed-type modes and a finished focus capture at once. FOCUSING_SNAP_ON_FINISH here
            // means a second press while already waiting, and capture ignores it once a snapshot
            // is running.
            if (!isSupportFocus() ||
                    mFocusState == FOCUS_SUCCESS || 
                    mFocusState == FOCUS_FAIL || 
                    mFocusState == FOCUSING_SNAP_ON_FINISH) {
                capture();
            }
            else if (mFocusState == FOCUSING) {
                // We didn't finish focusing. Takes the picture as soon as it
                // finishes.
                mFocusState = FOCUSING_SNAP_ON_FINISH;
            } else if (mFocusState == FOCUS_NOT_STARTED) {
                // Take the picture no matter focus has succeeded or failed.
                capture();
            }
        }
    }

    /**
     * Ignored while a snapshot runs or without a device. Any pending CLEAR_FOCUS is dropped, and
     * the rotation is written for the current device orientation before takePicture. Raw and
     * postview callbacks are null, and mPreviewing is cleared because taking a picture stops the
     * preview.
     */
    public void capture() {
        Log.d(TAG, "capture");
        if (mStatus == SNAPSHOT_IN_PROGRESS || mCameraDevice == null) {
            return;
        }

        mCameraView.mHandler.removeMessages(CameraView.CLEAR_FOCUS);
        Util.setRotationParameter(mParameters, mCameraId, mCameraView.mOrientation);
        mCameraDevice.setParameters(mParameters);
        mCameraDevice.takePicture(mShutterCallback, null, null,
                new JpegPictureCallback());
        mPreviewing = false;
        mStatus = SNAPSHOT_IN_PROGRESS;
        mCameraView.showVideoSnapshotUI(true);
    }

    /**
     * Order: join any preview thread, clear touch areas, stop preview, open the device, set
     * orientation, push all parameters, then start preview. Returns false when the model check
     * below blocks it or the device cannot be opened.
     */
    public boolean restartPreview(boolean useThread) {
        Log.d(TAG, "restartPreview");
        waitThread();
        resetTouchArea();
        if (mPreviewing) {
            stopPreview();
        }

        // Returns false without opening the device when the model name starts with s520 and the
        // system property persist.sys.camera.mode equals "1".
        if (mModelName.toLowerCase().startsWith("s520") && Util.getSystemProperty("persist.sys.camera.mode").equals("1")){
            Log.d(TAG, "in use");
            return false;
        }
        else if (!ensureCameraDevice()) {
            return false;
        }

        setPreviewDisplayOrientation();

        // Cancels any running autofocus before the continuous-picture parameters are pushed.
        if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(getFocusMode())) {
            mCameraDevice.cancelAutoFocus();
        }

        setCameraParameters(UPDATE_PARAM_ALL);

        // The thread path also binds CameraView's SurfaceTexture before starting preview; the
        // inline path starts preview with whatever texture is already bound.
        if (useThread) {
            mCameraThread = new CameraThread();
            mCameraThread.setThreadState(CameraThread.START_PREVIEW);
            mCameraThread.start();
        } else {
            startPreview();
        }
        return true;
    }

    /**
     * Busy from setThreadState until CameraThread's startPreview finishes and resets the state.
     */
    public boolean isStartPreviewThreadBusy() {
        return mCameraThread != null && mCameraThread.getThreadState() != CameraThread.THREAD_IDLE;
    }

    public void initImageSaver() {
        if (mImageSaver == null)
            mImageSaver = new ImageSaver();
    }

    public void releaseImageSaver() {
        if (mImageSaver != null) {
            mImageSaver.finish();
            mImageSaver = null;
        }
    }

    /**
     * Skips joining when called on the preview thread itself: setPreviewTexture's failure path
     * reaches closeCamera there, and a thread joining itself never returns. An interrupt is logged
     * and the method returns without waiting.
     */
    public void waitThread() {
        if (isStartPreviewThreadBusy() && mCameraThread != Thread.currentThread()) {
            try {
                Log.d(TAG, "Waiting for camera thread, thread state = " + mCameraThread.getThreadState());
                mCameraThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }            
        }
    }
    
    /**
     * Each instance runs once; restartPreview sets START_PREVIEW before start so that
     * isStartPreviewThreadBusy reports busy immediately.
     */
    private class CameraThread extends Thread {
        private static final int START_PREVIEW = 1;
        private static final int THREAD_IDLE = 0;
        private int mThreadState = THREAD_IDLE;
        public void setThreadState(int threadState) {
            mThreadState = threadState;
        }
        
        public CameraThread() {
            
        }
        
        public int getThreadState() {
            return mThreadState;
        }
        
        public void run() {
            switch (mThreadState) {
                case START_PREVIEW:
                    Log.d(TAG, "START_PREVIEW");
                    startPreview();
                    break;
            }
        }
        /**
         * The texture must be bound before preview starts. The state is reset only after preview
         * has started, so waitThread callers block until then.
         */
        public void startPreview() {
            setPreviewTexture(mCameraView.mSurfaceTexture);
            CameraManager.this.startPreview();
            mThreadState = THREAD_IDLE;
        }
    }
    
    /**
     * Only model names starting with s510 or s520 are affected. For s510 ZSL is on only for the
     * back camera while enabling; for s520 it follows isEnable.
     */
    private void enableZSL(boolean isEnable) {
        Log.d(TAG,"strModelName :"+mModelName);
        if(mModelName.toLowerCase().startsWith("s510")) {
            if(isEnable) {
                if (mCameraId == mBackCameraId)
                    mParameters.set("zsl","on");
                else
                    mParameters.set("zsl","off");
                } else
                    mParameters.set("zsl","off");            
                }
        else if(mModelName.toLowerCase().startsWith("s520")) {
            if(isEnable) 
                mParameters.set("zsl","on");
            else
                mParameters.set("zsl","off");
            }
        }
    
    /**
     * Parses a width-by-height string; "1280x720" gives index 4, width 1280 and height 720, and is
     * applied only if that exact size is listed. It returns false when the string has no 'x' or
     * the size is not listed, and non-numeric parts throw NumberFormatException.
     */
    public static boolean setCameraPictureSize(String pictureSizeStr,
            List<Camera.Size> supportedSizes, Camera.Parameters params) {
        boolean status = false;
        Log.d(TAG, "setCameraPictureSize -  candidate:" + pictureSizeStr);
        int index = pictureSizeStr.indexOf('x');
        if (index != -1) {
            int width = Integer.parseInt(pictureSizeStr.substring(0, index));
            int height = Integer.parseInt(pictureSizeStr.substring(index + 1));
            for (Camera.Size size : supportedSizes) {
                if ((size.width == width) && (size.height == height)) {
                    params.setPictureSize(width, height);
                    status = true;
                    break;
                }
            }
        }
        return status;
    }

    private final class ShutterCallback implements Camera.ShutterCallback {

        /**
         * Clears the focus state and touch flags when the shutter fires, so the indicator resets
         * before the JPEG arrives.
         */
        public void onShutter() {
        	clearFocusState();
        }
    }

    public class CameraErrorCallback implements Camera.ErrorCallback {

        /**
         * Only the server-died error is acted on, by releasing the camera and closing the view;
         * other errors are only logged.
         */
        public void onError(int error, Camera camera) {
            Log.e(TAG, "Got camera error callback. error=" + error);
            if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
                mCameraView.releaseCamera();
                mCameraView.finishAndClose();
            }
        }
    }

    private final class JpegPictureCallback implements Camera.PictureCallback {
        public JpegPictureCallback() {
        }

        /**
         * Preview is restarted inline before the size is read and the status reset. addImage can
         * then block this callback while three saves are pending, and mImageSaver must already
         * exist through initImageSaver.
         */
        public void onPictureTaken(byte [] jpegData, Camera camera) {

            String cameraMode = mParameters.get("camera-mode");
            Log.d(TAG, "Camera mode = " + cameraMode);
            restartPreview(false);
            Camera.Size s = mParameters.getPictureSize();
            mStatus = IDLE;
            
            mImageSaver.addImage(jpegData, s.width, s.height);
            mCameraView.showVideoSnapshotUI(false);
        }
    }

    private final class AutoFocusCallback
            implements Camera.AutoFocusCallback {

        /**
         * Elapsed time example: a start at 1000 ms and a callback at 1350 ms give mAutoFocusTime
         * 350.
         */
        public void onAutoFocus(boolean focused, Camera camera) {
            Log.d(TAG, "onAutoFocus focused = " + focused +
                    " mFocusState = " + mFocusState + " mTouchFocus=" + mTouchFocus);
            mFocusCallbackTime = System.currentTimeMillis();                 
            mAutoFocusTime = mFocusCallbackTime - mFocusStartTime;                   
            
            Log.v(TAG, "mAutoFocusTime = " + mAutoFocusTime + "ms, mFocusState = " + mFocusState);

            // A shutter press arrived during focusing, so the result is recorded and the picture
            // is taken right away.
            if (mFocusState == FOCUSING_SNAP_ON_FINISH) {
                if (focused) {
                    mFocusState = FOCUS_SUCCESS;
                } else {
                    mFocusState = FOCUS_FAIL;
                }
                capture();
            } else if (mFocusState == FOCUSING) {
                Log.d(TAG,"AutoFocusCallback FOCUSING mTouchFocus:" + mTouchFocus);
                if (focused)
                    mFocusState = FOCUS_SUCCESS;
                else
                    mFocusState = FOCUS_FAIL;
                
                // After a touch focus, a long touch posts TOUCH_CAPTURE after
                // LONG_PRESS_CAPTURE_TIME (500 ms). Otherwise CLEAR_FOCUS is posted after 150 ms on
                // failure or 2000 ms on success.
                if (mTouchFocus) {
                    Log.d(TAG,"AutoFocusCallback mTouchFocus mIsLongTouchSurfaceView:"+mCameraView.mIsLongTouchSurfaceView);
                    if (mCameraView.mIsLongTouchSurfaceView) {
                        // When SD saving is set in preferences but no SD card is reported, this
                        // return also skips the indicator update below.
                        if (Util.readPictureSaveToSD(mContext) && !AcerStoragePref.isSDCard()) {
                            Log.d(TAG,"cannot save to sd card");
                            return;
                        }
                        mCameraView.mHandler.sendEmptyMessageDelayed(
                                CameraView.TOUCH_CAPTURE, LONG_PRESS_CAPTURE_TIME);
                    }else if (mFocusState == FOCUS_FAIL) {
                        mCameraView.mHandler.sendEmptyMessageDelayed(
                                CameraView.CLEAR_FOCUS, TOUCH_FAIL_FOCUS_CLEAR_TIME);
                    } else {
                        mCameraView.mHandler.sendEmptyMessageDelayed(
                                CameraView.CLEAR_FOCUS, TOUCH_CLEAR_TIME);
                    }
                }
            }
            Log.d(TAG, "mCameraManager.getFocusState():"+ getFocusState());
            mCameraView.updateFocusIndicator();
        }
    }

    /**
     * A bounded producer-consumer queue guarded by this object's monitor. The thread starts in the
     * constructor, and at most three requests wait, counting the one being stored.
     */
    public class ImageSaver extends Thread {
        private static final int QUEUE_LIMIT = 3;

        private ArrayList<SaveRequest> mQueue;
        private Thumbnail mPendingThumbnail;
        private Object mUpdateThumbnailLock = new Object();
        private boolean mStop;

        public ImageSaver() {
            mQueue = new ArrayList<SaveRequest>();
            start();
        }

        public boolean isSizeLimit() {
            return mQueue.size() >= QUEUE_LIMIT;
        }

        public int getServerQueueSize() {
            return mQueue.size();
        }

        /**
         * Blocks the caller while three requests are queued; an interrupt is logged and the wait
         * continues. The preview width is recorded now for thumbnail sampling later.
         */
        public void addImage(final byte[] data, int width, int height) {
            Log.d(TAG,"addImage:"+width+" * "+height);
            SaveRequest r = new SaveRequest();
            r.data = data;
            r.width = width;
            r.height = height;
            r.dateTaken = System.currentTimeMillis();
            r.previewWidth = mCameraView.mPreview.getWidth();

            synchronized (this) {
                while (mQueue.size() >= QUEUE_LIMIT) {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                        Log.d(TAG, ex.getMessage());
                    }                    
                }
                mQueue.add(r);
                notifyAll(); // Tell saver thread there is new work to do.
            }
        }

        /**
         * The request stays at the head of the queue while it is stored, so the queue size
         * includes the work in progress. It is removed afterwards and waiters are woken. The loop
         * exits only when the queue is empty and mStop is set.
         */
        @Override
        public void run() {
            while (true) {
                SaveRequest r;
                synchronized (this) {
                    if (mQueue.isEmpty()) {
                        notifyAll(); // notify main thread in waitDone

                        if (mStop) break;

                        try {
                            wait();
                        } catch (InterruptedException ex) {
                            Log.d(TAG, ex.getMessage());
                        }
                        continue;
                    }
                    // Reads the head without removing it; removal happens after storeImage so that
                    // waitDone cannot return early.
                    r = mQueue.get(0);
                }
                storeImage(r.data, r.width, r.height, r.dateTaken, r.previewWidth);
                synchronized (this) {
                    mQueue.remove(0);
                    notifyAll();
                }
            }
        }

        /**
         * Waits until every queued image is stored, then shows the latest thumbnail on the calling
         * thread; interrupts are ignored.
         */
        public void waitDone() {
            synchronized (this) {
                while (!mQueue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException ex) {
                    }
                }
            }
            updateThumbnail();
        }

        /**
         * Drains the queue first, then sets mStop and wakes the thread so run breaks out, and
         * joins it.
         */
        public void finish() {
            waitDone();
            synchronized (this) {
                mStop = true;
                notifyAll();
            }
            try {
                join();
            } catch (InterruptedException ex) {
            }
        }

        /**
         * The pending thumbnail is taken and UPDATE_THUMBNAIL removed under the same lock
         * storeImage uses, so each thumbnail is handed over only once. The previous thumbnail is
         * destroyed before it is replaced.
         */
        public void updateThumbnail() {
            Log.d(TAG, "updateThumbnail");
            Thumbnail t;
            synchronized (mUpdateThumbnailLock) {
                mCameraView.mHandler.removeMessages(CameraView.UPDATE_THUMBNAIL);
                t = mPendingThumbnail;
                mPendingThumbnail = null;
            }                
            
            if (t != null) {                
                if (mCameraView.mThumbnail != null) {
                    mCameraView.mThumbnail.destroy();
                }                    
                mCameraView.mThumbnail = t;
                if (!mCameraView.mThumbnail.getBitmap().isRecycled()) {
                    if (mCameraView.mThumbnailButton != null && mCameraView.mIsFocus) {
                        mCameraView.mThumbnailButton.setBitmap(mCameraView.mThumbnail.getBitmap(), mCameraView.mThumbnail.getUri());
                        mCameraView.mThumbnailButton.setVisibility(View.VISIBLE);
                        mCameraView.mThumbnailBorder.setVisibility(View.VISIBLE);
                    }
                }                 
            } else {
                // With no new thumbnail, the current one is shown again if its bitmap is still
                // usable, the button exists and the view has focus.
                if (mCameraView.mThumbnail != null) {
                    if (!mCameraView.mThumbnail.getBitmap().isRecycled()) {
                        if (mCameraView.mThumbnailButton != null && mCameraView.mIsFocus) {
                            mCameraView.mThumbnailButton.setBitmap(mCameraView.mThumbnail.getBitmap(), mCameraView.mThumbnail.getUri());
                            mCameraView.mThumbnailButton.setVisibility(View.VISIBLE);
                            mCameraView.mThumbnailBorder.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            
        }

        /**
         * A null uri from Storage.addImage skips both the thumbnail and the new-picture broadcast.
         */
        private void storeImage(final byte[] data, int width, int height, long dateTaken, int previewWidth) {
            String title = Util.createJpegName(dateTaken);
            int orientation = Exif.getOrientation(data);
            Log.d(TAG, "new pic:"+title+"orientation:"+orientation);
            Uri uri = Storage.addImage(mCameraView.mContentResolver, title, dateTaken, orientation, data,
                    width, height, mCameraView.canSaveToSD(), mContext);
            
            if (uri != null) {
                // Example: width 3264 and previewWidth 720 give ceil(4.53) = 5, and
                // highestOneBit(5) = 4, so the thumbnail decodes at one quarter size.
                int ratio = (int) Math.ceil((double) width / previewWidth);
                int inSampleSize = Integer.highestOneBit(ratio);
                Thumbnail t = Thumbnail.createThumbnail(data, orientation, inSampleSize, uri);

                // Pass Thumbnail to the main thread. This involves synchronization.
                synchronized (mUpdateThumbnailLock) {                   
                    // The thumbnail is set and the message sent under the same lock
                    // updateThumbnail uses, so a removeMessages there cannot drop a thumbnail that
                    // has just been set.
                    mPendingThumbnail = t;                    
                    mCameraView.mHandler.sendEmptyMessage(CameraView.UPDATE_THUMBNAIL);
                    Log.d(TAG, "update thumbnail in main thread");
                }

                // Broadcast action to the outside world.                
                Util.broadcastNewPicture(mContext, uri);
            }
            Log.d(TAG, "storeImage finished");
        }
    }

    /**
     * Holds one capture's JPEG bytes, size, timestamp and preview width until the saver thread
     * stores it.
     */
    private static class SaveRequest {
        byte[] data;
        int width, height;
        long dateTaken;
        int previewWidth;
    }
        
}
