package com.galdador.android.floatapp.floatcamera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The thumbnail button, showing the newest picture.
 */
public class RotateImageView extends ImageView {
    private boolean mFilterEnabled = true;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Whether the bitmap is filtered when it is scaled.
     */
    public void enableFilter(boolean enabled) {
        mFilterEnabled = enabled;
    }

    /**
     * Shows the picture at uri by its bitmap; a null bitmap clears the button.
     */
    public void setBitmap(Bitmap bitmap, Uri uri) {
        if (bitmap == null) {
            setImageDrawable(null);
            return;
        }
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawable.setFilterBitmap(mFilterEnabled);
        setImageDrawable(drawable);
    }
}
