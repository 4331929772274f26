/*
 * Shows a centered, focusable popup for choosing between internal and external picture storage,
 * and saves the choice only when OK is pressed. The constructor reads the saved choice through
 * Util, checks the matching radio button, and wires the row, cancel and OK clicks before showing
 * the popup over the parent. mIsSD holds the pending choice between clicks.
 */
package com.galdador.android.floatapp.floatcamera;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.galdador.android.floatapp2.floatcamera.R;

public class SettingsListController {

    private PopupWindow mPopupWindow;
    private RadioButton mInternalBtn;
    private RadioButton mExternalBtn;
    /**
     * Pending choice: it starts from the saved value, row clicks change it, and only OK writes it.
     * Cancel simply dismisses, so the stored value stays as it was.
     */
    private boolean     mIsSD;

    public static void showSettings(Context context, ViewGroup parent) {
        // The instance is not stored; its click listeners refer back to it for the popup and the
        // pending choice.
        new SettingsListController(context, parent);
    }

    @SuppressWarnings("deprecation")
    private SettingsListController(Context context, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.popup_settings, null);
        mInternalBtn = (RadioButton) layout.findViewById(R.id.internal);
        mExternalBtn = (RadioButton) layout.findViewById(R.id.external);
        // The radio buttons ignore direct taps. The rows item1 and item2 handle clicks instead,
        // and each click leaves exactly one button checked.
        mInternalBtn.setClickable(false);
        mExternalBtn.setClickable(false);
        setOnClickListener(context, layout, parent);
        mPopupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setContentView(layout);
        mPopupWindow.update();

        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

    }

    private void setOnClickListener(final Context context,View view,View parent) {
        mIsSD =Util.readPictureSaveToSD(context);
        Button btnCancel = (Button) view.findViewById(R.id.cancel);
        Button btnOK = (Button) view.findViewById(R.id.ok);
        RelativeLayout rltInternal = (RelativeLayout)view.findViewById(R.id.item1);
        RelativeLayout rltExternal = (RelativeLayout)view.findViewById(R.id.item2);

        if(mIsSD){
            Log.d("SettingsListController", "setOnClickListener: sd" + mIsSD);
            mExternalBtn.setChecked(true);
            mInternalBtn.setChecked(false);
        }else{
            Log.d("SettingsListController", "setOnClickListener: sd" + mIsSD);
            mExternalBtn.setChecked(false);
            mInternalBtn.setChecked(true);
        }
        rltInternal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecks external and records internal. For example, if the saved value is SD,
                // tapping this row and then OK writes false.
                if(mExternalBtn.isChecked()){
                    mExternalBtn.setChecked(false);
                }
                mIsSD = false;
                mInternalBtn.setChecked(true);
            }
        });
        rltExternal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mInternalBtn.isChecked()){
                    mInternalBtn.setChecked(false);
                }
                mIsSD = true;
                mExternalBtn.setChecked(true);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Persists the pending choice before closing, so a later showSettings reads the
                // new value.
                Util.writePictureSaveToSD(context, mIsSD);
                mPopupWindow.dismiss();
            }
        });
    }

}
