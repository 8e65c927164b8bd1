/*
 * Runs the camera capture screen on top of JBGLCaptureActivity and hands the resulting photo to
 * MainActivity. On first creation it loads the capture themes and layouts from XML on a new thread
 * and sets the static initialized flag when done. Both a confirmed capture and an image picked
 * from the gallery end the same way: the camera is destroyed and released, input is blocked, and
 * on the main thread an ACTION_SEND intent with a file Uri in EXTRA_STREAM and the extra "Camera"
 * set to 1 is started for MainActivity before this activity finishes. The cancel control opens the
 * gallery picker after a permission check, and cancelling the preview returns to RootActivity
 * instead.
 */
package com.minovo.nicecam.camera;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.gl.capture.JBGLCaptureActivity;
import com.privodex.lib.gl.capture.manager.JBGLCaptureControlManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureThemeManager;
import com.privodex.lib.gl.preview.manager.JBGLCapturePreviewManager;
import com.privodex.lib.layout.JBLayoutManager;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBThread;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.minovo.nicecam.Helpers.AdsBuilder.IntersHelper;
import com.minovo.nicecam.Helpers.LibHelper;
import com.minovo.nicecam.MainActivity;
import com.minovo.nicecam.RookieApplication;
import com.minovo.nicecam.RootActivity;

import java.io.File;
import java.util.List;

public class CaptureActivity extends JBGLCaptureActivity {

