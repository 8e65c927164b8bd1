package com.minovo.nicecam;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.minovo.nicecam.Helpers.Common;
import com.minovo.nicecam.Helpers.LibHelper;
import com.minovo.nicecam.root.RootController;
import com.minovo.nicecam.service.ActionService;
import com.minovo.nicecam.service.ImageService;
import com.minovo.nicecam.service.IntentService;
import com.minovo.nicecam.service.PermissionService;
import com.minovo.nicecam.service.PreviewSizeService;
import com.minovo.nicecam.service.StoreService;
import com.minovo.nicecam.service.util.ActionInfo;
import com.minovo.nicecam.util.old.Executor;
import com.minovo.nicecam.util.old.Size;
import com.minovo.nicecam.util.old.XmlParser;
import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.engine.JBPictureInfo;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;

import java.util.HashMap;

/**
 * The editor's host. It is started with ACTION_SEND, an EXTRA_STREAM file Uri of a JPEG and the
 * int extra "Camera", holds the RootController with itself as its Context, opens the photo and
 * answers the controller's calls for the album, the camera and confirm dialogs.
 */
public class MainActivity extends AppCompatActivity implements RootController.Callback {

    /**
     * Request code of the album pick. The double exposure tool uses 1003 for its own pick.
     */
    public static final int REQUEST_GALLERY = 1001;

    protected RootController rootController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The editor lays itself out from the portrait screen height, as the library's activities
        // do.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        rootController = new RootController(this);
        rootController.setCallback(this);

        HashMap<String, String> options = new HashMap<String, String>();
        if (getIntent().getIntExtra("Camera", 0) == 1) {
            options.put("route", "Camera");
        } else {
            options.put("route", "Album");
        }
        rootController.initOptions(options);
        setContentView(rootController);

        initServices();

        Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri != null) {
            openPicture(uri);
        }
    }

    /**
     * Services, preview size and the asset data the tools read. Nothing is loaded until a picture
     * is opened, so every menu waits for the load flag.
     */
    private void initServices() {
        ImageService.setSharedInstance();
        ActionService.setSharedInstance();
        StoreService.setSharedInstance();
        PermissionService.setSharedInstance();
        ImageService.sharedInstance().setPictureLoadFlag(false);

        PreviewSizeService.makePreviewSize(this);

        // Engine data pairs with the filters parsed before it.
        XmlParser parser = new XmlParser();
        parser.parseFilterXML(this);
        parser.parseEngineDataXML(this);
        parser.parseTextureXML(this);
        parser.parseStickerXML(this);
        parser.parseShapeXML(this);

        ActionService.sharedInstance().clearActionInfoList();
    }

    /**
     * Loads the picture off the main thread: the bitmaps at each size, then history entry 0 with
     * its original, preview and small preview files. The main preview is shown once the load flag
     * is set. Touches are ignored meanwhile.
     */
    private void openPicture(final Uri uri) {
        JBCInteraction.beginIgnoringAllEvents();
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                ImageService imageService = ImageService.sharedInstance();
                StoreService storeService = StoreService.sharedInstance();

                JBPictureInfo pictureInfo = storeService.getPictureInfo(MainActivity.this, uri);
                imageService.setExifInterfaceWithUri(pictureInfo.getPath());

                JBBitmapInfo originalBitmapInfo = imageService.createOriginalBitmapInfo(pictureInfo);
                boolean isResized = imageService.createMainBitmapInfo(originalBitmapInfo);
                imageService.createPreviewBitmapInfo(originalBitmapInfo);
                imageService.createOtherBitmapInfo();

                String name = JBResource.getString("original");
                ActionInfo actionInfo = ActionService.sharedInstance().addNewActionInfo(name, name, originalBitmapInfo.getWidth(), originalBitmapInfo.getHeight());
                storeService.saveTempImage(actionInfo.getOriginalPath(), originalBitmapInfo);
                if (isResized) {
                    JBImage.releaseBitmapInfo(originalBitmapInfo);
                }

                JBBitmapInfo previewBitmapInfo = imageService.getPreviewBitmapInfo();
                storeService.saveTempImage(actionInfo.getPreviewPath(), previewBitmapInfo);
                Size<Integer> smallSize = imageService.getScaledSize(640, previewBitmapInfo.getWidth(), previewBitmapInfo.getHeight());
                JBBitmapInfo smallBitmapInfo = JBImage.ResizeBitmap(smallSize.width, smallSize.height, previewBitmapInfo);
                storeService.saveTempImage(actionInfo.getSmallPreviewPath(), smallBitmapInfo);
                JBImage.releaseBitmapInfo(smallBitmapInfo);

                JBThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {
                        ImageService.sharedInstance().setPictureLoadFlag(true);
                        RookieApplication.getInstance().isSetLayoutMain = true;
                        rootController.changeMainPreviewImage(false, false);
                        JBCInteraction.endIgnoringAllEvents();

                        if (Common.getInstance().isShowAksReward()) {
                            LibHelper.instance().showAskForReward(getSupportFragmentManager());
                        }
                    }
                });
            }
        }, JBThread.Type.NEW);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_GALLERY) {
            // The picked photo opens in a new editor, as a capture does.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, data.getData());
                intent.setType("image/jpeg");
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            rootController.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Touches and keys are dropped while JBCInteraction ignores events, as in the library's
     * activities.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return JBCInteraction.isIgnoringTouchEvents() || super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return JBCInteraction.isIgnoringOtherEvents() || super.dispatchKeyEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NiceCamSession.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NiceCamSession.pause();
    }

    @Override
    public void onBackPressed() {
        if (!rootController.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        NiceCamSession.destroy();
        rootController.release();
        super.onDestroy();
    }

    /**
     * The menus live inside the controller; the host has no layout of its own to change.
     */
    @Override
    public void onChangeMenuLayout() {
    }

    /**
     * The camera replaces the editor and starts a new one with its picture, so the menu is left as
     * it is whatever changeMenu asks.
     */
    @Override
    public void onClickCamera(boolean changeMenu) {
        startActivity(IntentService.sharedInstance().loadCamera(this));
        finish();
    }

    @Override
    public void onClickGallery() {
        startActivityForResult(IntentService.sharedInstance().loadGallery(this), REQUEST_GALLERY);
    }

    @Override
    public void onCreateDialog(String title, String message, String okTitle, String cancelTitle, final Executor done, final Executor cancel) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (done != null) {
                            done.execute();
                        }
                    }
                })
                .setNegativeButton(cancelTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (cancel != null) {
                            cancel.execute();
                        }
                    }
                })
                .show();
    }
}
