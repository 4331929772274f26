/*
 * Shows a message in a view inflated from the faketoast layout and attaches it to a parent view
 * group. A flag tracks whether that view is on screen, so a repeated show or hide does nothing.
 * The show-with-message path drops the current view and adopts the parent, toast view and text
 * view of a newly built toast.
 */
package com.galdador.android.floatapp.floatcamera;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdador.android.floatapp.floatcamera.ui.CameraToastView;
import com.galdador.android.floatapp2.floatcamera.R;

public class CameraToast {
    private final static String TAG   = "CameraToast";
    private ViewGroup mParent;
    private TextView  mText;
    private CameraToastView mToastView;
    /**
     * Guards show() and hide(): each calls the view only when the state actually changes.
     */
    private boolean mIsToastShow = false;
    
    
    public CameraToast(Context context, ViewGroup parent) {
        super();
        mParent = parent;
        View toastView = View.inflate(context, R.layout.faketoast, null);
        mToastView = (CameraToastView)toastView.findViewById(R.id.traditions_not_support);
        mText = (TextView)toastView.findViewById(R.id.tv_message);
    }
    public void setText(String text){
    	mText.setText(text);
    }
    /**
     * Releases this toast's view, then shows the message in a new one on parent, which this toast
     * takes over, so hide() hides it.
     */
    public void show(Context context,ViewGroup parent, String message){
        Log.d(TAG, "show toast:" + message);
        releaseToast();
        CameraToast toast = new CameraToast(context, parent);
        mParent = toast.mParent;
        mToastView = toast.mToastView;
        mText = toast.mText;
        setText(message);
        show();
    }
    
    /**
     * Hides the view first if it is showing, then drops the reference. show(Context, ViewGroup,
     * String) builds a new view afterwards.
     */
    public void releaseToast(){
        Log.d(TAG, "hide");
        if(mIsToastShow) {
            mToastView.hide(mParent);
            mIsToastShow = false;
        }
        mToastView = null;
    }
    public void hide(){
        Log.d(TAG, "hide :" + mToastView);
        if(mIsToastShow) {
            mToastView.hide(mParent);
            mIsToastShow = false;
        }
    }

    public void show(){
        Log.d(TAG, "show :" + mToastView);
        if(!mIsToastShow) {
            mToastView.show(mParent);
            mIsToastShow = true;
        }
    }
}
