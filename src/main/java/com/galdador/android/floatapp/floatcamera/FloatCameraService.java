/*
 * Runs the floating camera window as a FloatAppService, building a CameraView whenever the pip
 * view is set and tying its preview, camera manager and toast to window events. Minimize, focus
 * and configuration changes update the flags mIsRotate and mIsFocus. These flags are handed to
 * each new CameraView and are also written into the current view. A receiver registered in
 * onCreate minimizes the window on the hide action and is unregistered in onDestroy. Losing focus
 * suspends the view. Gaining focus restarts the preview, and if that fails the window closes with
 * a toast.
 */
package com.galdador.android.floatapp.floatcamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galdador.android.floatapp.floatcamera.ui.CameraView;
import com.galdador.android.floatapp2.floatcamera.R;
import com.galdador.android.pip.common.FloatAppService;
import com.galdador.android.pip.common.FloatWindow;

public class FloatCameraService extends FloatAppService {
    private static final String TAG = "FloatCameraService";
    private CameraView mCameraView;
    private SwitchReceiver mReceiver;
    /**
     * These flags outlive any single CameraView, and setPipView passes them into each new view's
     * constructor.
     */
    private boolean mIsRotate = false;
    private boolean mIsFocus = true;


    @Override
    public void onCreate() {
        Log.d(TAG, "FloatCameraService start");
        IntentFilter iFilter = new IntentFilter();
        // SwitchReceiver compares against this same string, so the two must change together.
        iFilter.addAction("com.galdador.android.floatapp.action.HIDEWINDOW");
        mReceiver = new SwitchReceiver();
        registerReceiver(mReceiver, iFilter);
        super.onCreate();
    }

    @Override
    public View getPipView() {
        // The flag is added each time the base asks for the view. The returned view is null until
        // setPipView has run.
        super.addCustomWindowFlag(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        return mCameraView;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }

        // Hides the toast, stops the preview only while it is running, then closes the camera, all
        // before the base teardown.
        if (mCameraView != null) {
            mCameraView.hideToast();
            if (mCameraView.getCameraMgr().isPreviewing()) {
                mCameraView.getCameraMgr().stopPreview();
            }
            mCameraView.getCameraMgr().closeCamera();
        } else {
            // With no view created, this returns before clearing fields.
            super.onDestroy();
            return;
        }
        mReceiver = null;
        mCameraView = null;

        super.onDestroy();
    }

    @Override
    public void onCloseButtonClick() {
        Log.d(TAG, "onCloseButtonClick");
        if (mCameraView == null) {
            super.onCloseButtonClick();
        } else {
            if (mCameraView.getCameraMgr() != null) {
                mCameraView.getCameraMgr().closeCamera();
            }
            super.onCloseButtonClick();
        }
    }

    @Override
    public void setPipView() {
        // Builds a new view on every call from the current minimize state and the saved rotate and
        // focus flags. showPip calls this before the base shows the window.
        mCameraView = new CameraView(getApplicationContext(), isMinimize(), mIsRotate, mIsFocus);
        super.setPipView();
    }