    private static final String TAG = CaptureActivity.class.getSimpleName();
    /**
     * Static, so it survives across instances of this activity; once the background load has
     * finished, later onCreate calls skip loading the XML again.
     */
    public static boolean initialized;
    private final int code = 1000;

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate does not wait for the background load; isInitialized keeps returning false
        // until the runnable sets the flag at its end.
        if (!isInitialized()) {
            // Set themes and layout
            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    JBGLCaptureThemeManager.setThemes("xml/capture_themes.xml");

                    JBLayoutManager.setLayouts("xml/capture_layouts.xml");

                    initialized = true;
                }
            }, JBThread.Type.NEW);
        }

        super.onCreate(savedInstanceState);
        
        setBasicCancelEventValue("Gallery");
        LibHelper.instance().initLib(this);
    }

    @Override
    public void onControlEvent(JBGLCaptureControlManager.EventType eventType, Object sender) {
        super.onControlEvent(eventType, sender);

        // A cancel event stops the camera before the gallery picker is opened, so the preview is
        // not left running behind the picker.
        if (JBGLCaptureControlManager.EventType.CANCEL == eventType) {

            JBGLCamera.getCamera().stop();
            handleGetImage();
        }
    }

    public void handleGetImage() {


        // All three permissions must be granted before the pick intent is launched with request
        // code 1000; if any is refused nothing is started and the camera stays stopped. The result
        // comes back through onActivityResult.
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            Intent target = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            IntersHelper.getInstance().startActivityForResultLib(CaptureActivity.this, target, code);

                        }

                        report.isAnyPermissionPermanentlyDenied();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                                   PermissionToken token) {
                        // Continues the system request directly, without showing any explanation
                        // to the user first.
                        token.continuePermissionRequest();
                    }
                }).
                onSameThread()
                .check();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is Activity.RESULT_OK; a different request code, any other result such as a cancelled
        // pick, or null data all fall through to the log line.
        if (requestCode == code && resultCode == -1 && data != null) {
            try {
                // The picked content Uri is turned into a filesystem path through the media DATA
                // column and then wrapped as a file Uri, the same form the capture path builds
                // from its temp file.
                String pathofBmp = getRealPathFromUri(data.getData());
                final Uri uri = Uri.fromFile(new File(pathofBmp));

                // The camera is torn down before MainActivity is started.
                JBGLCamera.getCamera().destroyCamera();
                JBGLCamera.getCamera().release();

                // Input stays blocked until the posted runnable calls endIgnoringAllEvents.
                // Keep the begin and end calls paired, or events stay blocked.
                JBCInteraction.beginIgnoringAllEvents();
                // Starting the activity and finishing this one run on the main thread, where
                // endIgnoringAllEvents releases the block taken just before.
                JBThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.setType("image/jpeg");


                        // Setting the class makes the ACTION_SEND intent explicit, so it goes
                        // straight to MainActivity rather than to a chooser of other apps.
                        shareIntent.setClass(CaptureActivity.this, MainActivity.class);
                        shareIntent.putExtra("Camera", 1);


                        JBCInteraction.endIgnoringAllEvents();
                        startActivity(shareIntent);

                        finish(JBCActivity.TransitionType.FADE_IN);
                    }
                });

            } catch (Exception e) {
                // Any failure while resolving the path or building the Uri is printed, and the
                // activity stays open with events not blocked, since the begin call comes after
                // these steps.
                e.printStackTrace();

            }
        } else {
            Log.v("Error Msg: ", "Failed to load background");
        }

    }

    // And to convert the image URI to the direct file system path of the image file
    public String getRealPathFromUri(Uri contentUri) {

        // Queries only the DATA column for the given Uri and returns the value from the first row
        // of the result.
        Cursor cursor = null;
        try {
            String [] proj={MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query( contentUri,
                    proj, // Which columns to return
                    null,       // WHERE clause; which rows to return (all rows)
                    null,       // WHERE clause selection arguments (none)
                    null); // Order-by clause (ascending by name)
            // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent; the
            // finally block closes the cursor on every path, including a throw.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onPreviewConfirmed(final JBGLCapturePreviewManager manager) {
        // The camera is released and input blocked before saving, so no further capture or touch
        // can interfere while the photo is written.
        JBGLCamera.getCamera().destroyCamera();
        JBGLCamera.getCamera().release();

        manager.showIndicatorView(this);

        JBCInteraction.beginIgnoringAllEvents();
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {

                // Each confirmed capture writes to the same name in the temp directory, so a new
                // capture replaces the previous file.
                final String pathofBmp = JBFeature.getTempPath() + "/original.jpg";
                manager.getMetadata().saveBitmapAndMetadata(manager.getBitmap(), pathofBmp, false,
                        null, new Runnable() {
                            @Override
                            public void run() {
                                // Runs inside the completion runnable given to
                                // saveBitmapAndMetadata, so the preview bitmap is released only
                                // after it has been written out.
                                manager.releaseBitmap();

                                Uri uri = Uri.fromFile(new File(pathofBmp));

                                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent.setType("image/jpeg");
                                shareIntent.setClass(CaptureActivity.this, MainActivity.class);
                                shareIntent.putExtra("Camera", 1);
                                // The intent is built on the calling thread, but unblocking input,
                                // starting MainActivity and finishing are posted to the main
                                // thread.
                                JBThread.runAsyncOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        JBCInteraction.endIgnoringAllEvents();
                                        startActivity(shareIntent);
                                        finish(JBCActivity.TransitionType.FADE_IN);

                                        //close Camera Activity
                                        finish();
                                    }
                                });

                            }
                        });

            }
        }, JBThread.Type.NEW);

    }

    @Override
    public void onPreviewCanceled(JBGLCapturePreviewManager manager) {
        // Cancelling the preview also tears the camera down, because this activity closes either
        // way.
        JBGLCamera.getCamera().destroyCamera();
        JBGLCamera.getCamera().release();

        manager.showIndicatorView(this);

        JBCInteraction.beginIgnoringAllEvents();
        JBThread.runAsyncOnMain(new Runnable() {
            @Override
            public void run() {

                JBCInteraction.endIgnoringAllEvents();
                // The flag on the application object is cleared before RootActivity is started.
                RookieApplication.getInstance().isSetLayoutMain = false;
                Intent intent = new Intent(CaptureActivity.this, RootActivity.class);
                startActivity(intent);

                finish(JBCActivity.TransitionType.FADE_IN);

                //close Camera Activity
                finish();
            }
        });
    }

}
