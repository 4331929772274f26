/*
 * Chooses fixed back and front picture sizes for the device once, when the class loads, by
 * matching the lower-cased ro.product.model value against a list of model-name prefixes. The
 * static initializer fills BACK and FRONT before it builds the single instance, so every caller
 * sees the same two values for the rest of the process. getPicSize then picks one of them by lens.
 */
package com.galdador.android.floatapp.floatcamera;

import android.util.Log;

public class CameraEnvironment {

    public final static String RATIO_4X3    = "4x3";
    public final static String RATIO_16X9   = "16x9";

    public final static String A10_MODEL_NAME = "s510";
    public final static String A12_MODEL_NAME = "s520";
    public final static String E3_MODEL_NAME = "e380";
    public final static String Z6_MODEL_NAME = "z160";
    public final static String E5_MODEL_NAME = "e39";
    public final static String E6_MODEL_NAME = "e600";
    public final static String S3_MODEL_NAME = "s53";
    public final static String Z500_MODEL_NAME = "z500";
    public final static String JADE_MODEL_NAME = "s55";

    /**
     * Written only by the static block, as "WIDTHxHEIGHT" strings. They stay public and non-final,
     * so they are not protected from later writes.
     */
    public static String        BACK;
    public static String        FRONT;

    private static CameraEnvironment sEnv;

    static {
        // Each branch lower-cases the model and tests one prefix, in order, and the first match
        // wins. For example, a model of "S520X" lower-cases to "s520x" and takes the second
        // branch, giving 4128x3096 and 1280x960.
        String strModelName = Util.getSystemProperty("ro.product.model");
        if (strModelName.toLowerCase().startsWith(A10_MODEL_NAME)) {
            BACK = "3264x2448";                         // 8M
            FRONT = "1600x1200";                        // 2M
        } else if (strModelName.toLowerCase().startsWith(A12_MODEL_NAME)) {
            BACK = "4128x3096";                         // 12.8M
            FRONT = "1280x960";                         // 1.2M
        } else if (strModelName.toLowerCase().startsWith(E3_MODEL_NAME)) {
            BACK = "4224x3168";                         // 13.3MP
            FRONT = "1600x1200";                        // 2M
        } else if (strModelName.toLowerCase().startsWith(Z6_MODEL_NAME)) {
            BACK = "2560x1920";                         // 4.9MP
            FRONT = "1728x2880";                        // 4.98MP
        } else if (strModelName.toLowerCase().startsWith(E5_MODEL_NAME)) {
            BACK = "3264x2448";                         // 8M
            FRONT = "1280x960";                         // 1.2M
        }else if (strModelName.toLowerCase().startsWith(E6_MODEL_NAME)) {
            BACK = "3200x2400";                         // 7.7MP
            FRONT = "640x480";                          // 0.3MP
        } else if (strModelName.toLowerCase().startsWith(S3_MODEL_NAME)) {
            BACK = "4160x3120";                         // 12.9MP
            FRONT = "1600x1200";                        // 2M
        } else if (strModelName.toLowerCase().startsWith(Z500_MODEL_NAME)) {
            BACK = "3264x2448";                         // 8M
            FRONT = "1600x1200";                        // 2M
        } else if (strModelName.toLowerCase().startsWith(JADE_MODEL_NAME)) {
             BACK = "4224x3168";                        // 13.3M
             FRONT = "1600x1200";                       // 2M           
        } else {
            // Unknown models get empty strings rather than null, so getPicSize returns "" for
            // either lens.
            BACK = "";
            FRONT = "";
        }
        // Built only after BACK and FRONT are set, so getInstance never returns a half-initialised
        // environment.
        sEnv = new CameraEnvironment();
    }

    private CameraEnvironment() {
    }

    public static CameraEnvironment getInstance() {
        return sEnv;
    }

    /**
     * Only isRearLen affects the result. previewRatio and pictureSize are only logged.
     */
    public static String getPicSize(String previewRatio, String pictureSize, boolean isRearLen) {
        String result = BACK;

        Log.d("CameraSettings", "getPicSize -  PreviewRatio:" + previewRatio);
        Log.d("CameraSettings", "getPicSize -  pictureSize:" + pictureSize);

        // With true the result is BACK and with false it is FRONT. On an "e600" model, false
        // yields "640x480".
        if (isRearLen) {
            result = BACK;

        } else {
            result = FRONT;
        }
        Log.d("CameraSettings", "getPicSize -  result:" + result);
        return result;
    }
}