    public class SwitchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.galdador.android.floatapp.action.HIDEWINDOW")) {
                setFloatWindowStatus(FloatWindow.FloatAppStatus.MIN);
            }
        }
    }
    @Override
    public void onSwitchButtonClick() {
        // The view is updated with the pre-switch minimize state, and its rotate flag is copied
        // back so the next view inherits it.
        mCameraView.enablePipWindow(isMinimize());
        mIsRotate = mCameraView.mIsHideRotate;
        super.onSwitchButtonClick();
    }

    @Override
    public int getAppIcon() {
        return R.drawable.app_icon_camera_left_corner;
    }

    @Override
    public void setFloatWindowStatus(FloatWindow.FloatAppStatus status) {
        if (status == FloatWindow.FloatAppStatus.MIN) {
            // While minimized the preview is GONE; otherwise it is visible. This happens before
            // the base records the new status.
            mCameraView.mPreview.setVisibility(View.GONE);
        } else {
            mCameraView.mPreview.setVisibility(View.VISIBLE);
        }
        super.setFloatWindowStatus(status);
    }

    @Override
    public int getDefaultWidth() {
        return this.getApplicationContext().getResources()
                .getDimensionPixelSize(R.dimen.window_width);
    }

    @Override
    public int getDefaultHeight() {
        return this.getApplicationContext().getResources()
                .getDimensionPixelSize(R.dimen.window_height);
    }

    @Override
    public boolean isSupportResizeFeature() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        if (mCameraView == null) {
            return;
        }
        // Clears the toast and pending view messages before the base handles the change.
        mCameraView.hideToast();
        mCameraView.clearMessages();

        // The rotate flag mirrors the minimized state at the moment of the change. For example,
        // when minimized, both the service and the view get true.
        if (isMinimize()) {
            mIsRotate = true;
            mCameraView.mIsHideRotate = true;
        } else {
            mIsRotate = false;
            mCameraView.mIsHideRotate = false;
        }
        Log.d(TAG, "onConfigurationChanged mIsHideRotate:" + mIsRotate + " mIsHide:" + isMinimize() + " mIsFocus:" + mIsFocus);
        super.onConfigurationChanged(newConfig);
    }
    public boolean isMinimize() {
        if (getFloatWindowStatus() == FloatWindow.FloatAppStatus.MIN) {
            return true;
        }else{
            return false;
        }
    }

    @Override
    public String getFloatAppPackageName() {
        return "com.galdador.android.floatapp2.floatcamera";
    }

    @Override
    public String getFloatAppClassName() {
        return "com.galdador.android.floatapp.floatcamera.FloatCameraService";
    }

    @Override
    public void onFocusChanged(boolean hasFocus, int taskid) {
        Log.d(TAG, "onFocusChanged:" + hasFocus + " hide:" + isMinimize() + " index:" + taskid);

        mIsFocus = hasFocus;
        mCameraView.mIsFocus = hasFocus;

        // While minimized, only the base handles focus and the preview is left alone.
        if (isMinimize()) {
            super.onFocusChanged(hasFocus, taskid);
        } else {
            if (!mIsFocus) {
                mCameraView.suspendView();
            } else {
                Log.d(TAG, "get  foucs");
                mCameraView.initLayout();
                // If restarting the preview fails, the view is suspended, its main controls are
                // disabled, a long toast is shown and the window closes. On success the view
                // resumes only if it is already initialized.
                if (mCameraView.getCameraMgr().restartPreview(true)) {
                    if(mCameraView.isInitialized()){
                        mCameraView.resumeView();
                    }
                } else {
                    mCameraView.suspendView();
                    mCameraView.enableMainControl(false);
                    Toast.makeText(
                            getApplicationContext(),
                            getApplicationContext().getResources().getString(
                                    R.string.cannot_connect_camera), Toast.LENGTH_LONG).show();
                    mCameraView.finishAndClose();
                }
            }
            super.onFocusChanged(hasFocus, taskid);
        }
    }
    @Override
    public void onSettingButtonClick(View view) {
        Log.d(TAG, "onSettingButtonClick");
        SettingsListController.showSettings(getApplicationContext(), mCameraView);
        // After the popup opens, a minimized window is switched through the same path as the
        // switch button.
        if (isMinimize()) {
            onSwitchButtonClick();
        }
    }

    public boolean getSettingButtonVisibility() {
        return true;
    }

    @Override
    public View getTiltleBarCustomView() {
        RelativeLayout customTitle = (RelativeLayout) View.inflate(this, R.layout.title_bar_custom,
                null);
        ImageButton ibSettings = (ImageButton) customTitle.findViewById(R.id.ib_settings);
        ibSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSettingClick();
            }
        });
        return customTitle;
    }

    /**
     * Restores the window to NORMAL first, so the preview is visible, then opens settings with the
     * service itself as context.
     */
    private void onSettingClick() {
        setFloatWindowStatus(FloatWindow.FloatAppStatus.NORMAL);
        SettingsListController.showSettings(this, mCameraView);
    }

    @Override
    protected void showPip() {
        setPipView();
        super.showPip();
    } 
}
