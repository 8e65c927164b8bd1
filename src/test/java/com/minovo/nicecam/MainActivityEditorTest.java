/*
 * Drives the photo editor end to end under Robolectric. Each test writes a JPEG to a temporary
 * folder, hands it to MainActivity in an ACTION_SEND intent and waits for ImageService to finish
 * loading. It then works the RootController's tools and checks the files that ActionService keeps
 * for each history entry. Editing runs on worker threads, so every step is followed by waitFor or
 * a fixed idle of the main looper. apply is the shared path for a tool: open it, let it settle,
 * set its values, wait for its preview pool, apply, and wait until the root's pool is done and its
 * action cleared.
 */
package com.minovo.nicecam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.privodex.lib.engine.JBImage.JBImageTextureTransform.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.minovo.nicecam.Helpers.DialogFragment.RatingDialogFragment;
import com.minovo.nicecam.Helpers.PreferenceApp;
import com.minovo.nicecam.action.ActionAdjustCropController;
import com.minovo.nicecam.action.ActionAdjustRotateController;
import com.minovo.nicecam.action.ActionFilterController;
import com.minovo.nicecam.action.ActionTextureController;
import com.minovo.nicecam.inapp.InAppView;
import com.minovo.nicecam.root.RookieType;
import com.minovo.nicecam.root.RootController;
import com.minovo.nicecam.service.ActionService;
import com.minovo.nicecam.service.ImageService;
import com.minovo.nicecam.service.util.ActionInfo;
import com.minovo.nicecam.ui.RKFilterCategoryLayout;
import com.minovo.nicecam.util.old.Common;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.gallery.JBGalleryActivity;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.ui.JBSeekBar;
import com.privodex.lib.ui.carousel.JBCarouselView;


