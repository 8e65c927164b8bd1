/*
 * Singleton helper that checks and requests the camera, fine-location and storage runtime
 * permissions for an Activity through ActivityCompat. setSharedInstance must run before
 * sharedInstance returns a non-null object. The check methods report whether a permission is still
 * missing. The request methods pass one of three request codes to the Activity. grantedPermission
 * evaluates the grant results array that comes back.
 */
package com.minovo.nicecam.service;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public class PermissionService {

    private final String TAG = "PermissionService";
    
    private static PermissionService sharedInstance = null;

    /**
     * Replaces any earlier instance; until this is called, sharedInstance() returns null.
     */
    public static void setSharedInstance() {
        sharedInstance = new PermissionService();
    }

    public static PermissionService sharedInstance() {
        return sharedInstance;
    }

    private final String[] CAMERA_PERMISSION 	= {Manifest.permission.CAMERA};    
    private final String[] LOCATION_PERMISSION 	= {Manifest.permission.ACCESS_FINE_LOCATION};
    private final String[] STORAGE_PERMISSION 	= {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Request codes handed to requestPermissions; the Activity's result callback receives the same
     * code, which tells the three requests apart.
     */
    public static final int MY_PERMISSION_REQUEST_STORAGE 	= 12414;
    public static final int MY_PERMISSION_REQUEST_CAMERA 	= 12415;
    public static final int MY_PERMISSION_REQUEST_LOCATION 	= 12416;

    /**
     * Returns true when either storage permission is not granted, so true means a request is still
     * needed.
     */
    public boolean checkPermissionStorage(Activity activity) {
        return (ActivityCompat.checkSelfPermission(activity, 
        		STORAGE_PERMISSION[0]) != PackageManager.PERMISSION_GRANTED || 
        		ActivityCompat.checkSelfPermission(activity, STORAGE_PERMISSION[1]) != PackageManager.PERMISSION_GRANTED);
    }
    
    /**
     * Same inverted sense: true means the camera permission is missing.
     */
    public boolean checkPermissionCamera(Activity activity) {
        return (ActivityCompat.checkSelfPermission(activity, 
        		CAMERA_PERMISSION[0]) != PackageManager.PERMISSION_GRANTED || 
        		ActivityCompat.checkSelfPermission(activity, CAMERA_PERMISSION[0]) != PackageManager.PERMISSION_GRANTED);
    }
    
    public boolean checkPermissionLocation(Activity activity) {
        return (ActivityCompat.checkSelfPermission(activity, 
        		LOCATION_PERMISSION[0]) != PackageManager.PERMISSION_GRANTED || 
        		ActivityCompat.checkSelfPermission(activity, LOCATION_PERMISSION[0]) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * A request is made only when shouldShowRequestPermissionRationale is true for the write
     * permission; otherwise this call does nothing. Both storage permissions go in one request
     * under MY_PERMISSION_REQUEST_STORAGE.
     */
    public void requestPermissionStorage(Activity activity) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSION[0])) {
            ActivityCompat.requestPermissions(activity, new String[]{STORAGE_PERMISSION[0], STORAGE_PERMISSION[1]}, MY_PERMISSION_REQUEST_STORAGE);
        }
    }
    
    public void requestPermissionCamera(Activity activity) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSION[0])) {
            ActivityCompat.requestPermissions(activity, new String[]{CAMERA_PERMISSION[0]}, MY_PERMISSION_REQUEST_CAMERA);
        }
    }
    
    public void requestPermissionLocation(Activity activity) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, LOCATION_PERMISSION[0])) {
            ActivityCompat.requestPermissions(activity, new String[]{LOCATION_PERMISSION[0]}, MY_PERMISSION_REQUEST_LOCATION);
        }
    }
    
    /**
     * Returns true only if no entry in grantResults is PERMISSION_DENIED. requestCode and
     * permission are not consulted, and an empty array yields true.
     */
    public boolean grantedPermission(int requestCode, String[] permission, int[] grantResults) {
    	
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        
        return true;
    }

}
