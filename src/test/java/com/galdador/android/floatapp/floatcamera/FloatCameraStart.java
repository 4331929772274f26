/*
 * Builds the floating camera once under Robolectric and prints each title-bar child and the
 * preview, shutter, lens switch and thumbnail as shown or hidden. It then prints the camera's id,
 * facing, open and preview state, and the pictures left. Before reading any state it goes through
 * the same order as the job tests' start and idle helpers: setup, create and start command, a
 * looper idle, the surface callback, another idle, then a wait on the camera manager. It asserts
 * nothing, so it passes whatever it prints.
 */
package com.galdador.android.floatapp.floatcamera;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdador.android.floatapp.floatcamera.device.StandInDevice;
import com.galdador.android.floatapp.floatcamera.ui.CameraView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the host's part. It sets up the stand-in device, starts FloatCameraService as
 * the launcher does, makes the preview's surface available as the display would, runs the main
 * looper and prints what the floating window holds. Run by the README's start command, not by its
 * test command.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatCameraStart {

    @Test
    public void start() {
        StandInDevice.setUp();
        // create then startCommand with flags 0 and start id 1, so the window and its CameraView
        // exist when getPipView is read.
        FloatCameraService service = Robolectric.buildService(FloatCameraService.class)
                .create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        CameraView view = (CameraView) service.getPipView();
        // Hands the CameraView's own listener a texture of name 0 and the preview's current size.
        view.mPreview.getSurfaceTextureListener().onSurfaceTextureAvailable(
                new SurfaceTexture(0), view.mPreview.getWidth(), view.mPreview.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        CameraManager manager = view.getCameraMgr();
        // Called after the second idle, as the idle helper in FloatCameraJobsTest does, so the
        // camera lines are printed after that wait.
        manager.waitThread();

        System.out.println("Floating window:");
        ViewGroup titleBar = (ViewGroup) ((ViewGroup) view.getRootView()).getChildAt(0);
        for (int i = 0; i < titleBar.getChildCount(); i++) {
            View child = titleBar.getChildAt(i);
            // Buttons and other TextViews print their label; other children, such as an ImageView,
            // print their class name.
            String name = child instanceof TextView ? ((TextView) child).getText().toString()
                    : child.getClass().getSimpleName();
            System.out.println("  title bar: " + name + " " + shown(child));
        }
        // The settings control is looked up over the whole root view and printed on its own line,
        // whatever the loop above printed.
        System.out.println("  title bar: settings (ib_settings) " + shown(view.getRootView().findViewById(
                com.galdador.android.floatapp2.floatcamera.R.id.ib_settings)));
        System.out.println("  preview " + shown(view.mPreview));
        System.out.println("  shutter " + shown(view.mShutterButton)
                + (view.mShutterButton.isEnabled() ? ", enabled" : ", disabled"));
        System.out.println("  switch lens " + shown(view.findViewById(
                com.galdador.android.floatapp2.floatcamera.R.id.btn_switch_lens)));
        System.out.println("  thumbnail " + shown(view.mThumbnailButton));
        System.out.println("Camera " + manager.getCameraID()
                + (manager.isBackCameraID() ? " (back)" : " (front)")
                + (manager.getCameraDevice() != null ? " open" : " closed")
                + (manager.isPreviewing() ? ", previewing" : ", not previewing"));
        System.out.println("Pictures left: " + manager.getPicturesRemaining());
    }

    private static String shown(View view) {
        // isShown is true only when the view and every ancestor are visible and the view is
        // attached to a window.
        return view.isShown() ? "shown" : "hidden";
    }
}
