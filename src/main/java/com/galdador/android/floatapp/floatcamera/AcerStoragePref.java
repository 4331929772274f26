package com.galdador.android.floatapp.floatcamera;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Storage preference keys plus reflection helpers for storage APIs that are looked up by name at
 * run time. The helpers log failures and return null or false instead of throwing.
 */
public class  AcerStoragePref{
    public static final String    KEY             = "pref_camera_storage_key";
    public static final String    INTENT_Key   = "isSDCard";
      public static final String  VALUE_SD        = "external";
    public static final String   VALUE_INTERNAL   = "internal";
    private static final String TAG = "Camera_AcerStoragePref";

    public static final String        INTL_DCIM               = Environment.getExternalStoragePublicDirectory(
                                                                      Environment.DIRECTORY_DCIM).toString();
    public static final String        INTL_DIRECTORY          = INTL_DCIM + "/Camera/";
    /**
     * Bucket ids are the hash of the lower-cased folder path with no trailing slash, so any path
     * compared against this one must be lower-cased the same way.
     */
    public static final String        INTL_BUCKET_ID          = String.valueOf((INTL_DCIM + "/Camera").toLowerCase().hashCode());

    /**
     * Holds the last result. If the reflective lookup below fails, isSDCard() returns the previous
     * value, which starts as false.
     */
    private static boolean sIsSD=false;
    
    public static boolean isSDCard(){
        try{
        // Looked up by name. When the method is absent or the call throws, the exception is caught
        // and sIsSD is left unchanged.
        Method getSDCardStateMethod = Environment.class.getMethod("getExternalSdState");
        //invoke method and return value
        String strStatus = (String) getSDCardStateMethod.invoke(null);
        sIsSD= strStatus.equals(Environment.MEDIA_MOUNTED);
        }catch (Exception e) {
          e.printStackTrace();
    }   
        return sIsSD;
    }
    public static String bucketId(boolean bSdCard, Context context) {
            String directory = AcerStoragePref.directory(bSdCard, context) + "/DCIM/Camera";
            return String.valueOf(directory.toLowerCase().hashCode());
    }
    
    /**
     * Returns the path of the first volume whose removable flag matches bSdCard. It falls back to
     * getDefaultPath when no volume matches or reflection throws, and is null where that method or
     * the storage manager is missing. A null from isRemovable fails on unboxing, is caught, and
     * also takes the fallback.
     */
    public static String directory(boolean bSdCard, Context context) {
            String path = null;
            // "from" is static, so the target object passed to invoke is null.
            StorageManager sm = (StorageManager) invokeMethod(getMethod(StorageManager.class, "from",
            		new Class[] { Context.class }), null, context);
            try {
            	boolean removable = false;
            	Object array = invokeMethod(getMethod(sm, "getVolumeList"), sm);
            	int length=Array.getLength(array);
            	for (int i=0; i< length; i++) {
            		Object volume=Array.get(array, i);
            		removable = (Boolean) invokeMethod(getMethod(volume, "isRemovable"), volume);
            		path = (String) invokeMethod(getMethod(volume, "getPath"), volume);
            		Log.d(TAG, "path:" + path + " bSdCard:" + bSdCard + " removable:" + removable);
            		if((bSdCard && removable) || (!bSdCard && !removable))
            			return path;
            	}
            } catch (Exception e) {
            	Log.d(TAG, "getDefaultPath" + e.toString());
            }
            path = (String) invokeMethod(getMethod(sm, "getDefaultPath"), sm);
    		return path;
    }

    /**
     * Returns null rather than throwing when obj is null or no public method with this name and
     * parameter list exists on the runtime class, including inherited ones.
     */
    public static Method getMethod(Object obj, String strMethodName, Class<?>... parameterTypes) {
        Method method = null;
        try {
            method = obj.getClass().getMethod(strMethodName, parameterTypes);
        } catch (NoSuchMethodException | NullPointerException e) {
            Log.d(TAG, "getMethod , NoSuchMethodException = " + e);
        }
        return method;
    }
    
    public static Method getMethod(Class<?> cls, String strMethodName, Class<?>... parameterTypes) {
        Method method = null;
        try {
            method = cls.getMethod(strMethodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "getMethod , NoSuchMethodException = " + e);
        }
        return method;
    }

	/**
	 * Returns null on any failure to load the class, find the constructor or construct.
	 */
	public static Object newInstance(String className, Class[] cParam, Object[] valueParams) {
        Object object = null;
        try {
            Constructor cons = (Class.forName(className)).getConstructor(cParam);
            object = cons.newInstance(valueParams);
        } catch (Exception ex) {
            Log.d(TAG, "Manager" + ex.toString());
        }
        return object;
   }

	public static Object newInstance(Class cls, Class[] cParam, Object[] valueParams) {
        Object object = null;
        try {
            Constructor cons = cls.getConstructor(cParam);
            object = cons.newInstance(valueParams);
        } catch (Exception ex) {
            Log.d(TAG, "Manager" + ex.toString());
        }
        return object;
   }

    /**
     * The three reflection exceptions and a null method or target turn into a null result.
     */
    public static Object invokeMethod(Method method, Object obj, Object... args) {
        Object ret = null;
        try {
            ret = method.invoke( obj, args);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "IllegalArgumentException = " + e);
        } catch (IllegalAccessException e) {
            Log.d(TAG, "IllegalAccessException = " + e);
        } catch (InvocationTargetException e) {
            Log.d(TAG, "InvocationTargetException = " + e);
        } catch (NullPointerException e) {
            Log.d(TAG, "NullPointerException = " + e);
        }
        return ret;
    }

    /**
     * Checks only whether a public method exists. It never invokes it.
     */
    public static boolean isHiddenApiExist(Object obj, String strMethodName, final Class<?>[] parameterTypes) {
        boolean bExist = false;
        try {
            obj.getClass().getMethod(strMethodName, parameterTypes);
            bExist = true;
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "NoSuchMethodException");
            bExist = false;
        }
        return bExist;
    }

}
