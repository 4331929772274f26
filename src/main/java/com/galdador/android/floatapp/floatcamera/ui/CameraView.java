/*
 * A floating camera window built on a RelativeLayout, which hands camera work to CameraManager
 * while it manages the preview surface, the controls, the focus indicator, the thumbnail and the
 * storage warnings. The constructor only inflates the layout. The camera is set up when the
 * TextureView reports its surface in onSurfaceTextureAvailable, which runs once per surface
 * (guarded by mIsInitCamera) and registers the media receiver, the preference listener, the
 * orientation listener and the gallery observer. onSurfaceTextureDestroyed closes the camera and
 * unregisters the receiver and the observer. Delayed work such as clearing focus or switching lens
 * goes through mHandler messages on the UI thread.
 */
package com.galdador.android.floatapp.floatcamera.ui;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galdador.android.floatapp.floatcamera.AcerStoragePref;
import com.galdador.android.floatapp.floatcamera.CameraManager;
import com.galdador.android.floatapp.floatcamera.CameraToast;
import com.galdador.android.floatapp.floatcamera.Storage;
import com.galdador.android.floatapp.floatcamera.SwitchLensAnimation;
import com.galdador.android.floatapp.floatcamera.Thumbnail;
import com.galdador.android.floatapp.floatcamera.Util;
import com.galdador.android.floatapp2.floatcamera.R;

/**
 * The view registers itself as the preview's surface listener, as the click listener of the
 * switch-lens and thumbnail buttons, as the shutter button's listener and as a shared-preference
 * listener, so all of these callbacks arrive in the methods below.
 */
