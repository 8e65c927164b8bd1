/*
 * Drives the whole capture activity under Robolectric, with a camera shadow that turns each shot
 * into a known JPEG. Choices are stored through the store manager or shared preferences before
 * each start. The helpers restart the activity and wait until the camera runs, press the shutter
 * and wait until the preview holds a bitmap, find views by id, text or layout name, and compare
 * colours channel by channel. Each test then checks picture pixels, camera parameters, written
 * files or view visibility. The shadow's colour queue and last parameters are static and outlive
 * each activity.
 */
package com.privodex.lib.gl.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minovo.nicecam.Start;
import com.minovo.nicecam.camera.CaptureActivity;
import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.gl.camera.JBGLCameraApiFeature;
import com.privodex.lib.gl.capture.manager.JBGLCaptureCameraManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureLayoutManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureStoreManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureThemeManager;
import com.privodex.lib.gl.capture.manager.JBGLCaptureViewManager;
import com.privodex.lib.gl.capture.ui.layout.JBGLCaptureLayoutButton;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

/**
 * The capture screen from start to picture: the stored filter applied to the shot, a collage's
 * slots, timed shots, the front camera's mirror, choices read back after a restart, and the JPEG
 * written on save.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = CaptureScreenTest.PictureCamera.class)
public class CaptureScreenTest {

    /**
     * Fully opaque, so the decoded picture differs from it only by JPEG error, which assertColor
     * allows for.
     */
    private static final int PICTURE = 0xFF3366CC;

    /**
     * Each picture taken is a solid colour, from the queue or PICTURE, with a red left edge. The
     * camera offers white balance and flash.
     */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Static, so every camera instance shares it across restarts; tests queue colours before
         * start, and each shot takes the next colour.
         */
        static final Deque<Integer> colors = new ArrayDeque<Integer>();
        static final Paint red = new Paint();

        /**
         * Holds the latest getParameters result, so a test can read the white balance and flash
         * mode after the activity has started again.
         */
        static Camera.Parameters lastParameters;

        static {
            red.setColor(Color.RED);
        }

        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            if (parameters.get("whitebalance-values") == null) {
                parameters.set("whitebalance-values", "auto,daylight,cloudy-daylight,incandescent,fluorescent");
                parameters.set("flash-mode-values", "off,auto,on");
            }
            lastParameters = parameters;
            return parameters;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            // poll removes the colour it returns, so each queued colour serves one shot, and
            // PICTURE is used once the queue is empty.
            picture.eraseColor(colors.isEmpty() ? PICTURE : colors.poll());
            // The band covers the left 12 of the 40 columns, so a mirrored picture has it on the
            // right, and sampling column 1 shows whether the picture was flipped.
            new Canvas(picture).drawRect(0, 0, 12, 30, red);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
            // Only the JPEG callback is called, at once on the calling thread, with quality-100
            // data; shutter and raw are never called.
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    private ActivityController<CaptureActivity> controller;

    @Before
    public void setUp() {
        Start.addCameras();
        // The queue is static, so colours left over from an earlier test would otherwise colour
        // this test's shots.
        PictureCamera.colors.clear();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 600 rounds, each moving the main looper on by 100 ms and sleeping 5 ms so other
        // threads can progress, about 60 s of looper time in all before it fails.
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            Thread.sleep(5);
        }
        fail("timed out");
    }

    private CaptureActivity start() throws Exception {
        // Only one activity exists at a time: the previous one is paused, stopped and destroyed
        // before a new one reads the stored choices.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        final CaptureActivity activity = controller.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ready once the activity reports its camera started and the store manager's
                // useOrientation flag is set.
                return activity.startedCamera && JBGLCaptureStoreManager.getManager().useOrientation;
            }
        });
        return activity;
    }

    private static View byId(CaptureActivity activity, String name) {
        return activity.findViewById(JBResource.getId("id", name));
    }

    /** Shoots once and waits for the picture in the preview. */
    private static Bitmap shoot(final CaptureActivity activity) throws Exception {
        byId(activity, "camera_button_shutter").performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.previewController != null && activity.previewController.cameraBitmap != null;
            }
        });
        // The wait ends when a preview controller exists and holds a bitmap; in collage mode the
        // controller stays null until every slot has been shot.
        return activity.previewController.cameraBitmap.getOriginalBitmap();
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void assertColor(int expected, int actual) {
        // Each channel may differ by up to 6 in either direction to absorb JPEG rounding.
        assertEquals(Color.red(expected), Color.red(actual), 6);
        assertEquals(Color.green(expected), Color.green(actual), 6);
        assertEquals(Color.blue(expected), Color.blue(actual), 6);
    }

    private static View findText(View view, String text) {
        // Depth-first search that returns the first TextView, in child order, whose text equals
        // the given string exactly, or null if there is none.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findLayoutButton(View view, String layoutName) {
        if (view instanceof JBGLCaptureLayoutButton && layoutName.equals(((JBGLCaptureLayoutButton) view).getLayout().name)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findLayoutButton(((ViewGroup) view).getChildAt(i), layoutName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void storeFilter(String name, String... keyOpacities) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("filter_name", name);
        // Arguments after the name come in pairs, key then opacity; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyOpacities.length; i += 2) {
            map.put(keyOpacities[i], keyOpacities[i + 1]);
        }
        // A fresh manager writes the map under the FILTER key, so the next start reads it from
        // storage.
        JBGLCaptureStoreManager.newManager(app()).setMap(JBGLCaptureStoreManager.Key.FILTER.toString(), map);
    }

    @Test
    public void storedFilterAndOpacitiesShapeTheCapture() throws Exception {
        // Full opacity for HueSaturation and Contrast must make the Mono shot grey, with red,
        // green and blue at the centre within 2 of each other.
        storeFilter("Mono", "HueSaturation", "1.0", "Contrast", "1.0");
        CaptureActivity activity = start();
        assertEquals("Mono", JBGLCaptureThemeManager.getManager().getCurrentFilterName());
        int grey = centre(shoot(activity));
        assertEquals(Color.red(grey), Color.blue(grey), 2);
        assertEquals(Color.red(grey), Color.green(grey), 2);

        // At opacity 0.0 for both, the same filter must leave the shot unchanged after a restart.
        storeFilter("Mono", "HueSaturation", "0.0", "Contrast", "0.0");
        assertColor(PICTURE, centre(shoot(start())));
    }

    @Test
    public void collageFillsItsSlotsInShotOrder() throws Exception {
        JBGLCaptureStoreManager store = JBGLCaptureStoreManager.newManager(app());
        store.setString(JBGLCaptureStoreManager.Key.LAYOUT_COLLECTION, "Basic");
        store.setString(JBGLCaptureStoreManager.Key.LAYOUT, "Basic Two");
        PictureCamera.colors.add(Color.RED);
        PictureCamera.colors.add(Color.BLUE);
        final CaptureActivity activity = start();

        // This press fills only the first of the two slots, so no preview exists yet; the press
        // inside shoot completes the collage.
        byId(activity, "camera_button_shutter").performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JBGLCaptureCameraManager.getManager().getShotCount() == 1;
            }
        });
        assertNull(activity.previewController);

        Bitmap frame = shoot(activity);
        // The frame must be 3 wide to 4 high, with the first queued colour in the upper half and
        // the second in the lower half.
        assertEquals(0.75f, frame.getWidth() / (float) frame.getHeight(), 0.02f);
        assertColor(Color.RED, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 4));
        assertColor(Color.BLUE, frame.getPixel(frame.getWidth() / 2, frame.getHeight() * 3 / 4));
    }

    @Test
    public void timerAndIntervalShootEverySlotFromOnePressUntilStopped() throws Exception {
        JBGLCaptureStoreManager store = JBGLCaptureStoreManager.newManager(app());
        store.setString(JBGLCaptureStoreManager.Key.LAYOUT_COLLECTION, "Basic");
        store.setString(JBGLCaptureStoreManager.Key.LAYOUT, "Basic Two");
        // An interval of 1 second, written straight to the default shared preferences under the
        // INTERVAL key.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putFloat(JBGLCaptureStoreManager.Key.INTERVAL.toString(), 1f).commit();
        PictureCamera.colors.add(Color.GREEN);
        PictureCamera.colors.add(Color.BLUE);
        final CaptureActivity activity = start();
        byId(activity, "camera_button_timer").performClick();

        byId(activity, "camera_button_shutter").performClick();
        assertTrue(JBGLCaptureCameraManager.getManager().isIntervalShooting());
        // This second press stops the run: after twice the timer length of looper time, no shot
        // has been taken and both queued colours are still unused.
        byId(activity, "camera_button_shutter").performClick();
        ShadowLooper.idleMainLooper(2 * (long) JBGLCaptureCameraManager.TIMER_DURATION, TimeUnit.SECONDS);
        assertEquals(0, JBGLCaptureCameraManager.getManager().getShotCount());
        assertEquals(2, PictureCamera.colors.size());

        // A single new press must then fill both slots by itself, GREEN above BLUE.
        Bitmap frame = shoot(activity);
        assertColor(Color.GREEN, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 4));
        assertColor(Color.BLUE, frame.getPixel(frame.getWidth() / 2, frame.getHeight() * 3 / 4));
    }

    @Test
    public void frontCameraPicturesAreMirroredOnlyWithFrontReverse() throws Exception {
        JBGLCaptureStoreManager.newManager(app()).setBoolean(JBGLCaptureStoreManager.Key.FRONT_REVERSE, false);
        // Without FRONT_REVERSE the red band stays at the left; with it the picture is mirrored,
        // so column 1 shows PICTURE.
        assertColor(Color.RED, leftEdgeOfFrontShot());

        JBGLCaptureStoreManager.newManager(app()).setBoolean(JBGLCaptureStoreManager.Key.FRONT_REVERSE, true);
        assertColor(PICTURE, leftEdgeOfFrontShot());
    }

    private int leftEdgeOfFrontShot() throws Exception {
        final CaptureActivity activity = start();
        // Switches cameras, then waits until the camera is front-facing and running again before
        // shooting.
        byId(activity, "camera_button_position").performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JBGLCamera.getCamera().isFrontFacing() && activity.startedCamera;
            }
        });
        Bitmap picture = shoot(activity);
        // Column 1 lies inside the red band unless the picture was flipped.
        return picture.getPixel(1, picture.getHeight() / 2);
    }

    @Test
    public void choicesMadeOnScreenAreReadBackAfterRestart() throws Exception {
        CaptureActivity activity = start();
        // The theme label is a TextView, so its parent is the view that takes the click.
        JBGLCaptureViewManager views = JBGLCaptureViewManager.getManager();
        ((View) findText(views.getThemeLayout(), "Bright").getParent()).performClick();
        findLayoutButton(views.getCollageLayout(), "Square Two").performClick();
        byId(activity, "camera_button_blur").performClick();
        // Daylight is picked by its mode's index, and flash by the third button, which the restart
        // check expects to read back as "on".
        views.getWbLayout().whiteBalanceViewList.get(JBGLCameraApiFeature.WhiteBalanceMode.DAY_LIGHT.asInt()).performClick();
        views.getFlashView().buttonsView.getChildAt(2).performClick();

        // This start destroys the activity above, so everything checked below comes from storage.
        start();
        assertEquals("Bright", JBGLCaptureThemeManager.getManager().getCurrentFilterName());
        assertEquals("Square Two", JBGLCaptureLayoutManager.getManager().getSelectedLayout().name);
        assertEquals("Square", JBGLCaptureViewManager.getManager().getCollageLayout().getSelectedCollection().name);
        assertTrue(JBGLCaptureViewManager.getManager().getBlurCircleView().isUseBlur());
        assertEquals("daylight", PictureCamera.lastParameters.getWhiteBalance());
        assertTrue("the panel shows it too", JBGLCaptureViewManager.getManager().getWbLayout()
                .whiteBalanceViewList.get(JBGLCameraApiFeature.WhiteBalanceMode.DAY_LIGHT.asInt()).isSelected());
        assertEquals("on", PictureCamera.lastParameters.getFlashMode());
    }

    @Test
    public void picturesAreWrittenAsJpegAutomaticallyAndOnSave() throws Exception {
        // The store directory must start empty, or the file count would not reach exactly 1 and
        // then 2.
        final File store = new File(JBFeature.getStorePath());
        JBGLCaptureStoreManager.newManager(app()).setBoolean(JBGLCaptureStoreManager.Key.SAVE_AUTO, true);
        CaptureActivity activity = start();
        final Bitmap original = shoot(activity);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store.list() != null && store.list().length == 1;
            }
        });

        // Files are named by the second they are written in.
        Thread.sleep(1100);
        // The pause puts the save in a later second, so it adds a second file rather than reusing
        // the automatic file's name.
        byId(activity, "camera_preview_save").performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store.list().length == 2;
            }
        });
        for (File file : store.listFiles()) {
            assertTrue(file.getName().endsWith(".jpg"));
            Bitmap saved = BitmapFactory.decodeFile(file.getPath());
            // Every file must decode as a JPEG of the shot's width, with the centre colour kept
            // within the tolerance.
            assertEquals(original.getWidth(), saved.getWidth());
            assertColor(centre(original), centre(saved));
        }
    }

    @Test
    public void aStoredLayoutThatNoLongerExistsLeavesTheCameraShooting() throws Exception {
        JBGLCaptureStoreManager store = JBGLCaptureStoreManager.newManager(app());
        store.setString(JBGLCaptureStoreManager.Key.LAYOUT_COLLECTION, "Basic");
        // The Basic collection has no layout by this name; startup must still reach a working
        // camera that takes a plain picture.
        store.setString(JBGLCaptureStoreManager.Key.LAYOUT, "Basic Gone");
        assertColor(PICTURE, centre(shoot(start())));
    }

    @Test
    public void aGalleryPickWithoutAFilePathLeavesTheCameraOpen() throws Exception {
        CaptureActivity activity = start();
        // Clears activities launched during startup, so the check below sees only what handling
        // the result starts.
        shadowOf(activity).clearNextStartedActivities();
        // No provider answers for this picture, so its file path cannot be read; 1000 is the
        // picker's request code.
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
        activity.onActivityResult(1000, Activity.RESULT_OK, picked);
        ShadowLooper.idleMainLooper();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertColor(PICTURE, centre(shoot(activity)));
    }

    @Test
    public void quickTapsOnAMagazineGroupLeaveItsLayoutsShown() throws Exception {
        start();
        View collage = JBGLCaptureViewManager.getManager().getCollageLayout();
        findText(collage, "Magazine").performClick();
        // The Magazine Cover button's parent holds the layouts; child 1 of that container's parent
        // is the group clicked below.
        View layouts = (View) findLayoutButton(collage, "Magazine Cover").getParent();
        View group = ((ViewGroup) layouts.getParent()).getChildAt(1);

        // Open, close and open again before the first animation has finished.
        group.performClick();
        group.performClick();
        group.performClick();
        // One second of looper time lets every animation end; the final state must follow the
        // third click, with the layouts shown at a non-zero width.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(View.VISIBLE, layouts.getVisibility());
        assertTrue(layouts.getLayoutParams().width > 0);
    }
}
