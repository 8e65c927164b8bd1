package com.minovo.nicecam;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the app's host here, and this class does the phone's part and no more.
 * It starts the manifest's launcher activity (or a named one), runs the clock, starts each activity
 * the app starts, hands over the photo named on the command line where the app asks the system for
 * one (a gallery pick, the camera device's picture), plays the user's steps, and writes a PNG of
 * each screen to target/screens/. Not a test: surefire's default includes do not match its name.
 *
 *   mvn -q test-compile exec:exec -Dstart.args="[Activity] [photo.jpg] [step ...]"
 *
 * Activity: a class name relative to com.minovo.nicecam (e.g. Helpers.show_ads_reward) or a full
 * one. Steps, run in order on the screen in front: tap:ID (clicks the view with that id name),
 * type:TEXT (into the focused text field, _ for a space), tap:X,Y (a finger at that point of the
 * PNG), hold:X,Y (a PNG while held there), drag:X1,Y1,X2,Y2, back, wait:SECONDS (runs the clock),
 * shot (a PNG). Permission requests are allowed, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {Start.HarnessCamera.class, Start.HarnessAnimationClock.class})
public class Start {

    public static void main(String[] args) {
        StringBuilder joined = new StringBuilder();
        for (String a : args) joined.append(a).append(' ');
        System.setProperty("start.args", joined.toString().trim());
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The camera device's part: a back and a front camera, and the photo as the picture taken. */
    @Implements(Camera.class)
    public static class HarnessCamera extends ShadowCamera {
        static byte[] picture = new byte[0];

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (shutter != null) shutter.onShutter();
            if (jpeg != null) jpeg.onPictureTaken(picture, null);
        }

        /** The camera's settings, white balance modes among them. */
        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters p = super.getParameters();
            if (p.get("whitebalance-values") == null) p.set("whitebalance-values", "auto,incandescent,fluorescent,daylight,cloudy-daylight");
            return p;
        }
    }

    /**
     * The phone's clock runs on while the app works: each reading of the animation clock takes a
     * millisecond, so an animation that re-posts itself until its time is up ends, as on a phone.
     */
    @Implements(android.view.animation.AnimationUtils.class)
    public static class HarnessAnimationClock {
        @Implementation
        protected static long currentAnimationTimeMillis() {
            org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            return android.os.SystemClock.uptimeMillis();
        }
    }

    /** The phone's media store: the photo as its one picture, in a "Camera" album. */
    public static class HarnessMediaStore extends android.content.ContentProvider {
        static String path;
        static final String[] COLUMNS = {"_id", "_data", "orientation", "bucket_id", "bucket_display_name"};

        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection != null ? projection : COLUMNS);
            Object[] values = {1L, path, 0, "1", "Camera"}, row = new Object[cursor.getColumnCount()];
            for (int k = 0; k < row.length; k++) {
                int at = java.util.Arrays.asList(COLUMNS).indexOf(cursor.getColumnName(k));
                row[k] = at < 0 ? null : values[at];
            }
            if (path != null) cursor.addRow(row);
            return cursor;
        }
        @Override public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return android.os.ParcelFileDescriptor.open(new File(path), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private File photo;
    private int shots;

    @Test
    public void start() throws Exception {
        String[] args = System.getProperty("start.args", "").trim().split("\\s+");
        String name = null;
        int i = 0;
        if (i < args.length && !args[i].isEmpty() && !args[i].contains(":") && !args[i].contains("/")
                && !args[i].equals("back") && !args[i].equals("shot") && !new File(args[i]).isFile()) {
            name = args[i++];
        }
        if (i < args.length && new File(args[i]).isFile()) {
            photo = new File(args[i++]).getAbsoluteFile();
            HarnessCamera.picture = Files.readAllBytes(photo.toPath());
            HarnessMediaStore.path = photo.getPath();
        }
        Robolectric.buildContentProvider(HarnessMediaStore.class).create(MediaStore.AUTHORITY);
        addCameras();
        // The soft keyboard's part: the text tool lays itself out above a keyboard of this height.
        com.minovo.nicecam.deco.KeyboardManager.keyboardHeight = 200;
        Intent first = name == null ? launcherIntent() : new Intent().setClassName(
                org.robolectric.RuntimeEnvironment.getApplication(),
                name.startsWith("com.") ? name : "com.minovo.nicecam." + name);
        if (photo != null && first.getComponent().getClassName().endsWith(".MainActivity")) {
            // The editor is opened as the camera opens it: a shared JPEG.
            first.setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo))
                    .setType("image/jpeg").putExtra("Camera", 1);
        }
        open(first);
        settle(1);
        for (; i < args.length; i++) {
            String step = args[i];
            if (step.isEmpty()) continue;
            if (step.matches("drag:\\d+,\\d+,\\d+,\\d+")) {
                String[] p = step.substring(5).split(",");
                drag(top().get().getWindow().getDecorView(), Float.parseFloat(p[0]), Float.parseFloat(p[1]),
                        Float.parseFloat(p[2]), Float.parseFloat(p[3]));
                System.out.println("drag " + step.substring(5));
            } else if (step.matches("hold:\\d+,\\d+")) {
                String[] xy = step.substring(5).split(",");
                hold(top().get(), Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                System.out.println("hold at " + step.substring(5));
            } else if (step.matches("tap:\\d+,\\d+")) {
                String[] xy = step.substring(4).split(",");
                touch(top().get().getWindow().getDecorView(), Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
                System.out.println("tap at " + step.substring(4));
            } else if (step.startsWith("tap:")) {
                Activity a = top().get();
                int id = a.getResources().getIdentifier(step.substring(4), "id", a.getPackageName());
                View v = id == 0 ? null : a.getWindow().getDecorView().findViewById(id);
                if (v == null) throw new IllegalStateException("no view " + step.substring(4) + " on " + a.getClass().getName());
                System.out.println("tap " + step.substring(4));
                v.performClick();
            } else if (step.startsWith("type:")) {
                // The keyboard's part: the focused text field gets the text (_ for a space).
                View f = top().get().getWindow().getDecorView().findFocus();
                if (!(f instanceof android.widget.EditText)) throw new IllegalStateException("no text field in focus");
                ((android.widget.EditText) f).setText(step.substring(5).replace('_', ' '));
                System.out.println("type " + step.substring(5));
            } else if (step.equals("back")) {
                System.out.println("back");
                top().get().onBackPressed();
            } else if (step.startsWith("wait:")) {
                settle(Float.parseFloat(step.substring(5)));
                continue;
            } else if (step.equals("shot")) {
                screenshot(top().get());
                continue;
            }
            settle(1);
            if (!stack.isEmpty()) screenshot(top().get());
        }
        settle(1);
    }

    /** A finger down and up at a point of the screen, in the PNG's pixels. */
    static void touch(View root, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger held down at a point for a second, with a PNG taken before it is lifted. */
    private void hold(Activity a, float x, float y) throws Exception {
        View root = a.getWindow().getDecorView();
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int s = 0; s < 10; s++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
        screenshot(a);
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger put down at one point, moved in ten steps to another and lifted there. */
    static void drag(View root, float x1, float y1, float x2, float y2) {
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** A back camera (id 0) and a front camera (id 1), as a phone has. */
    public static void addCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
    }

    private static Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(org.robolectric.RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        ResolveInfo info = found.get(0);
        return main.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
    }

    private ActivityController<? extends Activity> top() {
        return stack.peek();
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        if (!stack.isEmpty()) top().pause().stop();
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.push(c);
        System.out.println("screen " + cls.getName());
        c.setup();
    }

    /** Runs the clock in small steps, following the app from screen to screen, then takes a PNG. */
    private void settle(float seconds) throws Exception {
        long steps = Math.max(1, (long) (seconds * 10));
        for (long s = 0; s < steps; s++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(30); // the app's own worker threads run in real time
            follow();
        }
        if (!stack.isEmpty() && top().get() != lastShot) screenshot(top().get());
    }

    private Activity lastShot;

    private void follow() throws Exception {
        for (boolean moved = true; moved && !stack.isEmpty(); ) {
            moved = false;
            Activity a = top().get();
            ShadowActivity sa = shadowOf(a);
            // Robolectric records every start in both lists: take it from both.
            ShadowActivity.IntentForResult forResult = sa.getNextStartedActivityForResult();
            Intent next = sa.getNextStartedActivity();
            if (forResult != null && forResult.requestCode < 0) forResult = null;
            if (next != null) {
                moved = true;
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(a.getPackageName())) {
                    if (forResult != null) waiting.push(new Object[]{a, forResult});
                    open(next);
                } else if (forResult != null && photo != null && isPhotoRequest(next)) {
                    System.out.println("system picker -> " + photo);
                    // A picker answers with the photo's media store Uri; the camera app with its file.
                    sa.receiveResult(next, Activity.RESULT_OK, new Intent().setData(MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction())
                            ? Uri.fromFile(photo) : android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)));
                } else if (forResult != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                    // The user allows what the app asks for.
                    String[] names = next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                    shadowOf(a.getApplication()).grantPermissions(names);
                    System.out.println("permissions allowed");
                    a.onRequestPermissionsResult(forResult.requestCode, names, new int[names.length]);
                } else {
                    System.out.println("outside the app: " + next);
                }
            } else if (a.isFinishing()) {
                moved = true;
                ActivityController<? extends Activity> done = stack.pop();
                done.pause().stop().destroy();
                System.out.println("finished " + a.getClass().getName());
                if (!stack.isEmpty()) {
                    deliverResult(done.get());
                    top().restart().resume();
                    System.out.println("screen " + top().get().getClass().getName());
                }
            }
        }
    }

    private final Deque<Object[]> waiting = new ArrayDeque<>();

    private void deliverResult(Activity finished) {
        if (waiting.isEmpty() || waiting.peek()[0] != top().get()) return;
        Object[] w = waiting.pop();
        ShadowActivity sf = shadowOf(finished);
        shadowOf((Activity) w[0]).receiveResult(((ShadowActivity.IntentForResult) w[1]).intent,
                sf.getResultCode(), sf.getResultIntent());
    }

    private static boolean isPhotoRequest(Intent intent) {
        String action = intent.getAction();
        return Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)
                || MediaStore.ACTION_IMAGE_CAPTURE.equals(action);
    }

    private void screenshot(Activity a) throws Exception {
        lastShot = a;
        View root = a.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 720;
        int h = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File dir = new File(System.getProperty("user.dir"), "target/screens");
        dir.mkdirs();
        File out = new File(dir, String.format("%02d-%s.png", ++shots, a.getClass().getSimpleName()));
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("png " + out);
    }
}
