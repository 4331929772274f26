/*
 * Drives FloatCameraService end to end under Robolectric, one test per user job, and checks the
 * window, the camera and the gallery after each step. Every job test first calls start(), which
 * builds and starts the service, takes its CameraView and hands the preview a SurfaceTexture
 * through the view's own listener. The fields that start() fills are the ones the helpers below
 * read. Tests idle the main looper, and through idle() also wait on the camera manager, between an
 * action and the state they check. Several tests assert before idling, when only the synchronous
 * part of a handler has run. Pictures live in the internal camera folder and the content resolver,
 * which addPicture fills ahead of start and cameraFolder reads back.
 */
package com.galdador.android.floatapp.floatcamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore.Images;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdador.android.floatapp.floatcamera.device.StandInCamera;
import com.galdador.android.floatapp.floatcamera.device.StandInDevice;
import com.galdador.android.floatapp.floatcamera.ui.CameraView;
import com.galdador.android.floatapp.floatcamera.ui.RotateTextView;
import com.galdador.android.floatapp2.floatcamera.R;
import com.galdador.android.pip.common.FloatWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * One test a job, each started from FloatCameraService as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatCameraJobsTest {
    /**
     * start() fills these fields and every helper reads them; mController is kept so a test can
     * destroy the service and start a new one, as the lens and destroy jobs do.
     */
    private Application mApp;
    private ServiceController<FloatCameraService> mController;
    private FloatCameraService mService;
    /**
     * Only start() sets this field, except in the rotation test, which reassigns it by hand once
     * the service has built a new view.
     */
    private CameraView mView;

    @Before
    public void setUp() {
        // Runs before the application is fetched and before any test builds the service, so each
        // test begins from the setup StandInDevice gives.
        StandInDevice.setUp();
        mApp = RuntimeEnvironment.getApplication();
    }

    /** Starts the service as the launcher does and makes the preview's surface available. */
    private CameraView start() {
        // create() then startCommand with flags 0 and start id 1 runs onCreate and onStartCommand
        // in order, so the window and its CameraView exist before getPipView is read.
        mController = Robolectric.buildService(FloatCameraService.class).create().startCommand(0, 1);
        mService = mController.get();
        mView = (CameraView) mService.getPipView();
        // Tests that rebuild the preview, as the rotation job does, call showSurface again before
        // they expect previewing.
        showSurface();
        return mView;
    }

    private void showSurface() {
        // Idling first runs pending main-thread work, so the width and height passed below are
        // read afterwards.
        idle();
        // Calls the listener CameraView set on its preview directly, with a SurfaceTexture of
        // texture name 0 and the preview's current size.
        mView.mPreview.getSurfaceTextureListener().onSurfaceTextureAvailable(
                new SurfaceTexture(0), mView.mPreview.getWidth(), mView.mPreview.getHeight());
        idle();
    }

    private void idle() {
        // The looper runs first and the manager wait second, so assertions see both the
        // main-thread handlers and whatever they handed to the manager.
        shadowOf(Looper.getMainLooper()).idle();
        // mView stays null until start() assigns it, so idle can also be called before a view
        // exists.
        if (mView != null) {
            mView.getCameraMgr().waitThread();
        }
    }

    private CameraManager manager() {
        return mView.getCameraMgr();
    }

    private StandInCamera camera() {
        return Shadow.extract(manager().getCameraDevice());
    }

    private View titleBarButton(String text) {
        // The root view's first child is taken as the title bar, the same lookup the first test
        // and FloatCameraStart use.
        ViewGroup bar = (ViewGroup) ((ViewGroup) mView.getRootView()).getChildAt(0);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            // The match is on the current label, so the button that reads Minimize is found as
            // Restore once the window is minimized.
            if (child instanceof Button && ((Button) child).getText().toString().equals(text)) {
                return child;
            }
        }
        // Failing with the missing label makes a wrong title bar show up as a test failure rather
        // than as a NullPointerException in the caller.
        throw new AssertionError("no title-bar button " + text);
    }

    private static byte[] scene() throws Exception {
        // The path is resolved against the working directory; the shutter test expects the saved
        // file to hold exactly these bytes.
        return Files.readAllBytes(Paths.get("src/test/resources/scene.jpg"));
    }

    private File cameraFolder() {
        // false selects internal storage, the volume that the storage tests register stats for and
        // whose hint reads not_internal_enough_space.
        return new File(AcerStoragePref.directory(false, mApp) + Storage.DIRECTORY);
    }

    /** A picture that the gallery already holds in internal storage. */
    private Uri addPicture(String title) throws Exception {
        // mkdirs comes first so the folder exists before Storage.addImage writes into it; it just
        // returns false when the folder is already there.
        cameraFolder().mkdirs();
        // Each call stores the scene bytes under the given title with the current time and returns
        // the content Uri that the thumbnail and viewer tests compare against.
        return Storage.addImage(mApp.getContentResolver(), title, System.currentTimeMillis(), 0,
                scene(), 64, 48, false, mApp);
    }

    private static int resId(Drawable drawable) {
        // Robolectric records which resource a drawable was created from, so drawables are
        // compared by resource id rather than by pixels.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private String toastText() {
        // Reads the hint label inside the window; real Android toasts are checked through
        // ShadowToast instead.
        TextView text = mView.findViewById(R.id.tv_message);
        // null stands for no hint: either the label is missing, or it or an ancestor is not shown.
        return text != null && text.isShown() ? text.getText().toString() : null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void openShowsWindowPreviewControlsAndNewestPicture() throws Exception {
        addPicture("older");
        // This picture is added second and expected below as the thumbnail, so the view must pick
        // the newest gallery entry rather than the first one.
        Uri newest = addPicture("newest");
        start();

        ViewGroup bar = (ViewGroup) ((ViewGroup) mView.getRootView()).getChildAt(0);
        assertEquals(R.drawable.app_icon_camera_left_corner,
                resId(((ImageView) bar.getChildAt(0)).getDrawable()));
        assertTrue(bar.findViewById(R.id.ib_settings).isShown());
        assertTrue(titleBarButton("Minimize").isShown());
        assertTrue(titleBarButton("Close").isShown());
        // Every title-bar control shows whole within the window's default width.
        assertTrue(bar.findViewById(R.id.ib_settings).getWidth() > 0);
        Button close = (Button) titleBarButton("Close");
        assertTrue(close.getRight() <= bar.getWidth() && close.getLineCount() == 1);
        assertTrue(mView.mPreview.isShown());
        Camera.Size size = manager().getCameraDevice().getParameters().getPreviewSize();
        // The view's ratio is preview height over width; an 800 by 600 preview would give 600 /
        // 800 = 0.75, compared within a tolerance for rounding.
        assertEquals((double) size.height / size.width,
                (double) ReflectionHelpers.getField(mView, "mAspectRatio"), 1e-9);
        // A fresh start opens camera 0; the lens test shows that a saved choice overrides this.
        assertEquals(0, manager().getCameraID());
        assertTrue(camera().isPreviewing());
        assertTrue(mView.mShutterButton.isShown());
        assertTrue(mView.findViewById(R.id.btn_switch_lens).isShown());
        assertTrue(mView.mThumbnailButton.isShown());
        assertEquals(newest, mView.mThumbnail.getUri());
        // 1 GiB free, less the 50 MB reserve, in pictures of 1.5 MB.
        assertEquals((1073741824L - 52428800L) / 1500000L, manager().getPicturesRemaining());
    }

    @Test
    public void openWithoutFrontCameraHidesSwitchLens() {
        // Clearing first leaves exactly one camera, facing back, so the view finds no front lens
        // to switch to.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        start();
        assertTrue(camera().isPreviewing());
        assertFalse(mView.findViewById(R.id.btn_switch_lens).isShown());
    }

    @Test
    public void shutterClickStoresPictureInGalleryAndThumbnail() throws Exception {
        start();
        // performClick runs the shutter handler synchronously, so the capture frame and
        // SNAPSHOT_IN_PROGRESS are checked before any looper work.
        mView.mShutterButton.performClick();
        assertTrue(mView.mCaptureFrame.isShown());
        assertEquals(CameraManager.SNAPSHOT_IN_PROGRESS, manager().getStatus());

        // The idle delivers the picture callback, waitDone lets the image saver finish writing,
        // and the second idle runs what was posted back before the thumbnail and broadcast are
        // checked.
        idle();
        manager().getImageSaver().waitDone();
        idle();

        File[] files = cameraFolder().listFiles();
        // The folder starts empty in this test, so one file means exactly one save.
        assertEquals(1, files.length);
        // The expected name is IMG_, eight digits, an underscore, six digits and .jpg.
        assertTrue(files[0].getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertArrayEquals(scene(), Files.readAllBytes(files[0].toPath()));
        // The columns are read in this order and indexed 0 to 5 below; the query has no filter, so
        // the first row is the one the save inserted.
        try (Cursor c = mApp.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {"title", "_size", "orientation", "width", "height", "_data"},
                null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(files[0].getName(), c.getString(0) + ".jpg");
            assertEquals(scene().length, c.getInt(1));
            // The 800 by 600 recorded here matches the picture size that
            // unlistedModelTakesLargestPictureSize expects on the camera.
            assertEquals(90, c.getInt(2));
            assertEquals(800, c.getInt(3));
            assertEquals(600, c.getInt(4));
            assertEquals(files[0].getPath(), c.getString(5));
        }
        // The first broadcast sent is the new-picture one, and its data must be the same Uri the
        // thumbnail now points to.
        Intent broadcast = shadowOf(mApp).getBroadcastIntents().get(0);
        assertEquals(Camera.ACTION_NEW_PICTURE, broadcast.getAction());
        assertEquals(broadcast.getData(), mView.mThumbnail.getUri());
        assertTrue(mView.mThumbnailButton.isShown());
        assertTrue(camera().isPreviewing());
        assertFalse(mView.mCaptureFrame.isShown());
    }

    private void touchPreview(int action) {
        // Each event is a fresh MotionEvent timed now, landing at (100, 100) in preview
        // coordinates with no meta state.
        mView.mPreview.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), action, 100, 100, 0));
    }

    @Test
    public void touchFocusesOnThePointAndHoldingTakesPicture() {
        start();
        touchPreview(MotionEvent.ACTION_DOWN);
        // This is checked before idling: the touch sets FOCUSING and the unfocused rectangle at
        // once, and the autofocus result only arrives when the looper runs.
        assertEquals(CameraManager.FOCUSING, manager().getFocusState());
        assertEquals(R.drawable.ic_touch_focus_n, resId(mView.mFocusRectangle.getBackground()));
        Camera.Parameters params = manager().getCameraDevice().getParameters();
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, params.getFocusMode());
        assertEquals(manager().getFocusArea(), params.getFocusAreas());
        // The first touch too focuses a square around the point, not the whole frame.
        Rect area = params.getFocusAreas().get(0).rect;
        // Camera focus areas span -1000 to 1000, so a side of 2000 would be the whole frame;
        // anything smaller is a region around the touch.
        assertTrue(area.width() < 2000 && area.height() < 2000);

        // Running the looper delivers the focus result, which moves the state to FOCUS_SUCCESS and
        // the rectangle to the focused drawable.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CameraManager.FOCUS_SUCCESS, manager().getFocusState());
        assertEquals(R.drawable.ic_touch_focus_f, resId(mView.mFocusRectangle.getBackground()));

        // Holding the finger down for another 500 ms fires the capture, and waitDone then lets the
        // saver write the one file checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        manager().getImageSaver().waitDone();
        assertEquals(1, cameraFolder().listFiles().length);
    }

    @Test
    public void releasedTouchClearsFocusWithoutPicture() {
        start();
        touchPreview(MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idle();
        touchPreview(MotionEvent.ACTION_UP);
        // The 2000 ms wait leaves room for any capture the hold would have started; instead, focus
        // must be reset, the rectangle cleared and the camera ready to shoot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(CameraManager.FOCUS_NOT_STARTED, manager().getFocusState());
        assertNull(mView.mFocusRectangle.getBackground());
        assertTrue(manager().canTakePicture());
    }

    @Test
    public void shutterLongPressFocusesInAutoMode() {
        start();
        // A long click on the shutter starts autofocus and sets the focus mode to auto, as checked
        // next.
        mView.mShutterButton.performLongClick();
        assertEquals(CameraManager.FOCUSING, manager().getFocusState());
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO,
                manager().getCameraDevice().getParameters().getFocusMode());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CameraManager.FOCUS_SUCCESS, manager().getFocusState());
        assertEquals(R.drawable.ic_touch_focus_f, resId(mView.mFocusRectangle.getBackground()));
    }

    @Test
    public void halfPressFocusesWithoutContinuousFocus() {
        start();
        // Turning off continuous autofocus on the manager makes the press below take the path used
        // without it.
        ReflectionHelpers.setField(manager(), "mIsSupportedCAF", false);
        // setPressed alone, with no click, acts as the half press: the pressed-state change starts
        // focusing at once.
        mView.mShutterButton.setPressed(true);
        assertEquals(CameraManager.FOCUSING, manager().getFocusState());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CameraManager.FOCUS_SUCCESS, manager().getFocusState());
        // The release ends the focus.
        mView.mShutterButton.setPressed(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CameraManager.FOCUS_NOT_STARTED, manager().getFocusState());
        assertNull(mView.mFocusRectangle.getBackground());
    }

    @Test
    public void continuousFocusMoveDrivesRectangle() {
        start();
        Camera device = manager().getCameraDevice();
        // The move callback that was registered on the device is read from the Camera object, so
        // the test can report focus movement itself.
        Camera.AutoFocusMoveCallback callback =
                ReflectionHelpers.getField(device, "mAutoFocusMoveCallback");
        callback.onAutoFocusMoving(true, device);
        assertEquals(R.drawable.ic_touch_focus_n, resId(mView.mFocusRectangle.getBackground()));
        callback.onAutoFocusMoving(false, device);
        assertEquals(R.drawable.ic_touch_focus_f, resId(mView.mFocusRectangle.getBackground()));
        // After the movement stops, the focused rectangle stays for a while and is gone 500 ms
        // later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(mView.mFocusRectangle.getBackground());
    }

    @Test
    public void switchLensFlipsToFrontCameraAndRemembersIt() {
        start();
        // The click flips to the other lens and starts the flip animation; idle then waits for
        // camera 1 to reopen.
        mView.findViewById(R.id.btn_switch_lens).performClick();
        idle();
        assertEquals(1, manager().getCameraID());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(camera().isPreviewing());
        assertTrue(mView.findViewById(R.id.preview_frame).getAnimation() instanceof Rotate3dAnimation);

        // Destroying the service and starting a new one shows that the lens choice outlives the
        // service instance.
        mController.destroy();
        start();
        assertEquals(1, manager().getCameraID());
        assertTrue(camera().isPreviewing());
    }

    @Test
    public void thumbnailOpensViewerAndMinimizes() throws Exception {
        Uri uri = addPicture("last");
        start();
        mView.mThumbnailButton.performClick();
        idle();
        // Opening the viewer also releases the camera and minimizes the window.
        assertNull(manager().getCameraDevice());
        assertTrue(mService.isMinimize());
        Intent viewer = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(uri, viewer.getData());
        assertEquals("image/*", viewer.getType());
    }

    @Test
    public void thumbnailOfVanishedPictureIsRefused() throws Exception {
        addPicture("gone");
        start();
        // The files are deleted but the gallery row stays, so the thumbnail still points at a Uri
        // whose file is gone.
        for (File file : cameraFolder().listFiles()) {
            assertTrue(file.delete());
        }
        mView.mThumbnailButton.performClick();
        idle();
        // With the file gone, the click must not start a viewer, close the camera or minimize the
        // window.
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertNotNull(manager().getCameraDevice());
        assertFalse(mService.isMinimize());
    }

    private PopupWindow openStoragePopup() {
        // The control is looked up from the root view, where the title bar holds it.
        mView.getRootView().findViewById(R.id.ib_settings).performClick();
        PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void storagePopupOkSavesSdChoiceAndShowsItsHint() {
        start();
        PopupWindow popup = openStoragePopup();
        shadowOf(Looper.getMainLooper()).idle();
        // The internal-storage label must fit on one line, a count that native graphics makes
        // real.
        assertEquals(1, ((TextView) popup.getContentView().findViewById(R.id.internal)).getLineCount());
        // item2 followed by ok picks and confirms the SD card option; the cancel test shows
        // nothing is saved without ok.
        popup.getContentView().findViewById(R.id.item2).performClick();
        popup.getContentView().findViewById(R.id.ok).performClick();
        idle();
        assertFalse(popup.isShowing());
        assertTrue(Util.readPictureSaveToSD(mApp));
        // After the switch, the storage check reports UNAVAILABLE, shows the no-storage hint and
        // disables the shutter.
        assertEquals(Storage.UNAVAILABLE, manager().getPicturesRemaining());
        assertEquals(mApp.getString(R.string.no_storage), toastText());
        assertFalse(mView.mShutterButton.isEnabled());
    }

    @Test
    public void storagePopupCancelDropsChoice() {
        start();
        // Here the same popup is reached through the title-bar button labelled Settings.
        titleBarButton("Settings").performClick();
        PopupWindow popup = shadowOf(mApp).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.item2).performClick();
        // Cancel after picking item2 must close the popup and leave the saved choice at internal,
        // so the shutter stays usable.
        popup.getContentView().findViewById(R.id.cancel).performClick();
        assertFalse(popup.isShowing());
        assertFalse(Util.readPictureSaveToSD(mApp));
        assertTrue(mView.mShutterButton.isEnabled());
    }

    @Test
    public void minimizeClosesCameraAndRestoreReopensIt() {
        start();
        // Minimizing hides the preview and releases the camera at once, with no idle.
        titleBarButton("Minimize").performClick();
        assertEquals(FloatWindow.FloatAppStatus.MIN, mService.getFloatWindowStatus());
        assertFalse(mView.mPreview.isShown());
        assertNull(manager().getCameraDevice());

        // While the window is minimized the button reads Restore; idling after the click waits for
        // the camera to reopen and preview.
        titleBarButton("Restore").performClick();
        idle();
        assertEquals(FloatWindow.FloatAppStatus.NORMAL, mService.getFloatWindowStatus());
        assertTrue(mView.mPreview.isShown());
        assertTrue(camera().isPreviewing());
    }

    private Bitmap thumbnailShown() {
        // Fails unless the thumbnail button is shown, and expects its drawable to be a
        // BitmapDrawable.
        assertTrue(mView.mThumbnailButton.isShown());
        return ((BitmapDrawable) mView.mThumbnailButton.getDrawable()).getBitmap();
    }

    @Test
    public void restoreShowsLiveThumbnail() throws Exception {
        addPicture("last");
        start();
        titleBarButton("Minimize").performClick();
        titleBarButton("Restore").performClick();
        idle();
        // Both restore paths are checked for a bitmap that is still live: the plain restore, and
        // the restore after the viewer has minimized the window.
        assertFalse(thumbnailShown().isRecycled());

        // The thumbnail click opens the viewer and minimizes, as thumbnailOpensViewerAndMinimizes
        // shows, which sets up the second restore path.
        mView.mThumbnailButton.performClick();
        idle();
        titleBarButton("Restore").performClick();
        idle();
        assertFalse(thumbnailShown().isRecycled());
    }

    @Test
    public void hideWindowBroadcastMinimizes() {
        start();
        // The broadcast goes through the application, so the service's receiver for this action
        // must already be registered when start returns.
        mApp.sendBroadcast(new Intent("com.galdador.android.floatapp.action.HIDEWINDOW"));
        idle();
        assertTrue(mService.isMinimize());
        assertFalse(mView.mPreview.isShown());
    }

    @Test
    public void focusLossSuspendsAndRegainResumes() {
        start();
        // Losing focus acts synchronously: the camera is found closed and the suspend layout shown
        // without any idle.
        mView.getRootView().dispatchWindowFocusChanged(false);
        assertNull(manager().getCameraDevice());
        assertTrue(mView.findViewById(R.id.suspend_layout).isShown());
        assertFalse(mView.mShutterButton.isShown());

        mView.getRootView().dispatchWindowFocusChanged(true);
        idle();
        assertTrue(camera().isPreviewing());
        assertFalse(mView.findViewById(R.id.suspend_layout).isShown());
        assertTrue(mView.mShutterButton.isShown());
    }

    @Test
    public void regainWithReleasedSurfaceClosesCameraWithoutHanging() throws Exception {
        start();
        mView.getRootView().dispatchWindowFocusChanged(false);
        // Releasing the texture while suspended leaves the reopen on regained focus without a
        // usable surface.
        mView.mSurfaceTexture.release();
        mView.getRootView().dispatchWindowFocusChanged(true);
        Thread preview = ReflectionHelpers.getField(manager(), "mCameraThread");
        // The 5 s limit on the join keeps the test from blocking; after it, the thread must have
        // ended and left no camera open.
        preview.join(5000);
        assertFalse(preview.isAlive());
        assertNull(manager().getCameraDevice());
    }

    @Test
    public void regainWithoutCameraAsksLauncherToClose() {
        start();
        mView.getRootView().dispatchWindowFocusChanged(false);
        // Removing every camera info before focus returns means the reopen finds no camera.
        ShadowCamera.clearCameraInfo();
        mView.getRootView().dispatchWindowFocusChanged(true);
        idle();
        // This message goes through a real Toast, not through the in-window hint that toastText
        // reads.
        assertEquals(mApp.getString(R.string.cannot_connect_camera), ShadowToast.getTextOfLatestToast());
        assertTrue(mView.findViewById(R.id.suspend_layout).isShown());
        // The close request is a started service that carries the launcher's close action and this
        // app's package name.
        Intent close = shadowOf(mApp).getNextStartedService();
        assertEquals("com.galdador.android.launchpad.closefloatapp", close.getAction());
        assertEquals("com.galdador.android.floatapp2.floatcamera", close.getStringExtra("packagename"));
    }

    @Test
    public void closeButtonClosesCameraWindowAndService() {
        start();
        // The device is taken before closing so that its release can be checked on the same
        // object.
        StandInCamera device = camera();
        titleBarButton("Close").performClick();
        idle();
        assertTrue(device.isReleased());
        assertFalse(mView.isAttachedToWindow());
        // The service stops itself; the test controller does not stop it.
        assertTrue(shadowOf(mService).isStoppedBySelf());
    }

    @Test
    public void destroyReleasesCamera() {
        start();
        StandInCamera device = camera();
        // Destroying through the controller must release the camera and detach the window without
        // any idle.
        mController.destroy();
        assertTrue(device.isReleased());
        assertNull(manager().getCameraDevice());
        assertFalse(mView.isAttachedToWindow());
    }

    @Test
    public void rotationWhileMinimizedRebuildsLayoutOnRestore() {
        start();
        // A shown hint and a CLEAR_FOCUS message due in 5 s are set up so the rebuild can be seen
        // to drop both.
        mView.showToast(true, "hint");
        mView.mHandler.sendEmptyMessageDelayed(CameraView.CLEAR_FOCUS, 5000);
        titleBarButton("Minimize").performClick();
        CameraView old = mView;
        // A copy of the current configuration is passed; while the window is minimized, this makes
        // the service build a new CameraView.
        mService.onConfigurationChanged(new Configuration(mApp.getResources().getConfiguration()));
        assertFalse(old.mHandler.hasMessages(CameraView.CLEAR_FOCUS));
        // mView still holds the old view here, so this checks that the old window's hint is gone.
        assertNull(toastText());

        mView = (CameraView) mService.getPipView();
        assertNotSame(old, mView);
        // The new view carries the flag and has no preview until the restore builds one.
        assertTrue(mView.mIsHideRotate);
        assertNull(mView.mPreview);
        titleBarButton("Restore").performClick();
        assertFalse(mView.mIsHideRotate);
        assertTrue(mView.mPreview.isShown());
        // The rebuilt preview needs its surface made available again before the camera can
        // preview.
        showSurface();
        assertTrue(camera().isPreviewing());
    }

    @Test
    public void galleryChangeRefreshesThumbnail() throws Exception {
        start();
        // There is no gallery picture yet, so the thumbnail button is hidden.
        assertFalse(mView.mThumbnailButton.isShown());
        // The test inserts this picture rather than the camera taking it, so the refresh after
        // idle comes from the view noticing the gallery change.
        Uri uri = addPicture("from another app");
        idle();
        assertEquals(uri, mView.mThumbnail.getUri());
        assertTrue(mView.mThumbnailButton.isShown());
    }

    @Test
    public void mediaEventsRecheckStorageAndScanRefreshesThumbnail() throws Exception {
        start();
        // The SD card's directory as a file Uri, which is the data both media broadcasts below
        // carry.
        Uri sdCard = Uri.fromFile(new File(AcerStoragePref.directory(true, mApp)));
        // Internal storage gets 100 blocks, of which 10 are free and 10 available, too little
        // after the reserve, so the recheck on unmount computes 0 pictures remaining.
        ShadowStatFs.registerStats(AcerStoragePref.directory(false, mApp), 100, 10, 10);
        mApp.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, sdCard));
        idle();
        assertEquals(0, manager().getPicturesRemaining());
        assertEquals(mApp.getString(R.string.not_internal_enough_space), toastText());

        // Gallery changes between the unmount and the end of the scan are left for the scan.
        Uri uri = addPicture("scanned");
        idle();
        assertNull(mView.mThumbnail);
        // The scan-finished broadcast for the same volume refreshes the thumbnail to the picture
        // added during the scan.
        mApp.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, sdCard));
        idle();
        assertEquals(uri, mView.mThumbnail.getUri());
    }

    @Test
    public void serverDiedReleasesCameraAndAsksToClose() {
        start();
        Camera device = manager().getCameraDevice();
        Camera.ErrorCallback errors = ReflectionHelpers.getField(device, "mErrorCallback");
        // An unknown error is ignored: the camera stays open and no close request is sent.
        errors.onError(Camera.CAMERA_ERROR_UNKNOWN, device);
        assertNotNull(manager().getCameraDevice());
        assertNull(shadowOf(mApp).getNextStartedService());

        // Server death releases the camera synchronously and asks the launcher to close the app.
        errors.onError(Camera.CAMERA_ERROR_SERVER_DIED, device);
        assertNull(manager().getCameraDevice());
        assertEquals("com.galdador.android.launchpad.closefloatapp",
                shadowOf(mApp).getNextStartedService().getAction());
    }

    @Test
    public void tooLittleRoomShowsHintAndDisablesShutter() {
        start();
        // Ten free blocks on internal storage leave too little room for a picture.
        ShadowStatFs.registerStats(AcerStoragePref.directory(false, mApp), 100, 10, 10);
        // checkStorage(true) reruns the storage check directly, without a media broadcast.
        mView.checkStorage(true);
        assertEquals(mApp.getString(R.string.not_internal_enough_space), toastText());
        assertFalse(mView.mShutterButton.isEnabled());
        // Internal storage shows no hint for an unavailable volume.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        mView.checkStorage(true);
        assertEquals(Storage.UNAVAILABLE, manager().getPicturesRemaining());
        assertNull(toastText());
        // After the same call the shutter is enabled again, even though the count is UNAVAILABLE.
        assertTrue(mView.mShutterButton.isEnabled());
    }

    @Test
    public void unlistedModelTakesLargestPictureSize() {
        start();
        // Read from the parameters the manager set on the opened camera.
        Camera.Size size = manager().getCameraDevice().getParameters().getPictureSize();
        assertEquals(800, size.width);
        assertEquals(600, size.height);
    }

    @Test
    public void rotateTextViewLaysOutUprightAndTurnedRight() {
        RelativeLayout parent = new RelativeLayout(mApp);
        // The view is built directly, outside the service, with no attribute set.
        RotateTextView hint = new RotateTextView(mApp, null);
        hint.setText("hint");
        hint.setDegree(0);
        // 200 by 40 pixels; the 200 is the width that the turned-layout sum below uses.
        parent.addView(hint, new RelativeLayout.LayoutParams(200, 40));
        // Kept to check that turning back to 0 restores this very object.
        ViewGroup.LayoutParams upright = hint.getLayoutParams();
        parent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 480, 480);
        // Drawing into a 480 by 480 bitmap runs the view's draw path, after which the hint frame
        // background is expected.
        hint.draw(new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888)));
        assertEquals(R.drawable.on_screen_hint_frame, resId(hint.getBackground()));
        assertEquals(0f, hint.getRotation(), 0);

        // 270 maps to a view rotation of 90, and the layout params are replaced by ones that pin
        // the hint to the right edge, centred vertically.
        hint.setDegree(270);
        assertEquals(90f, hint.getRotation(), 0);
        RelativeLayout.LayoutParams turned = (RelativeLayout.LayoutParams) hint.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, turned.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(RelativeLayout.TRUE, turned.getRules()[RelativeLayout.CENTER_VERTICAL]);
        int offset = mApp.getResources().getDimensionPixelSize(R.dimen._landscape_hint_y_offset);
        int hintWidth = mApp.getResources().getDimensionPixelSize(R.dimen.hint_width);
        // Narrower than the hint: half the spare room comes off the offset.
        assertEquals(-(offset - (hintWidth - 51 - 200) / 2), turned.rightMargin);

        hint.setDegree(0);
        assertEquals(0f, hint.getRotation(), 0);
        // LayoutParams does not override equals, so this asserts that the very object from before
        // the turn is back.
        assertEquals(upright, hint.getLayoutParams());
    }
}
