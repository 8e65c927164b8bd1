/*
 * Exercises the save screen with a Host layout that collects both manager events and forwarded
 * view events in one list, so tests can assert their exact order. Setup builds a thumbnail-mode
 * save view in the host and a manager that wraps it; each test then gives the manager an original
 * image and a path. One test saves a real JPEG through JBMetadata and polls until the manager
 * reports completion. Another clicks every panel button and checks the share chooser, and the last
 * releases the view before the pending save reaches the main thread.
 */
package com.privodex.social.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBMetadata;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The save screen as the editor and camera drive it: the original is written with its metadata,
 * handed to the manager, and the panel's buttons report to the host.
 */
@RunWith(RobolectricTestRunner.class)
public class JBSocialSaveFlowTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Manager events and view events are different enum types kept in one list, so their order can
     * be compared.
     */
    private final List<Object> events = new ArrayList<Object>();

    private Host host;

    private JBSocialSaveView saveView;

    private JBSocialViewManager manager;

    /** The host layout, as RootController and the camera preview are. */
    private class Host extends RelativeLayout implements JBSocialViewManager.OnEventListener {
        Host() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void socialViewManagerOnEvented(JBSocialViewManager manager, JBSocialViewManager.Event event) {
            events.add(event);
        }

        @Override
        public void socialViewManagerViewOnEvented(JBSocialViewManager manager, JBSocialViewable.Event event, Map<String, Object> parameters) {
            // View events reach the host through the manager along with parameters; only the event
            // itself is kept.
            events.add(event);
        }
    }

    @Before
    public void setUp() {
        host = new Host();
        Bitmap thumbnail = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        saveView = new JBSocialSaveView(host.getContext(), host, JBSocialSaveView.Mode.THUMBNAILS);
        saveView.setProcessedThumbnail(thumbnail, thumbnail);
        manager = new JBSocialViewManager(host, saveView, thumbnail);
        manager.setListener(host);
    }

    private void idle() {
        // Advances the paused main looper by 500 ms of virtual time, running posted and delayed
        // work such as animations and completion callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void savedOriginalDecodesAtItsSizeAndCompletes() throws InterruptedException {
        final Bitmap original = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        original.eraseColor(0xFF3366CC);
        final String path = new File(folder.getRoot(), "photo.jpg").getPath();
        final JBMetadata metadata = new JBMetadata(System.currentTimeMillis(), 0, null);

        // The completion callback hands the written file to the manager, and the test expects
        // SAVED and then SAVE_COMPLETED to follow.
        metadata.saveBitmapAndMetadata(original, path, null, new Runnable() {
            @Override
            public void run() {
                manager.setOriginalBitmap(original, path, metadata);
            }
        });
        // The JPEG is written on a worker thread; its completion and the progress run on main.
        for (int i = 0; i < 1000 && !events.contains(JBSocialViewManager.Event.SAVE_COMPLETED); i++) {
            Thread.sleep(20);
            idle();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Decoding only the bounds reads just the header, so the MIME type and size show a 640x480
        // JPEG without decoding any pixels.
        BitmapFactory.decodeFile(path, options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(640, options.outWidth);
        assertEquals(480, options.outHeight);
        // The view's SAVED event must come before the manager's SAVE_COMPLETED.
        assertEquals(JBSocialViewable.Event.SAVED, events.get(0));
        assertEquals(JBSocialViewManager.Event.SAVE_COMPLETED, events.get(1));
    }

    @Test
    public void panelButtonsReportToTheHostAndShareOffersTheFile() {
        Bitmap original = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        manager.setOriginalBitmap(original, new File(folder.getRoot(), "shared.jpg").getPath(), null);
        // Showing the share panel is animated. Idling lets the animation finish, and clearing the
        // events drops anything it reported, so only the clicks are compared.
        saveView.showShareViewAnimated(null);
        idle();
        events.clear();

        // The first child is the button bar, and its buttons are clicked in layout order.
        ViewGroup bar = (ViewGroup) saveView.getChildAt(0);
        for (int i = 0; i < bar.getChildCount(); i++) {
            ((Button) bar.getChildAt(i)).performClick();
        }
        // Back, home and edit each arrive as a forwarded view event followed by the manager's own
        // event. Share produces only the view event and starts a chooser instead.
        assertEquals(List.of(JBSocialViewable.Event.BACK, JBSocialViewManager.Event.BACK,
                JBSocialViewable.Event.HOME, JBSocialViewManager.Event.HOME,
                JBSocialViewable.Event.EDIT, JBSocialViewManager.Event.EDIT,
                JBSocialViewable.Event.SHARE), events);

        // The chooser must wrap an ACTION_SEND whose stream points at the saved file name.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("shared.jpg"));

        // Releasing must remove the save view from the host.
        manager.releaseSocialViewable();
        assertEquals(0, host.getChildCount());
    }

    @Test
    public void saveFinishingAfterBackDoesNotCrashOrReport() {
        Bitmap original = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        manager.setOriginalBitmap(original, new File(folder.getRoot(), "photo.jpg").getPath(), null);
        // Back is pressed before the main thread gets to the finished save.
        manager.releaseSocialViewable();
        idle();

        assertEquals(0, host.getChildCount());
        assertTrue(events.isEmpty());
    }
}