import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The editor as its host starts it: a JPEG handed over with ACTION_SEND, then the tools.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityEditorTest {

    /**
     * A new directory for each test, removed afterwards. newFile throws if a name is already
     * taken, so a test can open only one photo named photo.jpg.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity open() throws Exception {
        // 320 by 240 flat grey, the size later asserts count on: 240 by 320 after a right turn,
        // 320 wide when saved.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(90, 100, 110));
        return open(bitmap);
    }

    private MainActivity open(Bitmap bitmap) throws Exception {
        File file = folder.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95, so colours come back close to the ones drawn but not exactly;
            // pixel checks leave margins for that.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return open(file);
    }

    private MainActivity open(File file) throws Exception {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.setType("image/jpeg");
        intent.putExtra("Camera", 1);
        // setup runs the activity through create, start and resume, but the photo keeps loading
        // off the main thread, hence the wait on the static flag.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ImageService.isPictureLoadComplete;
            }
        });
        return activity;
    }

    /** Runs the main looper until the condition holds; the editor works on its own threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Thirty seconds of real time at most. Each round moves the main looper 50 ms of fake time
        // ahead and sleeps 20 ms so worker threads get to run.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Two more seconds of fake time let animations and callbacks posted by the finished work
        // complete before the test reads anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static int centerGreen(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // Green at the centre. On a grey photo it tracks brightness, starting near 100 for the
        // default photo.
        return Color.green(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    @Test
    public void openedPhotoIsHistoryEntryZeroAndShown() throws Exception {
        MainActivity activity = open();

        // Entry 0 is the opened photo itself, stored as three files: original, preview and small
        // preview.
        ActionInfo entry = ActionService.sharedInstance().getActionAt(0);
        assertEquals(1, ActionService.sharedInstance().actionList.size());
        assertEquals(320, entry.getOriginalWidth());
        assertTrue(new File(entry.getOriginalPath()).exists());
        assertTrue(new File(entry.getPreviewPath()).exists());
        assertTrue(new File(entry.getSmallPreviewPath()).exists());
        // The preview must already be on screen once loading has finished.
        assertNotNull(activity.rootController.mainPreviewImage.getDrawable());
    }

    @Test
    public void appliedExposureChangesPixelsAndLandsInHistory() throws Exception {
        final RootController root = open().rootController;

        apply(root, RookieType.ActionType.ACTION_ADJUST_EXPOSURE, new Runnable() {
            public void run() {
                root.action.setProgressValue(0, 0.5f);
                // Slider 0 is moved to 0.5, then the preview work is queued before apply.
                root.action.runProcessQueue(true);
            }
        });

        assertEquals(2, ActionService.sharedInstance().actionList.size());
        // One entry is added, and the applied original must be brighter at its centre by more than
        // 20 levels of green than entry 0.
        assertTrue(centerGreen(ActionService.sharedInstance().getOriginalPath(1))
                > centerGreen(ActionService.sharedInstance().getOriginalPath(0)) + 20);
    }

    @Test
    public void appliedToolsLeaveNoPreviewThreadsRunning() throws Exception {
        final RootController root = open().rootController;
        final Runnable brighter = () -> {
            root.action.setProgressValue(0, 0.5f);
            root.action.runProcessQueue(true);
        };
        // The first apply also starts the editor's own full-size worker, which stays.
        apply(root, RookieType.ActionType.ACTION_ADJUST_EXPOSURE, brighter);
        // Threads alive after the first apply, so the lasting full-size worker counts as old and
        // only threads started by the next two tools are watched.
        final Set<Thread> before = Thread.getAllStackTraces().keySet();
        apply(root, RookieType.ActionType.ACTION_ADJUST_EXPOSURE, brighter);
        apply(root, RookieType.ActionType.ACTION_ADJUST_EXPOSURE, brighter);
        // Each tool starts a preview pool with a thread per core; closing the tool ends them.
        waitFor(() -> {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // pool- is the prefix of threads made by the default thread factory of
                // java.util.concurrent.Executors; any new one still alive keeps the wait going.
                if (!before.contains(thread) && thread.getName().startsWith("pool-")) return false;
            }
            return true;
        });
    }

    /** Opens the tool, lets its entrance finish, applies it and waits for the full-size work. */
    private static void apply(final RootController root, RookieType.ActionType type, Runnable setValues) throws Exception {
        root.onChangeActionTo(type);
        // Two seconds of fake time are the allowance for the entrance; values are only set
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        setValues.run();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Apply comes only after the preview pool is idle, so it does not start while
                // preview work is still queued.
                return root.action.isPreviewThreadPoolFinish();
            }
        });
        root.action.onClickApply();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A finished root pool together with a null action is taken as the end of the
                // apply. The history reads that follow depend on both.
                return root.isThreadPoolFinish(false) && root.action == null;
            }
        });
    }

    @Test
    public void rotateAndCropChangeTheSize() throws Exception {
        final RootController root = open().rootController;

        apply(root, RookieType.ActionType.ACTION_ADJUST_ROTATE, new Runnable() {
            public void run() {
                // Button 1 turns right by 90 degrees.
                ((ActionAdjustRotateController) root.action).straightenLayout.itemListClickAction(1);
            }
        });
        // Turned right by 90 degrees, 320 by 240 becomes 240 wide and 320 high.
        Bitmap rotated = BitmapFactory.decodeFile(ActionService.sharedInstance().getOriginalPath(1));
        assertEquals(240, rotated.getWidth());
        assertEquals(320, rotated.getHeight());

        apply(root, RookieType.ActionType.ACTION_ADJUST_CROP, new Runnable() {
            public void run() {
                // Ratio 1 is 1:1.
                ((ActionAdjustCropController) root.action).cropImageView.setSelectedCropRatio(1);
            }
        });
        // Entry 2 is the crop of the rotated entry 1, so it must be square and narrower than 240.
        Bitmap cropped = BitmapFactory.decodeFile(ActionService.sharedInstance().getOriginalPath(2));
        assertEquals(cropped.getWidth(), cropped.getHeight());
        assertTrue(cropped.getWidth() < 240);
    }

    @Test
    public void sixteenByNineCropStaysInsideThePhotoAndKeepsItsShape() throws Exception {
        final RootController root = open().rootController;
        apply(root, RookieType.ActionType.ACTION_ADJUST_CROP, () -> {
            // Ratio 8 is 16:9.
            ActionAdjustCropController crop = (ActionAdjustCropController) root.action;
            crop.cropImageView.setSelectedCropRatio(8);
            // The crop rect, in original pixels, is checked before apply, while the tool is still
            // open.
            Rect r = crop.cropImageView.getOriginalCropRect();
            assertTrue(r.toShortString(), new Rect(0, 0, 320, 240).contains(r));
        });
        Bitmap cropped = BitmapFactory.decodeFile(ActionService.sharedInstance().getOriginalPath(1));
        assertTrue(cropped.getWidth() <= 320);
        // 16 over 9 is about 1.778; 320 by 180 would give exactly that, and the tolerance of 0.05
        // absorbs rounding of the pixel sizes.
        assertEquals(16f / 9f, (float) cropped.getWidth() / cropped.getHeight(), 0.05f);
    }

    @Test
    public void highlightAppliedAfterASliderResetKeepsTheFullPreviewSize() throws Exception {
        final RootController root = open().rootController;
        // Preview width before any edit, the reference for both checks at the end.
        int previewWidth = ImageService.sharedInstance().getPreviewBitmapInfo().getWidth();
        apply(root, RookieType.ActionType.ACTION_ADJUST_HIGHLIGHT, () -> {
            root.action.setProgressValue(0, 0.5f);
            root.action.runProcessQueue(true);
            // A double tap on slider 1: the first tap moves it a little, the second resets it.
            JBSeekBar shadowSlider = ReflectionHelpers.<List<JBSeekBar>>getField(root.action, "seekBarList").get(1);
            root.action.onProgressChanged(shadowSlider, 0.2f, 60, false);
            root.action.onStopTrackingTouch(shadowSlider, true);
            root.action.onSeekBarReset(shadowSlider);
        });
        assertEquals(2, ActionService.sharedInstance().actionList.size());
        assertEquals(previewWidth, ImageService.sharedInstance().getPreviewBitmapInfo().getWidth());
        // Both the live preview and the preview file of entry 1 must keep that width after the
        // slider reset.
        assertEquals(previewWidth, BitmapFactory.decodeFile(ActionService.sharedInstance().getPreviewPath(1)).getWidth());
    }

    @Test
    public void saveWritesTimeStampedJpegWithExifToTheStorePathThenAsksForRating() throws Exception {
        // A new PreferenceApp binds the store of this test's application (no opens counted yet,
        // so no reward ask on opening).
        PreferenceApp prefs = new PreferenceApp();
        final MainActivity activity = open();
        final RootController root = activity.rootController;
        // The rating is due once the app has been opened more than three times.
        for (int i = 0; i < 4; i++) {
            // Four opens from zero make the count 4, the count at which AdRulesTest finds the
            // rating due.
            prefs.saveOpenApp();
        }

        root.onChangeMenuTo(RookieType.ActionType.ACTION_SAVE);
        // JBFeature.getStorePath names the directory the save writes to; it must hold exactly one
        // file afterwards.
        final File store = new File(JBFeature.getStorePath());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                File[] files = store.listFiles();
                // A single non-empty file, so the check does not pass while the file exists but
                // has no bytes yet.
                return files != null && files.length == 1 && files[0].length() > 0;
            }
        });

        File saved = store.listFiles()[0];
        assertTrue(saved.getName(), saved.getName().matches("\\d{8}_\\d{6}\\.jpg"));
        // Saved at the full 320 width rather than the preview size, and with a date-time tag
        // written into its EXIF.
        assertEquals(320, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        assertNotNull(new ExifInterface(saved.getPath()).getAttribute(ExifInterface.TAG_DATETIME));
        // The rating ask follows SAVE_COMPLETED, once the share panel has shown its progress.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !activity.getSupportFragmentManager().getFragments().isEmpty();
            }
        });
        // The first fragment added after the save must be the rating dialog.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof RatingDialogFragment);
    }

    @Test
    public void rootScreenShowsTheLoadRowAndAnAlbumPickOpensTheEditor() {
        // As the camera leaves it when a capture is cancelled.
        RookieApplication.getInstance().isSetLayoutMain = false;
        // With the flag cleared, the root screen is expected to show its load row, checked below.
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();

        View album = activity.rootController.findViewWithTag(RookieType.ActionType.ACTION_LOAD_PICTURE);
        assertTrue(album.isShown());

        activity.rootController.onChangeActionTo(RookieType.ActionType.ACTION_LOAD_PICTURE);
        // The album action must start the gallery activity for a result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(JBGalleryActivity.class.getName(), pick.getComponent().getClassName());

        Uri photo = Uri.fromFile(new File("/sdcard/DCIM/photo.jpg"));
        // The file at this path is not created. The test only checks that the Uri is handed to
        // MainActivity as EXTRA_STREAM and that the root screen finishes.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo, editor.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(activity.isFinishing());
    }

    /** A bluish-grey photo, darker on the left half, so tone, colour and edge tools all have work. */
    private MainActivity openTwoTone() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(130, 140, 160));
        // Columns 0 to 159 are dark and 160 to 319 light. That puts the edge at x 160, while x 80
        // and x 240 sample the middle of each half.
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 240; y++) {
                bitmap.setPixel(x, y, Color.rgb(50, 60, 80));
            }
        }
        return open(bitmap);
    }

    /** Red, green, blue at x on the middle row of a bitmap. */
    private static int[] rgb(Bitmap bitmap, int x) {
        int c = bitmap.getPixel(x, bitmap.getHeight() / 2);
        return new int[] {Color.red(c), Color.green(c), Color.blue(c)};
    }

    private static int[] rgb(String path, int x) {
        return rgb(BitmapFactory.decodeFile(path), x);
    }

    /** What must grow from one history entry to the next for a tool to count as working. */
    private interface Gain {
        int of(String path);
    }

    @Test
    public void eachAdjustToolChangesThePhotoTheWayItShouldAndAddsOneHistoryEntry() throws Exception {
        final RootController root = openTwoTone().rootController;
        // Type, slider, value, and the measure that value must raise (dark half at x 80, light at 240).
        Gain spread = p -> rgb(p, 80)[2] - rgb(p, 80)[0];
        // Starting values by the drawn colours: warmth at x 240 is red 130 minus blue 160 = -30,
        // fade reads red 50 at x 80, and the highlight tool reads green 60 there. Sharpen compares
        // green at x 163 and 157 across the edge, 140 against 60. Auto compares green of the two
        // halves, 140 minus 60 = 80.
        Object[][] jobs = {
                {RookieType.ActionType.ACTION_ADJUST_COLOR, 1, 0.5f, spread},   // saturation
                {RookieType.ActionType.ACTION_ADJUST_VIBRANCE, 0, 0.5f, spread},
                {RookieType.ActionType.ACTION_ADJUST_WHITE_BALANCE, 0, 0.5f,    // warmer
                        (Gain) p -> rgb(p, 240)[0] - rgb(p, 240)[2]},
                {RookieType.ActionType.ACTION_ADJUST_FADE, 0, 0.5f,             // lifts the blacks
                        (Gain) p -> rgb(p, 80)[0]},
                {RookieType.ActionType.ACTION_ADJUST_HIGHLIGHT, 1, 0.5f,        // opens the shadows
                        (Gain) p -> rgb(p, 80)[1]},
                {RookieType.ActionType.ACTION_ADJUST_SHARPEN, 0, 1f,            // edge contrast
                        (Gain) p -> rgb(p, 163)[1] - rgb(p, 157)[1]},
                {RookieType.ActionType.ACTION_ADJUST_AUTO, 0, 1f,               // stretches the levels
                        (Gain) p -> rgb(p, 240)[1] - rgb(p, 80)[1]},
        };
        // Each tool works on the result of the one before, so entry i + 1 is compared with entry i
        // and must gain more than 3.
        for (int i = 0; i < jobs.length; i++) {
            final Object[] job = jobs[i];
            apply(root, (RookieType.ActionType) job[0], () -> {
                root.action.setProgressValue((Integer) job[1], (Float) job[2]);
                root.action.runProcessQueue(true);
            });
            ActionService history = ActionService.sharedInstance();
            // Entry 0 is the photo, so after job i there are i + 2 entries.
            assertEquals(job[0].toString(), i + 2, history.actionList.size());
            Gain gain = (Gain) job[3];
            assertTrue(job[0].toString(), gain.of(history.getOriginalPath(i + 1)) > gain.of(history.getOriginalPath(i)) + 3);
        }
    }

    private static int shownGreen(RootController root) {
        // One second of fake time passes first, so the drawable read is the one last posted; the
        // displayed drawable must be a BitmapDrawable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return rgb(((BitmapDrawable) root.mainPreviewImage.getDrawable()).getBitmap(), 10)[1];
    }

    @Test
    public void compareShowsTheOriginalWhilePressed() throws Exception {
        final RootController root = open().rootController;
        apply(root, RookieType.ActionType.ACTION_ADJUST_FADE, () -> {
            // A fade of -0.8 on slider 0 must shift the flat grey by more than 10 levels of green,
            // as checked below.
            root.action.setProgressValue(0, -0.8f);
            root.action.runProcessQueue(true);
        });
        int original = centerGreen(ActionService.sharedInstance().getPreviewPath(0));
        int edited = shownGreen(root);
        assertTrue(Math.abs(edited - original) > 10);

        // While pressed, the screen must show the colour of entry 0's preview within 3 levels; on
        // release, the edited colour comes back.
        root.onCompareIn();
        assertEquals(original, shownGreen(root), 3);
        root.onCompareOut();
        assertEquals(edited, shownGreen(root), 3);
    }

    @Test
    @Config(shadows = Start.HarnessAnimationClock.class) // the carousel's scroll re-posts itself until its time is up
    public void historyCarouselReturnsToAnEarlierState() throws Exception {
        final MainActivity activity = open();
        final RootController root = activity.rootController;
        apply(root, RookieType.ActionType.ACTION_ADJUST_EXPOSURE, () -> {
            root.action.setProgressValue(0, 0.5f);
            root.action.runProcessQueue(true);
        });
        int original = centerGreen(ActionService.sharedInstance().getPreviewPath(0));

        root.onChangeMenuTo(RookieType.ActionType.ACTION_TASK_HISTORY);
        // More than three children means the fixed views are in and at least one card has been
        // added.
        waitFor(() -> root.timeMachine != null && root.timeMachine.getChildCount() > 3);
        // After the glass, background and close views come the cards, entry 0 first. The stack
        // opens with the latest entry in front: a tap on the strip of entry 0 above it brings
        // entry 0 forward, and a tap on it then picks it.
        JBCarouselView earlier = (JBCarouselView) root.timeMachine.getChildAt(3);
        JBCarouselView latest = (JBCarouselView) root.timeMachine.getChildAt(4);
        Rect strip = earlier.getDisplayedDrawableBounds();
        // Halfway between the tops of the two cards lies a point of entry 0's strip that the
        // latest card does not cover.
        Start.touch(root.timeMachine, strip.centerX(), (strip.top + latest.getDisplayedDrawableBounds().top) / 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Bounds are read again after two seconds of fake time have let entry 0 come forward.
        Rect front = earlier.getDisplayedDrawableBounds();
        Start.touch(root.timeMachine, front.centerX(), front.centerY());
        waitFor(() -> root.timeMachine == null);

        assertEquals(0, ActionService.sharedInstance().getSelectedActionInfoIndex());
        // Entry 0 is selected again, and the screen shows its colour within 3 levels.
        assertEquals(original, shownGreen(root), 3);
    }

    @Test
    public void doubleExposureBlendsASecondPhotoPickedFromTheMediaStore() throws Exception {
        final MainActivity activity = open();
        final RootController root = activity.rootController;
        Bitmap red = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        // A 200 by 150 red photo, smaller than the first, as the second layer.
        red.eraseColor(Color.rgb(220, 30, 30));
        File second = folder.newFile("second.jpg");
        try (FileOutputStream out = new FileOutputStream(second)) {
            red.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The path is set before the provider is created under the MediaStore authority, which
        // makes Robolectric route queries for the picked content Uri with id 1 to it.
        Start.HarnessMediaStore.path = second.getPath();
        Robolectric.buildContentProvider(Start.HarnessMediaStore.class).create(MediaStore.AUTHORITY);

        apply(root, RookieType.ActionType.ACTION_ADJUST_BLEND, () -> {
            // Opening the blend tool starts an ACTION_PICK for a result. It is answered here
            // inside apply so the second photo is loaded before apply goes on.
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        });

        // Screen, the first blend mode, lifts the red of the grey photo towards the second one's.
        assertEquals(2, ActionService.sharedInstance().actionList.size());
        // At x 160 on the middle row, red must rise by more than 60 from the grey's 90.
        assertTrue(rgb(ActionService.sharedInstance().getOriginalPath(1), 160)[0]
                > rgb(ActionService.sharedInstance().getOriginalPath(0), 160)[0] + 60);
    }

    /** The texts of every TextView under a view. */
    private static String texts(View view) {
        // A TextView gives its text and a bar, a ViewGroup the texts of its children in order, and
        // any other view nothing.
        if (view instanceof android.widget.TextView) return ((android.widget.TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    @Test
    public void dragDownOnThePhotoShowsItsExif() throws Exception {
        File file = folder.newFile("exif.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // 0.008 s is 1/125 s, the form the panel is expected to show below.
        exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, "0.008");
        exif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, "100");
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2024:05:01 10:20:30");
        exif.saveAttributes();
        final RootController root = open(file).rootController;

        // A 200 pixel downward drag from the middle of the preview must open the EXIF panel.
        drag(root.mainPreviewImage, 200);
        assertTrue(root.exifLayout.isShown());
        String shown = texts(root.exifLayout);
        assertTrue(shown, shown.contains("320 x 240") && shown.contains("1/125s") && shown.contains("ISO 100") && shown.contains("2024"));
    }

    /** A finger moved down from the middle of a view. */
    private static void drag(View on, int dy) {
        int[] at = new int[2];
        on.getLocationInWindow(at);
        // Window coordinates of the view's centre, so the points match the root view the drag is
        // sent to.
        int x = at[0] + on.getWidth() / 2, y = at[1] + on.getHeight() / 2;
        Start.drag(on.getRootView(), x, y, x, y + dy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void loadRowSettingsOpensTheSettingsPanel() throws Exception {
        RootController root = open().rootController;
        // The load row must be open before its settings button can be found by tag and tapped.
        root.onChangeMenuTo(RookieType.ActionType.ACTION_LOAD);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        tap(root.findViewWithTag(RookieType.ActionType.ACTION_LOAD_SETTING));
        assertTrue(root.settingLayout.isShown());
    }

    @Test
    public void lockedTextureBannerOpensTheStoreAndABuyEndsUnpaid() throws Exception {
        final RootController root = open().rootController;
        root.onChangeActionTo(RookieType.ActionType.ACTION_FX_TEXTURE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ActionTextureController texture = (ActionTextureController) root.action;

        // Texture 2 belongs to the unpaid filter pack: its banner offers the store.
        texture.textureThumbnailList.performItemClick(null, 2, 2);
        waitFor(() -> texture.inAppBanner.isShown());
        texture.inAppBanner.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The store panel is a shared static view, reached here without a reference from the
        // banner.
        InAppView store = (InAppView) JBCAbstractInAppView.getSharedInAppView();
        assertTrue(store.isShown());

        store.onPurchaseButtonClick(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The buy is triggered with a null argument; afterwards neither the premium pack nor the
        // filter item may be owned.
        assertFalse(JBCInAppService.getOwnedPremiumPack());
        assertFalse(JBCInAppService.getOwnedInApp("rookie.iap001.filter"));
        // Closed as the user would, so its countdown timer stops with this test.
        store.release(null);
    }

    @Test
    public void flipMirrorsAndStraightenTiltsThePhoto() throws Exception {
        final RootController root = openTwoTone().rootController;
        apply(root, RookieType.ActionType.ACTION_ADJUST_ROTATE, () -> {
            // Button 2 flips horizontally; the slider straightens.
            ((ActionAdjustRotateController) root.action).straightenLayout.itemListClickAction(2);
            // Unlike the other tools, no preview run is queued before apply, and the result must
            // still hold both the flip and the tilt.
            root.action.setProgressValue(0, 0.2f);
        });
        Bitmap result = BitmapFactory.decodeFile(ActionService.sharedInstance().getOriginalPath(1));
        // The dark half is now on the right, and the edge between the halves leans.
        assertTrue(rgb(result, 40)[1] > rgb(result, 280)[1] + 40);
        // At x 160, the old edge, the bottom must be lighter than the top, so the edge is no
        // longer upright.
        assertTrue(Color.green(result.getPixel(160, 220)) > Color.green(result.getPixel(160, 20)) + 40);
    }

    @Test
    public void straightenSavesThePhotoZoomedInLikeItsPreview() throws Exception {
        // A grey photo with a red 80 px square in the middle.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        for (int x = 120; x < 200; x++) {
            for (int y = 80; y < 160; y++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        final RootController root = open(bitmap).rootController;
        apply(root, RookieType.ActionType.ACTION_ADJUST_ROTATE, () -> {
            root.action.setProgressValue(0, 0.2f);
            root.action.runProcessQueue(true);
        });
        // Turned by 20 degrees and zoomed in about 1.4 times, the square reaches 50 px from the middle.
        Bitmap result = BitmapFactory.decodeFile(ActionService.sharedInstance().getOriginalPath(1));
        // The square spans x 120 to 199, 40 pixels either side of the centre 160. x 110 and 210,
        // 50 pixels out, are grey in the original and turn red only if zoomed, as 40 times 1.4 is
        // 56.
        assertTrue(rgb(result, 110)[0] > 200 && rgb(result, 210)[0] > 200);
    }

    /** The filter tool on Heavy Rain, whose filters screen rain.png, a streak from the top left to the bottom right. */
    private static ActionFilterController heavyRain(RootController root) {
        root.onChangeActionTo(RookieType.ActionType.ACTION_FX_FILTER);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ActionFilterController filter = (ActionFilterController) root.action;
        // Theme index 3 is the one whose title is checked as HEAVY RAIN below.
        filter.onCategoryClickListener(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return filter;
    }

    /**
     * At mdpi one dp is one pixel, so the screen is 1280 pixels high, the height the themes must
     * fill.
     */
    @Test
    @Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void filterThemesFillTheHeightOfATablet() throws Exception {
        // Set once, from the screen the app first starts on.
        boolean tablet = Common.isTablet;
        // isTablet is static, so the test forces it and restores the old value in finally for the
        // tests that follow.
        Common.isTablet = true;
        try {
            RootController root = open().rootController;
            root.onChangeActionTo(RookieType.ActionType.ACTION_FX_FILTER);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            RKFilterCategoryLayout themes = ((ActionFilterController) root.action).scrollCategoryLayout.categoryLayout;
            assertEquals(1280, themes.getHeight());
        } finally {
            Common.isTablet = tablet;
        }
    }

    /** A finger put on the middle of a view. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre in window coordinates is sent to the root view, then two seconds of fake time
        // pass for the tap's effects.
        Start.touch(view.getRootView(), at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void mixShowsItsShuffleAtOnceAndTheAppliedPhotoKeepsIt() throws Exception {
        final RootController root = open().rootController;
        final ActionFilterController filter = heavyRain(root);
        // Reset and reshuffle until Mix draws a transform that moves the streak; each round starts
        // again from filter 0.
        do {
            // The filter starts unshuffled, and Mix picks a transform at random; None, Left,
            // FlipRight and FlipDown keep the streak where it was.
            filter.clickedFilter(0);
            // The preview of filter 0 must be done before Mix is tapped, so the shuffle is drawn
            // over a finished preview.
            waitFor(() -> filter.isPreviewThreadPoolFinish());
            tap(filter.shuffle);
        } while (EnumSet.of(JBImageTextureTransformNone, JBImageTextureTransformLeft,
                JBImageTextureTransformFlipRight, JBImageTextureTransformFlipDown).contains(filter.shuffleValue));
        // The on-screen bitmap, taken before apply, is checked as well as the applied file.
        Bitmap shown = ((BitmapDrawable) filter.filterImageView.getDrawable()).getBitmap();
        filter.onClickApply();
        waitFor(() -> root.isThreadPoolFinish(false) && root.action == null);

        // The streak now runs from the top right, on screen at once and in the applied photo.
        for (Bitmap b : new Bitmap[] {shown, BitmapFactory.decodeFile(ActionService.sharedInstance().getOriginalPath(1))}) {
            // x 309 is 10 pixels from the right edge of 320 and x 10 is 10 from the left, both on
            // row 10. The streak must make the top right brighter by more than 40.
            assertTrue(Color.green(b.getPixel(309, 10)) > Color.green(b.getPixel(10, 10)) + 40);
        }
    }

    @Test
    public void filterThemeTitleShowsItsNameAndATapReopensTheThemes() throws Exception {
        ActionFilterController filter = heavyRain(open().rootController);
        TextView name = (TextView) filter.categoryTitleLayout.getChildAt(0);
        assertEquals("HEAVY RAIN", name.getText().toString());
        // At least one line high, so the name is not clipped away.
        assertTrue(name.getHeight() >= name.getLineHeight());
        tap(name);
        assertTrue(filter.scrollCategoryLayout.isReturnToFilterController());
    }
}
