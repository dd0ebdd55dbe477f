/*
 * Keeps a single shared instance that reads and writes int values in one private SharedPreferences
 * file: privacy-policy acceptance, whether the app was rated, an install counter and
 * ad-personalization consent. The SharedPreferences object and its Editor are created lazily from
 * the first Context passed in and then reused for all later calls, whatever Context those calls
 * pass. Booleans are stored as 1 or 0 and read back by comparing with 1. The camera check does not
 * touch the preferences.
 */
package ru.obvalix.livecamwallpaper.objects;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;

public class AppPreferences {
    public static final int CURRENT_VERSION = 2;
    public static final String APP_PREFERENCES = "livecam_settings";
    public static final String PRIVACY_POLICE_STATE = "privacy_police_state";
    public static final String IS_RATE_APP = "is_rate_app";
    public static final String COUNT_INSTALL = "count_install";

    public static final String IS_PERSONALIZED_AD = "personalized_ad";

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static AppPreferences  instance = new AppPreferences();
    SharedPreferences mSettings;
    /**
     * Cached and reused by both setSettings overloads; each put is followed by apply, which
     * updates memory at once and writes to disk in the background.
     */
    SharedPreferences.Editor editor;



    private AppPreferences() {

    }
    public static AppPreferences getInstance(){
        return instance;
    }

    /**
     * Each getter and setter repeats this lazy fetch, so any public method can be called first.
     */
    private int getSettings(Context context, String key, int defValue){
        if (mSettings==null){
            mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        }

        return mSettings.getInt(key,defValue);
    }

    private String getStringSettings(Context context, String key, String defValue){
        if (mSettings==null){
            mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        }

        return mSettings.getString(key,defValue);
    }

    private void setSettings(Context context, String key, int value){
        if (mSettings==null){
            mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        }
        if (editor == null){
            editor = mSettings.edit();
        }
        editor.putInt(key,value);
        editor.apply();

    }

    /**
     * Same as the int overload but stores a String under the key.
     */
    private void setSettings(Context context, String key, String value){
        if (mSettings==null){
            mSettings = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        }
        if (editor == null){
            editor = mSettings.edit();
        }
        editor.putString(key,value);
        editor.apply();

    }

    public void setPrivacyPoliceStateAccept(Context context){
        setSettings(context, PRIVACY_POLICE_STATE, 1);
    }

    public boolean isPrivacyPoliceAccept(Context context){
        return getSettings(context,PRIVACY_POLICE_STATE,0) == 1;
    }

    /**
     * Goes through the camera indices and returns true at the first camera whose facing equals
     * typeCamera, such as Camera.CameraInfo.CAMERA_FACING_FRONT; it returns false when no camera
     * matches or the device has none.
     */
    public boolean checkSideCamera(int typeCamera) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int camIndex = 0; camIndex < Camera.getNumberOfCameras(); camIndex++) {
            Camera.getCameraInfo(camIndex, cameraInfo);
            if (cameraInfo.facing == typeCamera) {
                return true;
            }
        }
        return false;
    }

    public boolean isRateApp(Context context){
        return getSettings(context,IS_RATE_APP,0) == 1;
    }

    public void setIsRateApp(Context context,boolean isRate) {
        setSettings(context, IS_RATE_APP, isRate ? 1 : 0);
    }

    /**
     * Defaults to 1, so a read before any write gives 1.
     */
    public int getCountInstall(Context context){
        return  getSettings(context,COUNT_INSTALL,1);
    }

    /**
     * Read then write: the first call stores 2, the next one stores 3.
     */
    public void addCountInstall(Context context){
        setSettings(context,COUNT_INSTALL,getCountInstall(context) + 1);
    }

    /**
     * Defaults to 1, so ads count as personalized until false is saved.
     */
    public boolean isPersonalizedAd(Context context) {
        return getSettings(context, IS_PERSONALIZED_AD, 1) == 1;
    }

    public void setisPersonalizedAd(Context context, boolean value) {
        setSettings(context, IS_PERSONALIZED_AD, value ? 1 : 0);
    }
}
