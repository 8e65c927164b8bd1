/*
 * Provides a lazily created singleton for building intents and checking the device. loadGallery
 * and loadCamera only build explicit intents for the gallery and capture activities; the caller
 * must start them. camera_Exception is true only for Samsung devices whose device name is neither
 * maguro nor crespo.
 */
package com.minovo.nicecam.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.privodex.lib.gallery.JBGalleryActivity;
import com.minovo.nicecam.camera.CaptureActivity;

public class IntentService {

    private static IntentService sharedInstance;

    /**
     * Created on first call, so unlike the other services no setup call is needed.
     */
    public static IntentService sharedInstance()
    {
        if(sharedInstance == null) {
            sharedInstance = new IntentService();
        }

        return sharedInstance;
    }

    public final Uri STORAGE_URI = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /**
     * Static and not final, so any code can change this request code.
     */
    public static int REQ_SHARE_OTHER_APPS = 123798461;

    public Intent loadGallery(Activity activity)
    {
        return new Intent(activity, JBGalleryActivity.class);
    }

    public Intent loadCamera(Activity activity)
    {
        return new Intent(activity, CaptureActivity.class);
    }

    // 매뉴팩처가 삼성이면
    // 디바이스가 maguro, crespo 가 아닌 경우만 exception 처리
    public boolean camera_Exception()
    {
        // camera exception
        if (android.os.Build.MANUFACTURER.equals("samsung"))
        {
            // Compares the exact strings, so other capitalisation of the manufacturer or device
            // names doesn't match.
            if (!(android.os.Build.DEVICE.equals("maguro") || android.os.Build.DEVICE.equals("crespo"))) {
                return true;
            }
        }

        return false;
    }

}
