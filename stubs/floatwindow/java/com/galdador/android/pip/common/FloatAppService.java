/*
 * Stand-in for the float-window library's FloatAppService, which is not published anywhere this
 * project can fetch it from. Written from the members FloatCameraService calls and overrides: a
 * service that shows a floating overlay window made of a title bar (icon, the app's custom view,
 * settings, minimize/restore and close buttons) above the app's view.
 */
package com.galdador.android.pip.common;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class FloatAppService extends Service {
    private static final String TAG = "FloatAppService";

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private FloatWindow mWindow;
    private FrameLayout mContent;
    private Button mSwitchButton;
    private int mCustomFlags;
    private FloatWindow.FloatAppStatus mStatus = FloatWindow.FloatAppStatus.NORMAL;

    public abstract View getPipView();

    public abstract int getAppIcon();

    public abstract int getDefaultWidth();

    public abstract int getDefaultHeight();

    public abstract boolean isSupportResizeFeature();

    public abstract String getFloatAppPackageName();

    public abstract String getFloatAppClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        showPip();
    }

    @Override
    public void onDestroy() {
        removeWindow();
        super.onDestroy();
    }

    protected void showPip() {
        Log.d(TAG, "showPip " + getFloatAppPackageName() + "/" + getFloatAppClassName()
                + " resizable:" + isSupportResizeFeature());
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindow = new FloatWindow(this);

        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(this);
        icon.setImageResource(getAppIcon());
        titleBar.addView(icon);
        View custom = getTiltleBarCustomView();
        if (custom != null) {
            titleBar.addView(custom);
        }
        if (getSettingButtonVisibility()) {
            titleBar.addView(newButton("Settings", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSettingButtonClick(view);
                }
            }));
        }
        mSwitchButton = newButton("", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSwitchButtonClick();
            }
        });
        titleBar.addView(mSwitchButton);
        titleBar.addView(newButton("Close", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseButtonClick();
            }
        }));
        mWindow.addView(titleBar);

        mContent = new FrameLayout(this);
        mWindow.addView(mContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // Asked before the layout params are made, so the flags the app adds there count.
        mContent.addView(getPipView());

        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        mParams = new WindowManager.LayoutParams(getDefaultWidth(), getDefaultHeight(), type,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | mCustomFlags,
                PixelFormat.TRANSLUCENT);
        mParams.gravity = Gravity.TOP | Gravity.LEFT;
        applyStatus();
        mWindowManager.addView(mWindow, mParams);
    }

    private Button newButton(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        // Compact, so that the whole title bar fits the window's default width.
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        button.setAllCaps(false);
        button.setTextSize(11);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setPadding(padding, 0, padding, 0);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Puts the app's current view into a window that is already shown.
     */
    public void setPipView() {
        if (mContent != null) {
            mContent.removeAllViews();
            mContent.addView(getPipView());
        }
    }

    public void addCustomWindowFlag(int flag) {
        mCustomFlags |= flag;
    }

    public View getTiltleBarCustomView() {
        return null;
    }

    public boolean getSettingButtonVisibility() {
        return false;
    }

    public void onSettingButtonClick(View view) {
    }

    public void onSwitchButtonClick() {
        setFloatWindowStatus(mStatus == FloatWindow.FloatAppStatus.MIN
                ? FloatWindow.FloatAppStatus.NORMAL : FloatWindow.FloatAppStatus.MIN);
    }

    public void onCloseButtonClick() {
        removeWindow();
        stopSelf();
    }

    /**
     * Called when the floating window gains or loses focus.
     */
    public void onFocusChanged(boolean hasFocus, int taskId) {
        Log.d(TAG, "onFocusChanged:" + hasFocus + " task:" + taskId);
    }

    public FloatWindow.FloatAppStatus getFloatWindowStatus() {
        return mStatus;
    }

    public void setFloatWindowStatus(FloatWindow.FloatAppStatus status) {
        mStatus = status;
        if (mWindow != null) {
            applyStatus();
            mWindowManager.updateViewLayout(mWindow, mParams);
        }
    }

    /**
     * MIN leaves only the title bar.
     */
    private void applyStatus() {
        boolean min = mStatus == FloatWindow.FloatAppStatus.MIN;
        mContent.setVisibility(min ? View.GONE : View.VISIBLE);
        mParams.height = min ? WindowManager.LayoutParams.WRAP_CONTENT : getDefaultHeight();
        mSwitchButton.setText(min ? "Restore" : "Minimize");
    }

    /**
     * Shows the window again for the new configuration, so the app builds its view anew.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mWindow != null) {
            removeWindow();
            showPip();
        }
    }

    private void removeWindow() {
        if (mWindow != null) {
            mWindowManager.removeView(mWindow);
            mWindow = null;
            mContent = null;
        }
    }
}