public class CameraView extends RelativeLayout implements
        TextureView.SurfaceTextureListener, View.OnClickListener,
        ShutterButton.OnShutterButtonListener,
        ShutterButton.OnShutterButtonLongPressListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "CameraView";

    /**
     * Message codes sent through mHandler, so their values must stay distinct. MainHandler acts on
     * six of them: ENABLE_SHUTTER_BUTTON, SWITCH_LENS, CLEAR_FOCUS, TOUCH_CAPTURE, AUTO_FOCUS and
     * UPDATE_THUMBNAIL. clearMessages removes eight of the codes, so a pending
     * ENABLE_SHUTTER_BUTTON or UPDATE_RECORD_TIME survives it.
     */
    public static final int UPDATE_RECORD_TIME = 7;
    public static final int START_RECORDING = 9;
    public static final int INIT_SWITCH = 10;
    public static final int SWITCH_LENS = 11;
    public static final int CLEAR_FOCUS = 12;
    public static final int TOUCH_CAPTURE = 13;
    public static final int TIME_CAPTURE = 16;
    public static final int ENABLE_SHUTTER_BUTTON = 8;
    public static final int UPDATE_THUMBNAIL = 22;
    public static final int AUTO_FOCUS = 23;

    /**
     * Delays in milliseconds for sendEmptyMessageDelayed: CLEAR_FOCUS follows a settled continuous
     * focus by this much, and INIT_SWITCH is posted SWITCH_DELAY_TIME after a mode switch is
     * requested.
     */
    public static final long CLEAR_FOCUS_DELAY = 500;
    public static final long SWITCH_DELAY_TIME = 50;
    /**
     * doSwitchCameraLens compares mOrientationCompensation with DEGREE_LANDSCAPE to choose the
     * landscape form of the lens-switch animation.
     */
    public static final int DEGREE_LANDSCAPE = 270 ; //landscape
    public static final int DEGREE_PORTRAIT = 0 ; //Portrait
    public static final long LOW_STORAGE_THRESHOLD = 512 * 1024;
        
    public static final String A10_MODEL_NAME = "S510";
    public static final String A12_MODEL_NAME = "S520";
    
    public static final boolean PLAY_SHUTTER_SOUND_BY_AP = true;        
    public static final String REVIEW_ACTION = "com.android.camera.action.REVIEW";
    public static final String SHUTTER_PATH = "/system/media/audio/ui/camera_click.ogg";
    public static final String FOCUS_PATH = "/system/media/audio/ui/camera_focus.ogg";

    /**
     * Shown while pressed and hidden on release by showVideoSnapshotUI; it is looked up once, in
     * initCamera.
     */
    public ImageView mCaptureFrame;
    public TextureView mPreview;
        
    public ShutterButton mShutterButton;
    private ViewGroup mPreviewFrame;
    private View mControlPanel = null;
    private View mSwitchLensBtn;
    public RotateImageView mThumbnailButton;
    public ImageView mThumbnailBorder;
    private View mControlLeftBg = null;
    private View mControlRightBg = null;
    private View mRootLayout = null;
    public FocusRectangle mFocusRectangle;
    
    private CameraToast mToast;
    public Thumbnail mThumbnail;
            
    private MyOrientationEventListener mOrientationListener;
    public int mOrientationCompensation = 0;
    /**
     * Starts as unknown and is updated by MyOrientationEventListener; updateFocusIndicator passes
     * it to the focus rectangle's layout.
     */
    public int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    /**
     * Starts at 4:3 and is stored inverted while the display is portrait, so setAspectRatio(4/3)
     * in portrait stores 0.75.
     */
    private double mAspectRatio = 4.0 / 3.0;
    
    /**
     * Read at construction and again when the "pref_storage" preference changes. It chooses which
     * storage checkStorage measures and where Thumbnail.getLastThumbnail looks.
     */
    private boolean mIsSaveToSD = false;    
    private Context mContext;
    /**
     * Set at the end of onSurfaceTextureAvailable and cleared in onSurfaceTextureDestroyed, so a
     * second available callback for the same surface returns early.
     */
    private boolean mIsInitCamera = false;
    private boolean mGalleryObserverRegistered = false;
    /**
     * mIsHideWindow tracks whether the camera was shut down for a hidden window. mIsHideRotate
     * makes the next enablePipWindow(true) rebuild the layout. mIsFocus decides whether the
     * suspend overlay, the thumbnail and the focus rectangle are shown.
     */
    public  boolean mIsHideWindow;
    public boolean mIsHideRotate;
    /**
     * setFocus sets at most one of these two flags: a touch sets mIsLongTouchSurfaceView and an
     * automatic focus sets mIsAutoFocus. A finger lift, clearFocus and the shutter clear them
     * again.
     */
    public boolean mIsAutoFocus = false;
    public boolean mIsLongTouchSurfaceView = false;
    public boolean mOpenCameraFailed = false;
    public boolean mIsFocus;
    /**
     * Set by a mount or unmount broadcast and cleared when the media scanner finishes. While it is
     * set, galleryObserver skips thumbnail refreshes.
     */
    private boolean isSDMountUnmount = false;

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that constructs this view.
     */
    public final Handler mHandler = new MainHandler();
    public ContentResolver mContentResolver;
    private CameraManager mCameraManager;
    public AcerStoragePref mAcerStoragePref = new AcerStoragePref();
    public final AutoFocusMoveCallback mAutoFocusMoveCallback =  new AutoFocusMoveCallback();
    
    /**
     * Holds whatever Storage.getAvailableSpace returned, which is either a space figure or one of
     * Storage's status codes. showStorageHint classifies it.
     */
    public long mStorageSpace;
    
    private SoundPool mSoundPool;
    public int SHUTTER_SOUND;
    public int FOCUS_SOUND;
    public int CONTINUOUS_SHOT_SOUND;
    
    public int mDisplayRotation;
    /**
     * The texture handed over in onSurfaceTextureAvailable. Before being replaced, and again when
     * the surface is destroyed, it is released and set to null.
     */
    public SurfaceTexture mSurfaceTexture;

    /**
     * Util is initialized and the camera manager is created before the layout is inflated. The
     * preview and its surface listener are wired only when the window is not hidden, so a hidden
     * window keeps mPreview null until enablePipWindow builds it. The camera itself opens later,
     * from onSurfaceTextureAvailable.
     */
    public CameraView(Context context, boolean isHide, boolean isRotate, boolean isFocus) {
        super(context);
     
        mContext = context;
        mIsHideWindow = isHide;
        mIsHideRotate = isRotate;
        mIsFocus = isFocus;
    	mContentResolver = mContext.getContentResolver();
    	
        Util.initialize(mContext);
        
        initCameraManager();
        
        // Inflating with this view as the root attaches the layout to it and returns it, and
        // CameraToast needs that root, so the toast can only be built after this line.
        mRootLayout = inflate(mContext, R.layout.camera, this);
        if (!mIsHideWindow) {
            initLayout();
        }
        mIsSaveToSD = Util.readPictureSaveToSD(mContext);
        mToast = new CameraToast(mContext,(ViewGroup)mRootLayout);
    }

    /**
     * Registering the surface listener is what eventually starts the camera: the camera opens once
     * the TextureView's surface exists. The suspend overlay covers the preview whenever the window
     * lacks focus.
     */
    public void initLayout() {       	   
        mPreview = (TextureView) findViewById(R.id.camera_preview);
        mPreview.setSurfaceTextureListener(this);
        
        View suspendLayout = findViewById(R.id.suspend_layout);
        if (mIsFocus) {
        	Log.d(TAG,"get focus");
        	suspendLayout.setVisibility(View.GONE);
        } else {
        	Log.d(TAG,"loss focus");	
        	suspendLayout.setVisibility(View.VISIBLE);	
        }
    }
    
    /**
     * Pending delayed messages such as TOUCH_CAPTURE and AUTO_FOCUS are removed before the camera
     * closes, so none of them reaches the manager afterwards. Detaching the surface listener stops
     * surface callbacks until resumeView attaches it again.
     */
    public void suspendView() {  	 				  	
    	this.clearMessages();
    	enableMainControl(false);
    	mCameraManager.closeCamera();
    	mPreview.setSurfaceTextureListener(null);
    	
    	View suspendLayout = findViewById(R.id.suspend_layout);
    	suspendLayout.setVisibility(View.VISIBLE);    	
    }
    
    /**
     * Undoes suspendView's view changes by reattaching the listener, showing the controls and
     * hiding the overlay. It does not reopen the camera itself.
     */
    public void resumeView() {     	
    	mPreview.setSurfaceTextureListener(this);
    	enableMainControl(true);
    	View suspendLayout = findViewById(R.id.suspend_layout);
    	suspendLayout.setVisibility(View.GONE);
    }
    
    /**
     * With hide true, a pending rotation only rebuilds the layout and clears mIsHideRotate.
     * Otherwise the preview, thumbnail and controls are built if mPreview is still null, and the
     * preview is restarted. If the restart fails, a toast is shown and the window is closed; if it
     * succeeds, the overlay is removed. With hide false, !mIsHideWindow is true, so the camera is
     * always stopped and closed and mIsHideWindow ends up true. The thumbnail is refreshed on
     * every path.
     */
    public void enablePipWindow(boolean hide) {
    	mIsHideWindow = hide;
    	
        if(mIsHideWindow) {		   		       	
    		if (mIsHideRotate) {
            	Log.d(TAG,"rotate initlayout");
            	initLayout();
                mIsHideRotate = false;
            } else {
            	if (!mIsHideWindow && mIsFocus) {
                    mCameraManager.stopPreview();
                    mCameraManager.closeCamera();
                    Log.d(TAG,"get focus and hide");
                    mIsHideWindow = true;
            	} else {
            		if(mPreview == null) {
            			initLayout();
            			initThumbnailButton();
            			enableMainControl(true);
            		}
            		// The true argument matches the isThread value that startInitialize passes to
            		// initCamera.
            		if(!mCameraManager.restartPreview(true)){
                        Toast.makeText(mContext, 
           		    		 mContext.getResources()
           		    		 .getString(R.string.cannot_connect_camera),
           					 Toast.LENGTH_LONG).show();
            		   finishAndClose();
                    } else {
                    	mPreview.setVisibility(View.VISIBLE);
                    	View suspendLayout = findViewById(R.id.suspend_layout);
                    	suspendLayout.setVisibility(View.GONE);
                    }	
            	}
            }	
		
        } else {
            if(mCameraManager.isPreviewing() || !mIsHideWindow) {
            	mCameraManager.stopPreview();
            	mCameraManager.closeCamera();
            	mIsHideWindow = true;
            } 
        }    
        initThumbnailButton();        
        Log.d(TAG, "hideorshowPipWindow mIsRotate:" + mIsHideRotate +  " mIsHideWindow:" + mIsHideWindow);
    }     
    
    /**
     * The order matters. initCamera looks up mShutterButton, and checkStorage then enables or
     * disables it through updateStorageHint, so storage cannot be checked first. One orientation
     * listener is reused across calls and enabled again each time. The preference listener is
     * registered on the app's named private preferences file.
     */
    public void startInitialize() {
        Log.d(TAG, "startInitialize : ");
        initCameraManager();
        initCamera(true);
        checkStorage(true);
         
        if (mOrientationListener == null) {
            mOrientationListener = new MyOrientationEventListener(mContext);
        }
        mOrientationListener.enable();
          
		installIntentFilter();

		SharedPreferences prefs = mContext.getSharedPreferences("com.galdador.android.floatapp.floatcamera",
				 Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
		       
    }
    
    /**
     * getWidth and getHeight are zero until the frame has been laid out, so this is useful only
     * after layout, as when it runs from the surface callback. It also needs mFocusRectangle to
     * have been found first.
     */
    private void initFocusRectangleLayout() {
        mPreviewFrame = (ViewGroup) findViewById(R.id.preview_frame);
        mFocusRectangle.setParentView(mPreviewFrame.getWidth(),
        		mPreviewFrame.getHeight());
    }
        
    /**
     * Lazily creates the shared manager; getCameraMgr and this method both create it only when it
     * is null.
     */
    private void initCameraManager() {
    	if (mCameraManager == null) {
        	mCameraManager = new CameraManager(mContext,this);		
		}
    }

    /**
     * Views are looked up once and cached, while listeners are attached again on each call. The
     * image saver is initialized before the preview starts. When no preview is running, it is
     * restarted with isThread. A failed restart shows a toast and closes the window instead of
     * leaving a dead preview.
     */
    private void initCamera(boolean isThread) {
        Log.d(TAG, "initCamera");
            
        if (mFocusRectangle == null) {
            mFocusRectangle = (FocusRectangle) findViewById(R.id.focus_rectangle);
        }                
        initFocusRectangleLayout();
 
        if (mShutterButton == null) {
            mShutterButton = (ShutterButton) findViewById(R.id.shutter_button);
        }
        mShutterButton.setImageResource(R.drawable.btn_shutter_camera);
        mShutterButton.setOnShutterButtonListener(this);
        mShutterButton.setOnShutterButtonLongPressListener(this);
        mShutterButton.requestFocus();
        mCameraManager.initImageSaver();        
        
        mControlPanel = findViewById(R.id.control_panel);
        
        if(mControlLeftBg != null) {
        	mControlLeftBg.setOnTouchListener(mTouchListener);
        }
        
        mControlRightBg = findViewById(R.id.control_right);            
        if(mControlRightBg != null) {
            mControlRightBg.setOnTouchListener(mTouchListener);
        }
      
        if (mCaptureFrame == null) {
            mCaptureFrame = (ImageView)findViewById(R.id.capture_frame);
        }
    
        // The touch listener goes on the preview only if initLayout has already created it. It is
        // absent for a window constructed while hidden.
        if(mPreview != null) {        	
        	mPreview.setOnTouchListener(mTouchListener);
        }

        if (!mCameraManager.isPreviewing()) {
            if (!mCameraManager.restartPreview(isThread)) {
                   Toast.makeText(mContext, 
               		    		 mContext.getResources()
               		    		 .getString(R.string.cannot_connect_camera),
               					 Toast.LENGTH_LONG).show();
                   finishAndClose();
                   return;
              }
         }        
    }
    
           
	/**
	 * On the first call the thumbnail button and border are looked up, made visible and given
	 * their click listener. On every call the held thumbnail is destroyed before
	 * updateThumbnailButton compares it with the newest picture.
	 */
	private void initThumbnailButton() {

        Log.d(TAG, "initThumbnailButton");
        
        if(mThumbnailButton == null) {
	        mThumbnailButton = (RotateImageView) findViewById(R.id.review_thumbnail);
	        mThumbnailButton.enableFilter(false);
	        mThumbnailButton.setVisibility(View.VISIBLE);
            mThumbnailButton.setOnClickListener(this);
        }
        
        if(mThumbnailBorder == null) {
            mThumbnailBorder = (ImageView)findViewById(R.id.thumbnail_border);
            mThumbnailBorder.setVisibility(View.VISIBLE);
        }
        
        if (mThumbnailButton != null) {          
            if (mThumbnail != null) {
                mThumbnail.destroy();
            }
            updateThumbnailButton();
            mThumbnailButton.setClickable(true);
        }
	}
    
    /**
     * initControlButton runs first so that mSwitchLensBtn exists; a front camera ID of -1 means
     * there is no front camera, and the switch button stays hidden. The disable branch, and the
     * thumbnail part of the enable branch, expect the thumbnail button, the border and the shutter
     * button to have been looked up already. Unlike updateThumbnailButton, enabling shows a held
     * thumbnail regardless of mIsFocus.
     */
    public void enableMainControl(boolean enabled) {
    	Log.d(TAG, "enableMainControl enable:"+enabled +  " mIsHideWindow:" + mIsHideWindow);
    	
		initControlButton();		
    	if(enabled) {
    		if(mCameraManager.getFrontCameraID() != -1){
        		mSwitchLensBtn.setVisibility(View.VISIBLE);
        	} else {	
        		mSwitchLensBtn.setVisibility(View.GONE);            		
        	}
    		
    		if (mShutterButton == null) {
    			mShutterButton = (ShutterButton) findViewById(R.id.shutter_button);
    		}
    		mShutterButton.setVisibility(View.VISIBLE);
    		
    		if(mThumbnail != null) {
    			Log.d(TAG, "mThumbnail exist " + " thumb: " + mThumbnail.getBitmap());
    			Log.d(TAG, "mThumbnail uri " + mThumbnail.getUri());
    			mThumbnailButton.setBitmap(mThumbnail.getBitmap(), mThumbnail.getUri());
    			mThumbnailButton.setVisibility(View.VISIBLE);
    			mThumbnailBorder.setVisibility(View.VISIBLE);
            } else {
            	Log.d(TAG, "mThumbnail not exist");
            	mThumbnailButton.setBitmap(null, null);
            	mThumbnailButton.setVisibility(View.GONE);
            	mThumbnailBorder.setVisibility(View.GONE);
            }                                
        } else {
        	mSwitchLensBtn.setVisibility(View.GONE);
        	mThumbnailButton.setVisibility(View.GONE);
        	mThumbnailBorder.setVisibility(View.GONE);
        	mShutterButton.setVisibility(View.GONE);
        }    	
    }
    
    /**
     * Passes -1, -1 as the point, the same pair that setFocus receives from an AUTO_FOCUS message.
     */
    public void updateFocusIndicator() {
        updateFocusIndicator(-1, -1);
    }
    
    /**
     * Maps the manager's focus state to the rectangle. Both focusing states place it at x, y and
     * show the start look, success and failure show their results, and any other state clears it.
     * Nothing is drawn while the window lacks focus.
     */
    public void updateFocusIndicator(int x, int y) {
        if (mFocusRectangle != null && mIsFocus) {
            if (mCameraManager.getFocusState() == CameraManager.FOCUSING
                    || mCameraManager.getFocusState() == CameraManager.FOCUSING_SNAP_ON_FINISH) {
                mFocusRectangle.setLayout(x ,y , mOrientation);
                mFocusRectangle.showStart();
            } else if (mCameraManager.getFocusState() == CameraManager.FOCUS_SUCCESS) {
                mFocusRectangle.showSuccess();
            } else if (mCameraManager.getFocusState() == CameraManager.FOCUS_FAIL) {
                mFocusRectangle.showFail();
            } else {
               mFocusRectangle.clear();
            }
        }         
    }
        
    /**
     * Asks Thumbnail for the newest picture in the storage that mIsSaveToSD selects. If the URI
     * matches and the bitmap is alive, nothing changes. If the newest picture is null, the old
     * thumbnail is destroyed and the button and border are hidden. A new thumbnail is shown only
     * while the window has focus.
     */
    private void updateThumbnailButton() {
    	Log.d(TAG, "updateThumbnailButton");
    	if (mThumbnailButton != null) {
        	Thumbnail lastThumbnail = Thumbnail.getLastThumbnail(mContentResolver,mIsSaveToSD,mContext);
    		// The thumbnail is rebuilt when the newest picture's URI differs, either side is null
    		// or the held bitmap was destroyed; the old bitmap is destroyed first.
    		if (lastThumbnail == null || mThumbnail == null || mThumbnail.getBitmap().isRecycled() ||
                    !lastThumbnail.getUri().equals(mThumbnail.getUri())) {
            	Log.d(TAG, "update thumbnail");
                if(mThumbnail != null) {
                    mThumbnail.destroy();
                }
                mThumbnail = lastThumbnail;                
                if (mThumbnail != null && mIsFocus) {
                	mThumbnailButton.setBitmap(mThumbnail.getBitmap(), mThumbnail.getUri());
                	mThumbnailButton.setVisibility(View.VISIBLE);
                	mThumbnailBorder.setVisibility(View.VISIBLE);
                } else {            	
            	    mThumbnailButton.setBitmap(null, null);
                    mThumbnailButton.setVisibility(View.GONE);
                    mThumbnailBorder.setVisibility(View.GONE);
                }
            }
    	}
    }

    /**
     * Asks, through startService with a close action, for this app's floating camera service to be
     * closed, naming the package and service class in extras.
     */
    public void finishAndClose() {
        Intent intentClose = new Intent("com.galdador.android.launchpad.closefloatapp"); 
        intentClose.putExtra("packagename", "com.galdador.android.floatapp2.floatcamera");
        intentClose.putExtra("classname", "com.galdador.android.floatapp.floatcamera.FloatCameraService");
        mContext.startService(intentClose);
    }
    
    /**
     * Shows or hides the capture frame.
     */
    public void showVideoSnapshotUI(boolean pressed) {
    	Log.d(TAG, "showVideoSnapshotUI");
        if (pressed) {
            if (mCaptureFrame != null) {
                mCaptureFrame.setVisibility(View.VISIBLE);  
            }        
        } else {
            if (mCaptureFrame != null) {
                mCaptureFrame.setVisibility(View.GONE);
            }        
        }
    }
    
    /**
     * The preview is stopped only if it is running, but the camera is closed and the image saver
     * released either way. The orientation listener is disabled only when a manager exists.
     */
    public void releaseCamera() {
        Log.d(TAG, "releaseCamera");
        
        if (mCameraManager != null) {
            if (mCameraManager.isPreviewing()) {
                mCameraManager.stopPreview();
            }
            mCameraManager.closeCamera();  
            mCameraManager.releaseImageSaver();
            if (mOrientationListener != null) {
                mOrientationListener.disable();
            }
        }
    }

    /**
     * The click listener is attached only on the first lookup and only when a front camera exists.
     * The hide step runs on every call.
     */
    public void initControlButton() {
    	if (mSwitchLensBtn == null) {
    		mSwitchLensBtn = findViewById(R.id.btn_switch_lens); 
            if (mCameraManager.getFrontCameraID() != -1) {
            	mSwitchLensBtn.setOnClickListener(this);
            }     			
    	}
        
        if(mCameraManager.getFrontCameraID() == -1) {
            mSwitchLensBtn.setVisibility(View.GONE);
        }
    }
    
    /**
     * For a real check, remaining pictures = (available − Storage.LOW_STORAGE_THRESHOLD) / JPEG
     * size of the current picture size, with integer division. For example, a space of the
     * threshold plus ten JPEG sizes gives 10. A positive space at or below the threshold gives 0,
     * and a value of 0 or below, including any negative status code, is kept as is. Otherwise the
     * count is reduced by one without measuring. Either way, updateStorageHint refreshes the toast
     * and the shutter.
     */
    public void checkStorage(boolean isCheckReal) {
  		Log.d(TAG,"mMediaReceiver mIsSaveToSD:"+ mIsSaveToSD +" mAcerStoragePref.isSDCard():"+AcerStoragePref.isSDCard());

  		if(isCheckReal){
  			mCameraManager.setPicturesRemaining(Storage.getAvailableSpace(mIsSaveToSD,mContext));
  			// Keep 50 MB in reserve before counting remaining pictures
  			if (mCameraManager.getPicturesRemaining() > Storage.LOW_STORAGE_THRESHOLD) {
  				mCameraManager.setPicturesRemaining((mCameraManager.getPicturesRemaining() - Storage.LOW_STORAGE_THRESHOLD)/
  						Storage.getPictureJpegSize(mCameraManager.getCurrentPictureSize()));
  			} else if (mCameraManager.getPicturesRemaining() > 0) {
  				mCameraManager.setPicturesRemaining(0);
  			}
  		}else{
  			mCameraManager.setPicturesRemaining(mCameraManager.getPicturesRemaining() - 1);
  		}

  		Log.d(TAG, "mPicturesRemaining="+mCameraManager.getPicturesRemaining());
  		updateStorageHint();
  	}
  	
  	private void updateStorageHint() {
  	    String noStorageText = null;
  		// Internal storage skips UNAVAILABLE and PREPARING; any other value below 1 means no room.
  		// On SD each code has its own message. The shutter stays disabled for as long as a message
  		// applies.
  		if (!mIsSaveToSD) {
  			if (mCameraManager.getPicturesRemaining() != Storage.UNAVAILABLE && mCameraManager.getPicturesRemaining() != Storage.PREPARING
  					&& mCameraManager.getPicturesRemaining() < 1) {
  			    noStorageText = mContext.getString(R.string.not_internal_enough_space);
  			}
  		} else {
  			if (mCameraManager.getPicturesRemaining() == Storage.UNAVAILABLE) {
  			    noStorageText = mContext.getString(R.string.no_storage);
  			} else if (mCameraManager.getPicturesRemaining() == Storage.PREPARING) {
  			    noStorageText = mContext.getString(R.string.preparing_sd);
  			} else if (mCameraManager.getPicturesRemaining() == Storage.UNKNOWN_SIZE) {
  			    noStorageText = mContext.getString(R.string.access_sd_fail);
  			} else if (mCameraManager.getPicturesRemaining() < 1) {
  			    noStorageText = mContext.getString(R.string.not_enough_space);
  			}
  		}
  		// Each call either shows the message and disables the shutter, or hides the toast and
  		// enables the shutter, so both always reflect the latest count. mShutterButton must
  		// already have been looked up.
  		if (noStorageText != null) {
  			Log.d(TAG, "updateStorageHint show");
  			showToast(true,noStorageText);
  			mShutterButton.setEnabled(false);
  		} else {
  			Log.d(TAG, "updateStorageHint");
  			showToast(false,null);
  			mShutterButton.setEnabled(true);
  		}
  	} 
   
    /**
     * A thumbnail tap opens the picture when the camera is idle. While touch focus holds and the
     * shutter is not pressed, focus is cleared first and the picture is then opened. Any other
     * thumbnail tap is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {        
            case R.id.btn_switch_lens:
            	Log.d(TAG, "btn_switch_lens");
            	switchLens();
                break;
            case R.id.review_thumbnail:
                if (mCameraManager.isCameraIdle(true)) {
                    viewImage();
                } else if (mCameraManager.getTouchFocus() && !mShutterButton.isPressed()) {
                    clearFocus();
                    viewImage();
                }
                break;
        }
    }
    
    
    /**
     * The switch runs only while the camera is idle. A zero-delay message moves it out of the
     * click callback to a later turn of the handler loop, and clearMessages can still cancel it.
     */
    public void switchLens() {	 				  	
    	if(mCameraManager != null) {
    		if(mCameraManager.isCameraIdle(true)) {	  					
    	    	Log.d(TAG, "switchLens");
    			mHandler.sendEmptyMessageDelayed(SWITCH_LENS, 0);
    		}    	
    	}
    }
       

    /**
     * Both mode switches post the same INIT_SWITCH message after SWITCH_DELAY_TIME, and
     * clearMessages removes any pending one.
     */
    public void switchToCameraMode() {
        Log.d(TAG, "switchToCameraMode");
        mHandler.sendEmptyMessageDelayed(INIT_SWITCH, SWITCH_DELAY_TIME);
    }
    
    public void switchToVideoMode() {
        Log.d(TAG, "switchToVideoMode");
        mHandler.sendEmptyMessageDelayed(INIT_SWITCH, SWITCH_DELAY_TIME);
    }
    
    public void setWindowState(boolean hide) {
        mIsHideWindow = hide;
    }
       
    /**
     * True only when the preference asks for SD and the storage helper's static isSDCard check
     * also agrees.
     */
    public boolean canSaveToSD() {
        return mIsSaveToSD && AcerStoragePref.isSDCard();
    }
    
    public CameraManager getCameraMgr() {
    	if (mCameraManager == null) {
    		mCameraManager = new CameraManager(mContext,this);
    	}
    	return mCameraManager;
    }
    
    /**
     * Both dimensions are 0 until initCamera has found the focus rectangle.
     */
    public int getFocusIndicatorWidth() {
        return mFocusRectangle != null ?
        		mFocusRectangle.getWidth() : 0;
    }

    public int getFocusIndicatorHeight() {
        return mFocusRectangle != null ?
        		mFocusRectangle.getHeight() : 0;
    }
    
    
    public boolean isInitialized() {
        return mIsInitCamera;
    }
        
    /**
     * Needs mThumbnail to be set; both the thumbnail button's visibility code paths hide it when
     * the thumbnail is null. An invalid URI only logs. Otherwise the camera is closed, a
     * hide-window broadcast is sent and the viewer is started. FLAG_ACTIVITY_NEW_TASK lets
     * startActivity run from a context that is not an Activity.
     */
    private void viewImage() {			        
         if(!Util.isUriValid(mThumbnail.getUri(), mContentResolver)) {
             Log.e(TAG, "Uri invalid. uri=" + mThumbnail.getUri());
             return;
         }
         
         if(mCameraManager.isPreviewing()){
         	mCameraManager.stopPreview();
         	mIsHideWindow = true;
         }
         mCameraManager.closeCamera();
         Intent intentHide = new Intent();
 		 intentHide.setAction("com.galdador.android.floatapp.action.HIDEWINDOW");
 		 mContext.sendBroadcast(intentHide);
     	 mIsHideWindow = true;
         
         Log.d(TAG, " mThumbnail.getUri():" + mThumbnail.getUri());
         Intent intent = new Intent();
         intent.setAction(Intent.ACTION_VIEW);
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
         intent.addCategory(Intent.CATEGORY_DEFAULT);
         intent.setDataAndType(mThumbnail.getUri(), "image/*");
         mContext.startActivity(intent);
    }

    
    /**
     * Removes eight of the message codes but not ENABLE_SHUTTER_BUTTON or UPDATE_RECORD_TIME.
     */
    public void clearMessages() {
    	if(mHandler != null) {
    		mHandler.removeMessages(TIME_CAPTURE);
    		mHandler.removeMessages(START_RECORDING);
    		mHandler.removeMessages(INIT_SWITCH);
    		mHandler.removeMessages(SWITCH_LENS);
    		mHandler.removeMessages(TOUCH_CAPTURE); 
    		mHandler.removeMessages(CLEAR_FOCUS);
    		mHandler.removeMessages(UPDATE_THUMBNAIL);
    		mHandler.removeMessages(AUTO_FOCUS);
    	}
    }
    
    /**
     * The animation and the isBackCamera value are captured before switchCameraId changes the ID,
     * so the animation starts from the lens that was active. The current ID is compared with the
     * back ID: back goes to front, and anything else goes to back.
     */
    private void doSwitchCameraLens() {
        SwitchLensAnimation animation = new SwitchLensAnimation(this, mOrientationCompensation == DEGREE_LANDSCAPE);
        boolean isBackCamera = mCameraManager.isBackCameraID();
        if (mCameraManager.getCameraID() == mCameraManager.getBackCameraID()) {
            Log.d(TAG, "back len-> front len");
            switchCameraId(mCameraManager.getFrontCameraID());
        } else {
            Log.d(TAG, "front len-> back len");
            switchCameraId(mCameraManager.getBackCameraID());
        }
        animation.startAnimation(isBackCamera);
    }

    /**
     * The new ID is set before the old camera is closed, so restartPreview opens the newly
     * selected camera.
     */
    private void switchCameraId(int cameraId) {
        Log.d(TAG, "switchCameraId");
        mCameraManager.setCameraID(cameraId);
        mCameraManager.stopPreview();
        mCameraManager.closeCamera();
        mCameraManager.restartPreview(true);
    }
    
    /**
     * Runs on mHandler's looper. TOUCH_CAPTURE triggers a capture unless a finger lift removed it
     * first. AUTO_FOCUS starts focus with no point and isTouch false. UPDATE_THUMBNAIL does
     * nothing when the manager or its image saver is missing.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ENABLE_SHUTTER_BUTTON:
                    mShutterButton.setEnabled(true);
                    break;
                case SWITCH_LENS:
                    doSwitchCameraLens();
                    break;
                case CLEAR_FOCUS:
                	clearFocus(); 
                	break;
                case TOUCH_CAPTURE:
                	mCameraManager.capture();
                	break;
                case AUTO_FOCUS:
                	setFocus(-1, -1, false);
                	break;
                case UPDATE_THUMBNAIL:
                	Log.d(TAG, "UPDATE_THUMBNAIL");
                	if(mCameraManager != null && mCameraManager.getImageSaver() != null) {
                		mCameraManager.getImageSaver().updateThumbnail();
                	}
                	break;
            }
        }
    }
    
    @Override
    public void clearFocus() {
    	clearFocus(false);
    }
            
    /**
     * Cancels focus through doFocus(false), then drops pending AUTO_FOCUS and CLEAR_FOCUS messages
     * so no delayed focus restarts or clears a second time, and resets mIsAutoFocus.
     */
    public void clearFocus(boolean isCAFClear) {
        Log.d(TAG,"clearFocus=======================================================================");
        mCameraManager.doFocus(false);
        mHandler.removeMessages(AUTO_FOCUS);
        mHandler.removeMessages(CLEAR_FOCUS);
        mIsAutoFocus = false;
    }
    
    public void setFocus(int x, int y, boolean isTouch) {
    	// Skipped while continuous focus is snapping (FOCUSING_SNAP_ON_FINISH) and on the front
    	// camera. A focus that is running or finished (FOCUSING, FOCUS_SUCCESS, FOCUS_FAIL) is
    	// cancelled first, so the new point starts from idle.
    	if (mCameraManager.getFocusState() != CameraManager.FOCUSING_SNAP_ON_FINISH && mCameraManager.getCameraID() != mCameraManager.getFrontCameraID()) {
    		if (mCameraManager.getFocusArea() != null
    				&& (mCameraManager.getFocusState() == CameraManager.FOCUSING
    				|| mCameraManager.getFocusState() == CameraManager.FOCUS_SUCCESS
					|| mCameraManager.getFocusState() == CameraManager.FOCUS_FAIL)) {
    			if (mCameraManager.getTouchFocus()) {
    				mHandler.removeMessages(CLEAR_FOCUS);    				
    				Log.d(TAG, "remove CLEAR_FOCUS msg");
    			}
    			mCameraManager.cancelAutoFocus();
    		}
 
    		// For example, a finger down at (120, 80) on the preview calls setFocus(120, 80,
    		// true): the touch flag is set, touch focus is turned on, and doFocusWithPoint(true,
    		// 120, 80) runs. An AUTO_FOCUS message passes (-1, -1, false) instead.
    		if (isTouch) {
    			mIsLongTouchSurfaceView = true;	 
    			mIsAutoFocus = false;	 
    		} else {
    			mIsLongTouchSurfaceView = false;
    			mIsAutoFocus = true;
    		}
    		        
    		mCameraManager.setTouchFocus(isTouch);
    		mCameraManager.doFocusWithPoint(true, x, y); 		
    	}	
    }
    
    /** {@inheritDoc} */
    @Override
    public void onShutterButtonFocus(ShutterButton b, boolean pressed) {
    	Log.d(TAG, "onShutterButtonFocus pressed:"+pressed);

        // Presses are ignored on the front camera, while the preview thread is starting, or while
        // a snapshot is in progress.
        if (mCameraManager.getCameraID() == mCameraManager.getFrontCameraID() || mCameraManager.isStartPreviewThreadBusy() || mCameraManager.getStatus() == CameraManager.SNAPSHOT_IN_PROGRESS) {
            return;
        }
    	
        switch (b.getId()) {
            case R.id.shutter_button:
            	if(mCameraManager.getTouchFocus() && mCameraManager.getFocusState() == CameraManager.FOCUSING) {
        			mCameraManager.setTouchFocus(false);
        			mIsAutoFocus = false;
            	} else if(mCameraManager.getTouchFocus() && mCameraManager.getFocusState() == CameraManager.FOCUS_SUCCESS) {
            		mHandler.removeMessages(CLEAR_FOCUS);
            	}
            	
            	if (mCameraManager.isSupportedCAF() && !mCameraManager.isShutterLongPressed() && pressed) {
                    break;
                }
            	
                mCameraManager.doFocus(pressed);
                break;
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public void onShutterButtonClick(ShutterButton b) {
    	Log.d(TAG, "onShutterButtonClick");
        switch (b.getId()) {
            case R.id.shutter_button:
                mCameraManager.doSnap();
                break;
		}
    }
    
    /** {@inheritDoc} */
    @Override
    public void onShutterButtonLongPressed() {
    	Log.d(TAG, "onShutterButtonLongPressed");
    	if (mCameraManager.getStatus() == CameraManager.SNAPSHOT_IN_PROGRESS) {
    	    return;
    	}
        if (mCameraManager.getCameraDevice() == null) {
            return;
        }
        
        mCameraManager.shutterLongPressed();
    }
 
    /**
     * Stores the raw value from Storage.getAvailableSpace. showStorageHint picks a message and
     * only writes it to the log, leaving the toast and the shutter unchanged, unlike
     * updateStorageHint.
     */
    public void updateAndShowStorageHint() {
        mStorageSpace = Storage.getAvailableSpace(mIsSaveToSD,mContext);
        
        showStorageHint();
  
    }
    private void showStorageHint() {
        String errorMessage = null;
        // The storage helper's SD check is used here instead of mIsSaveToSD, and the raw space is
        // compared with Storage.LOW_STORAGE_THRESHOLD instead of a picture count.
        if (!AcerStoragePref.isSDCard()) {
                if (mStorageSpace != Storage.UNAVAILABLE  && mStorageSpace != Storage.PREPARING && mStorageSpace != Storage.UNKNOWN_SIZE && mStorageSpace < Storage.LOW_STORAGE_THRESHOLD) {
                       errorMessage = mContext.getString(R.string.not_internal_enough_space);
                }
        } else {
                if (mStorageSpace == Storage.UNAVAILABLE) {
                        errorMessage = mContext.getString(R.string.no_storage);
                } else if (mStorageSpace == Storage.PREPARING) {
                        errorMessage = mContext.getString(R.string.preparing_sd);
                } else if (mStorageSpace == Storage.UNKNOWN_SIZE) {
                        errorMessage = mContext.getString(R.string.access_sd_fail);
                } else if (mStorageSpace < Storage.LOW_STORAGE_THRESHOLD) {
                        Log.d(TAG, "mStorageSpace:"+mStorageSpace);
                        errorMessage = mContext.getString(R.string.not_enough_space);
                }
        }
        if (errorMessage != null) {
       	    Log.d(TAG, "errorMessage:" + errorMessage+" mStorageSpace:"+mStorageSpace);
        }
    }
    
    
    public void hideToast(){
        showToast(false, null);
    }

    /**
     * The text is set before showing or hiding, so hideToast also sets the text to null.
     */
    public void showToast(boolean visible,String text) {
        mToast.setText(text);
        if(visible){
            mToast.show();
        }else{
            mToast.hide();
        }
    }
      
    /**
     * OrientationEventListener reports degrees, or ORIENTATION_UNKNOWN when the device lies flat.
     * Util.roundOrientation receives that raw angle together with the previous value.
     */
    private class MyOrientationEventListener extends OrientationEventListener {
        public MyOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            mOrientation = Util.roundOrientation(orientation, mOrientation);
        }
    }
    
    /**
     * A ratio of zero or below throws. In portrait (display rotation 0 or 180) the ratio is
     * inverted, so 4/3 becomes 0.75. A layout is requested, and true returned, only when the
     * stored value changes; calling again with 4/3 finds 0.75 already stored and returns false.
     */
    public boolean setAspectRatio(double ratio) {
        if (ratio <= 0.0) {
            throw new IllegalArgumentException();
        }

        // Display rotation in degrees; portrait flips the ratio
        if(Util.getDisplayRotation(mContext) == 0 || Util.getDisplayRotation(mContext) == 180){
            ratio = 1/ratio;
            Log.d(TAG, "setAspectRatio portrait");
        }

        boolean changed = false;
        if (mAspectRatio != ratio) {
            mAspectRatio = ratio;
            Log.d(TAG, "setAspectRatio, ratio = " + ratio);
            requestLayout();
            changed = true;
        }
        
        return changed;
    }
    
    /**
     * Guards against registering the receiver twice. onSurfaceTextureDestroyed unregisters the
     * receiver and then clears the flag.
     */
    private boolean mMediaReceiverRegistered = false;
    private void installIntentFilter() {
		IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
	    mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
	    mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
	    mediaFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
	    // Media mount and scan broadcasts carry a file URI, so without the "file" data scheme the
	    // filter would not match them.
	    mediaFilter.addDataScheme("file");
	    if(!mMediaReceiverRegistered) {
	        mContext.registerReceiver(mMediaReceiver, mediaFilter);
	    }
	    mMediaReceiverRegistered = true;
		  	
	}
    
	/**
	 * Mount and unmount recompute storage and set isSDMountUnmount, so the gallery observer stops
	 * refreshing. When the scanner finishes, the flag is cleared, storage is recomputed and the
	 * thumbnail is refreshed. ACTION_MEDIA_CHECKING and any other action are only logged.
	 */
	private final BroadcastReceiver mMediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "updateStorageHint action:" + action);
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED) || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				checkStorage(true);
				isSDMountUnmount = true;
			} else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
				isSDMountUnmount = false;
				checkStorage(true);
				updateThumbnailButton();
			}
		}
	};

    /**
     * Only the "pref_storage" key counts: it re-reads the SD choice, remeasures that storage and
     * reloads the thumbnail from it.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs,
                                          String key) {
              if (key.equals("pref_storage")) {  	
                   mIsSaveToSD = Util.readPictureSaveToSD(mContext);
                   checkStorage(true);
                   updateThumbnailButton();
            }
    }
    
    /**
     * A callback function for content provider changes.
     */
    private galleryObserver mGalleryObserver;

    /**
     * Returns early for a null surface, once setup has already run, or with no manager; in the
     * last case the previous texture has already been released. A window without focus stops the
     * preview and hides the controls right after setup. mFocusInitialized is reset after
     * initializeFocus. A fresh observer is built on a new main-thread Handler before registration.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d(TAG,"onSurfaceTextureAvailable:");
        
        if (surface == null) {
            Log.d(TAG, "SurfaceTexture == null");
            return;
        }
        
        if(mIsInitCamera) {
            return;
        }
        
        if(mSurfaceTexture != null) {
    	    Log.d(TAG, "release mSurfaceTexture");
    	    mSurfaceTexture.release();
    	    mSurfaceTexture = null;
    	}
        
        if (mCameraManager == null) {
            Log.d(TAG,"mCameraManager == null");
            return;
        }
        
    	mSurfaceTexture = surface;
    	
    	Log.d(TAG, "onSurfaceTextureAvailable initThumbnailButton ");  
    	
        startInitialize();
        initControlButton();
        initThumbnailButton();
        if (!mIsFocus) {
        	mCameraManager.stopPreview();
        	enableMainControl(false);
        }
        mCameraManager.initializeFocus();
        mCameraManager.mFocusInitialized = false;

        mGalleryObserver = new galleryObserver(new Handler());
        // The observer is registered only once until the surface is destroyed, which clears
        // mGalleryObserverRegistered.
        if (!mGalleryObserverRegistered) {
            mContentResolver.registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mGalleryObserver);
            mGalleryObserverRegistered = true;
        }
        
        mIsInitCamera = true;
        Log.d(TAG,"onSurfaceTextureAvailable end");
    }

    /**
     * The preview is stopped and the camera closed before the texture is released, so no frames go
     * to a released texture. The flags are reset so the next available callback sets everything up
     * again. The surface listener is detached, so resumeView or initLayout must attach it again.
     * Returning true tells the TextureView that the texture is no longer used.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.d(TAG,"onSurfaceTextureDestroyed");
        if(mCameraManager.isPreviewing()) {
    		mCameraManager.stopPreview();   		
    	}
        mCameraManager.closeCamera();
        
        if(mSurfaceTexture != null) {
    	    mSurfaceTexture.release();
    	    mSurfaceTexture = null;
    	}
        mPreview.setSurfaceTextureListener(null);
        
        if(mMediaReceiverRegistered) {
            mContext.unregisterReceiver(mMediaReceiver);
        }
        
        if(mGalleryObserverRegistered) {
            mContentResolver.unregisterContentObserver(mGalleryObserver);
        }
        
        mIsInitCamera = false;
        mGalleryObserverRegistered = false;
        mMediaReceiverRegistered = false;
        releaseCamera();
        
        return true;
    }

    /**
     * Clears mFocusInitialized and then calls initializeFocus, the reverse of the order
     * onSurfaceTextureAvailable uses.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        mCameraManager.mFocusInitialized = false;
        mCameraManager.initializeFocus();
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
    
    /**
     * Refreshes the thumbnail on each change to external images, except between a mount or unmount
     * and the end of the media scan. Returning true from deliverSelfNotifications makes it receive
     * self-change notifications too.
     */
    public class galleryObserver extends ContentObserver {
       	 public galleryObserver(Handler handler) {
                super(handler);
            }
            
            @Override
            public void onChange(boolean selfChange) {
            	if (!isSDMountUnmount) {
            		super.onChange(selfChange);
            		updateThumbnailButton();
            	}
            }

            @Override
            public boolean deliverSelfNotifications() {
                return true;
            }    
               
    }

    /**
     * Plays at full volume on both channels, priority 0, no loop and normal rate. It does nothing
     * while mSoundPool is null.
     */
    public void playSoundPool (int soundId) {
        Log.i(TAG, "playSoundPool");
        if(mSoundPool != null){            
            mSoundPool.play(soundId, 1, 1, 0, 0, 1);
        }
    }

    /**
     * Broadcasts a "pause" command to the music service command action, for any player listening
     * for it.
     */
    public void pauseAudioPlayback() {
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");

        getContext().sendBroadcast(intent);
    }
    private final class AutoFocusMoveCallback implements
    android.hardware.Camera.AutoFocusMoveCallback {
   
    	@Override
    	public void onAutoFocusMoving(boolean start, Camera camera) {
    		// FOCUSING_SNAP_ON_FINISH marks continuous focus as moving; FOCUS_SUCCESS marks it
    		// settled. The rectangle is cleared CLEAR_FOCUS_DELAY (500 ms) after settling.
    		if (start) {
    		    Log.d(TAG,"FOCUSING_SNAP_ON_FINISH=======");    		    
    		    mCameraManager.setFocusState(CameraManager.FOCUSING_SNAP_ON_FINISH);
    		} else {    		       		      		    			
    			Log.d(TAG,"FOCUS_SUCCESS=================");    		
    			mCameraManager.setFocusState(CameraManager.FOCUS_SUCCESS);
    			mHandler.sendEmptyMessageDelayed(CLEAR_FOCUS, CLEAR_FOCUS_DELAY);
    		}	
    		// The indicator is refreshed with no point for both start and stop, and
    		// updateFocusIndicator draws nothing while the window lacks focus.
    		updateFocusIndicator();
    	}
   }     

    /**
     * Attached to the preview and the control backgrounds in initCamera. Returning false lets a
     * touch through unhandled when there is no camera, a snapshot is in progress, the preview
     * thread is busy or focus areas are unsupported. Returning true on ACTION_DOWN is what
     * delivers the rest of the gesture, including ACTION_UP.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
    
        @Override
        public boolean onTouch(View v, MotionEvent event) {
        	
        	// Touches on the control backgrounds are consumed without action
        	if ((mControlLeftBg != null && v.getId() == mControlLeftBg.getId()) || 
        		(mControlRightBg  != null && v.getId() == mControlRightBg.getId())) {
        		return true;
        	}
        	
        	if (mCameraManager.getCameraDevice() == null || mCameraManager.getStatus() == CameraManager.SNAPSHOT_IN_PROGRESS) {
        		return false;
        	}
    	
        	if (mCameraManager.isStartPreviewThreadBusy()) {    		
        		return false;
        	}        	
        	    	
        	if (!mCameraManager.getFocusAreaSupported()) {        		
        		return false;       		
        	} 
    	
    		// A finger down on the preview starts touch focus at that point. A finger up or
    		// outside event ends the long touch, and both only act when the preview is the touched
    		// view.
    		if(event.getAction() == MotionEvent.ACTION_DOWN) {
    			if(v.getId() == mPreview.getId()) {
    				setFocus((int)event.getX(), (int)event.getY(), true);    				
    			}
    		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
    			if(v.getId() == mPreview.getId()) {
    				mIsLongTouchSurfaceView = false;
    				// Lifting the finger cancels a pending touch capture and clears focus
    				// TOUCH_CLEAR_TIME later.
    				if(mHandler.hasMessages(TOUCH_CAPTURE)) {
    					mHandler.removeMessages(TOUCH_CAPTURE);
    				}   			
    				mHandler.sendEmptyMessageDelayed(CLEAR_FOCUS, CameraManager.TOUCH_CLEAR_TIME);
    			}
    			    			
    		}    		

    		return true;
        }

    };

}
