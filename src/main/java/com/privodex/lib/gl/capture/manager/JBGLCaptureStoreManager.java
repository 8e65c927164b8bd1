package com.privodex.lib.gl.capture.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import com.privodex.lib.gl.camera.JBGLCameraApiFeature;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the camera's stored choices in the default SharedPreferences, under Key.toString(). The
 * settings rows (SettingContentValueControl) write the same store, so what they save is what the
 * camera reads here.
 */
public class JBGLCaptureStoreManager {

    public enum Key {
        FILTER, LAYOUT_COLLECTION, LAYOUT, LAYOUT_DEFAULT, WHITE_BALANCE_MODE, FLASH_MODE, BLUR,
        GRID, GEO_TAG, FRONT_REVERSE, SAVE_AUTO, INTERVAL, SILENT_MODE, NOTIFICATION
    }

    /**
     * Key of the camera position in the map of getDefaultOptionsSetDefaultCameraPosition().
     */
    public static final String CAMERA_POSITION = "position";

    private static JBGLCaptureStoreManager manager;

    private final SharedPreferences pref;

    /**
     * False while the capture screen is being built; the activity turns it on once its views
     * have appeared.
     */
    public boolean useOrientation = false;

    private JBGLCaptureStoreManager(Context context) {
        pref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static JBGLCaptureStoreManager newManager(Context context) {
        manager = new JBGLCaptureStoreManager(context);
        return manager;
    }

    public static JBGLCaptureStoreManager getManager() {
        return manager;
    }

    public static void releaseManager() {
        manager = null;
    }

    /**
     * Options for opening the camera: CAMERA_POSITION is the back camera.
     */
    public HashMap<String, Object> getDefaultOptionsSetDefaultCameraPosition() {
        HashMap<String, Object> options = new HashMap<String, Object>();
        options.put(CAMERA_POSITION, Camera.CameraInfo.CAMERA_FACING_BACK);
        return options;
    }

    /**
     * The map stored under key, or null when nothing is stored.
     */
    public Map<String, String> getMap(String key) {
        String json = pref.getString(key, null);
        if (json == null) {
            return null;
        }

        Map<String, String> map = new HashMap<String, String>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> names = object.keys();
            while (names.hasNext()) {
                String name = names.next();
                map.put(name, object.getString(name));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public void setMap(String key, Map<String, String> map) {
        pref.edit().putString(key, new JSONObject(map).toString()).commit();
    }

    /**
     * null when unset.
     */
    public String getString(Key key) {
        return pref.getString(key.toString(), null);
    }

    public void setString(Key key, String value) {
        pref.edit().putString(key.toString(), value).commit();
    }

    /**
     * -1 when unset.
     */
    public int getInt(Key key) {
        return pref.getInt(key.toString(), -1);
    }

    public void setInt(Key key, int value) {
        pref.edit().putInt(key.toString(), value).commit();
    }

    /**
     * Seconds for INTERVAL; 0 when unset.
     */
    public float getFloat(Key key) {
        return pref.getFloat(key.toString(), 0);
    }

    /**
     * Mirror mode (FRONT_REVERSE) and geo tag are on until the user turns them off, as the settings
     * panel shows them; every other flag starts off.
     */
    public boolean getBoolean(Key key) {
        boolean defaultValue = (key == Key.FRONT_REVERSE || key == Key.GEO_TAG);
        return pref.getBoolean(key.toString(), defaultValue);
    }

    public void setBoolean(Key key, boolean value) {
        pref.edit().putBoolean(key.toString(), value).commit();
    }

    /**
     * The stored flash mode, or the camera's default one when none is stored.
     */
    public JBGLCameraApiFeature.FlashMode getFlashMode() {
        String mode = getString(Key.FLASH_MODE);
        return (mode == null) ? JBGLCameraApiFeature.getDefaultFlashMode() : JBGLCameraApiFeature.FlashMode.fromApiOneString(mode);
    }

    public void setFlashMode(JBGLCameraApiFeature.FlashMode flashMode) {
        setString(Key.FLASH_MODE, flashMode.asApiOneString());
    }
}
