package com.privodex.social.ui;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.privodex.lib.others.JBMetadata;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the save-and-share screen: it puts the save view on the host, finishes the save progress
 * once the original is written, and passes the panel's buttons on to its listener.
 */
public class JBSocialViewManager {

    public enum Event {
        BACK, HOME, EDIT, SAVE_COMPLETED
    }

    public interface OnEventListener {
        void socialViewManagerOnEvented(JBSocialViewManager manager, Event event);

        void socialViewManagerViewOnEvented(JBSocialViewManager manager, JBSocialViewable.Event event, Map<String, Object> parameters);
    }

    private final ViewGroup host;

    private JBSocialSaveView saveView;

    private OnEventListener listener;

    private String originalPath;

    /** The content Uri of the saved file once the media scanner has indexed it. */
    private Uri savedUri;

    /**
     * Adds saveView to host; the host given to saveView receives the events until setListener.
     * thumbnail is the image the panel shows once the save is complete.
     */
    public JBSocialViewManager(ViewGroup host, JBSocialSaveView saveView, Bitmap thumbnail) {
        this.host = host;
        this.saveView = saveView;
        this.listener = saveView.getHost();
        saveView.attachManager(this, thumbnail);
        host.addView(saveView);
    }

    public void setListener(OnEventListener listener) {
        this.listener = listener;
    }

    public JBSocialViewable getSocialViewable() {
        return saveView;
    }

    /** Removes the panel from the host; the manager reports nothing afterwards. */
    public void releaseSocialViewable() {
        if (saveView != null) {
            host.removeView(saveView);
            saveView.attachManager(null, null);
            saveView = null;
        }
        listener = null;
    }

    /**
     * Takes the original that has been written to path with its metadata: the file is handed to
     * the media scanner, the progress runs to the end, and SAVED and SAVE_COMPLETED are reported.
     */
    public void setOriginalBitmap(Bitmap bitmap, String path, JBMetadata metadata) {
        this.originalPath = path;

        MediaScannerConnection.scanFile(host.getContext(), new String[] { path }, new String[] { "image/jpeg" },
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String scannedPath, Uri uri) {
                        savedUri = uri;
                    }
                });

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // Callers may report the finished save from a worker thread; the views change on main.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (saveView == null) {
                    return;
                }
                saveView.setSaveCompleted(width, height);
                saveView.setSaveProgress(1.0f, true, new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, Object> parameters = new HashMap<String, Object>();
                        parameters.put("Path", originalPath);
                        notifyViewEvent(JBSocialViewable.Event.SAVED, parameters);
                        notifyEvent(Event.SAVE_COMPLETED);
                    }
                });
            }
        });
    }

    String getOriginalPath() {
        return originalPath;
    }

    Uri getShareUri() {
        return savedUri != null ? savedUri : Uri.fromFile(new File(originalPath));
    }

    void notifyEvent(Event event) {
        if (listener != null) {
            listener.socialViewManagerOnEvented(this, event);
        }
    }

    void notifyViewEvent(JBSocialViewable.Event event, Map<String, Object> parameters) {
        if (listener != null) {
            listener.socialViewManagerViewOnEvented(this, event, parameters);
        }
    }
}
