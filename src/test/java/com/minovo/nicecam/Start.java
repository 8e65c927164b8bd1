package com.minovo.nicecam;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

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
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the app's host here, and this class does the phone's part and no more.
 * It starts the manifest's launcher activity (or a named one), runs the clock, starts each activity
 * the app starts, hands over the photo named on the command line where the app asks the system for
 * one (a gallery pick, the camera device's picture, its preview frames), plays the user's steps,
 * and writes a PNG of each screen to target/screens/: every window on screen (the activity in
 * front, then its dialogs and popups, each where it sits), the topmost last. A result goes to the
 * activity that asked for it once it is in front again. The clock moves with the steps, a tenth
 * of a second at a time. Not a test: surefire's default includes do not match its name.
 *
 *   mvn -q test-compile exec:exec -Dstart.args="[Activity] [photo.jpg] [step ...]"
 *
 * Activity: a class name relative to com.minovo.nicecam (e.g. Helpers.show_ads_reward) or a full
 * one. Steps, run in order on the topmost window: tap:ID (clicks the view with that id name),
 * type:TEXT (into the focused text field, _ for a space), tap:X,Y (a finger at that point of the
 * PNG), hold:X,Y (a PNG while held there), drag:X1,Y1,X2,Y2, back, wait:SECONDS (runs the clock),
 * shot (a PNG). Permission requests are allowed, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {Start.HarnessCamera.class, Start.HarnessAnimationClock.class,
        Start.HarnessInstrumentation.class, Start.HarnessYuvImage.class})
public class Start {

    public static void main(String[] args) {
        StringBuilder joined = new StringBuilder();
        for (String a : args) joined.append(a).append(' ');
        System.setProperty("start.args", joined.toString().trim());
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The camera device's part: a back and a front camera, the photo as the picture taken, and the
     * photo as the preview frames while the preview runs.
     */
    @Implements(Camera.class)
    public static class HarnessCamera extends ShadowCamera {
        static byte[] picture = new byte[0];
        static HarnessCamera previewing;
        private static byte[] frame;
        private static String frameKey;

        @Implementation
        protected void startPreview() {
            super.startPreview();
            previewing = this;
        }

        /**
         * Sends the photo as one NV21 preview frame at the preview size, turned as the sensor sees
         * it, so that the preview view's turn stands it upright.
         */
        static void sendPreviewFrame() {
            HarnessCamera camera = previewing;
            if (camera == null || !camera.isPreviewing() || picture.length == 0) return;
            Camera.Size size = camera.getParameters().getPreviewSize();
            int turn = camera.getDisplayOrientation();
            String key = size.width + "x" + size.height + "@" + turn;
            if (!key.equals(frameKey)) {
                Bitmap photo = BitmapFactory.decodeByteArray(picture, 0, picture.length);
                Bitmap sensor = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(sensor);
                canvas.rotate(-turn, size.width / 2f, size.height / 2f);
                int w = turn % 180 != 0 ? size.height : size.width, h = turn % 180 != 0 ? size.width : size.height;
                canvas.drawBitmap(photo, null, new Rect((size.width - w) / 2, (size.height - h) / 2,
                        (size.width + w) / 2, (size.height + h) / 2), null);
                frame = nv21(sensor);
                frameKey = key;
            }
            camera.invokePreviewCallback(frame);
        }

        /** A full-size luma plane, then the chroma at half size, V before U (BT.601). */
        private static byte[] nv21(Bitmap bitmap) {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] argb = new int[w * h];
            bitmap.getPixels(argb, 0, w, 0, 0, w, h);
            byte[] out = new byte[w * h * 3 / 2];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int c = argb[y * w + x], r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                    out[y * w + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                    if (y % 2 == 0 && x % 2 == 0) {
                        int at = w * h + y / 2 * w + x;
                        out[at] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                        out[at + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    }
                }
            }
            return out;
        }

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

    /** The phone's JPEG encoder for camera frames, which the host lacks: NV21 to JPEG (BT.601). */
    @Implements(YuvImage.class)
    public static class HarnessYuvImage {
        @RealObject private YuvImage image;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, java.io.OutputStream stream) {
            byte[] d = image.getYuvData();
            int w = image.getWidth(), h = image.getHeight();
            int[] argb = new int[rect.width() * rect.height()];
            for (int y = rect.top; y < rect.bottom; y++) {
                for (int x = rect.left; x < rect.right; x++) {
                    int at = w * h + y / 2 * w + (x & ~1);
                    int l = 298 * ((d[y * w + x] & 255) - 16) + 128, v = (d[at] & 255) - 128, u = (d[at + 1] & 255) - 128;
                    argb[(y - rect.top) * rect.width() + x - rect.left] = Color.rgb(Math.max(0, Math.min(255, (l + 409 * v) >> 8)),
                            Math.max(0, Math.min(255, (l - 100 * u - 208 * v) >> 8)), Math.max(0, Math.min(255, (l + 516 * u) >> 8)));
                }
            }
            return Bitmap.createBitmap(argb, rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
    }

    /** The phone's record of which activity asked for each start, so a result goes back to it. */
    @Implements(android.app.Instrumentation.class)
    public static class HarnessInstrumentation extends ShadowInstrumentation {
        static final Map<Intent, Activity> askers = new IdentityHashMap<>();

        @Implementation
        protected android.app.Instrumentation.ActivityResult execStartActivity(android.content.Context who, android.os.IBinder thread,
                android.os.IBinder token, Activity target, Intent intent, int requestCode, android.os.Bundle options) {
            if (who instanceof Activity) askers.put(intent, (Activity) who);
            return super.execStartActivity(who, thread, token, target, intent, requestCode, options);
        }

        @Implementation
        protected android.app.Instrumentation.ActivityResult execStartActivity(android.content.Context who, android.os.IBinder thread,
                android.os.IBinder token, String target, Intent intent, int requestCode, android.os.Bundle options) {
            if (who instanceof Activity) askers.put(intent, (Activity) who);
            return super.execStartActivity(who, thread, token, target, intent, requestCode, options);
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
            if (stack.isEmpty()) {
                System.out.println("no screen: " + step);
                continue;
            }
            View window = topWindow();
            Rect at = frame(window);
            if (step.matches("drag:\\d+,\\d+,\\d+,\\d+")) {
                String[] p = step.substring(5).split(",");
                drag(window, Float.parseFloat(p[0]) - at.left, Float.parseFloat(p[1]) - at.top,
                        Float.parseFloat(p[2]) - at.left, Float.parseFloat(p[3]) - at.top);
                System.out.println("drag " + step.substring(5));
            } else if (step.matches("hold:\\d+,\\d+")) {
                String[] xy = step.substring(5).split(",");
                hold(window, Float.parseFloat(xy[0]) - at.left, Float.parseFloat(xy[1]) - at.top);
                System.out.println("hold at " + step.substring(5));
            } else if (step.matches("tap:\\d+,\\d+")) {
                String[] xy = step.substring(4).split(",");
                touch(window, Float.parseFloat(xy[0]) - at.left, Float.parseFloat(xy[1]) - at.top);
                System.out.println("tap at " + step.substring(4));
            } else if (step.startsWith("tap:")) {
                Activity a = top().get();
                int id = a.getResources().getIdentifier(step.substring(4), "id", a.getPackageName());
                View v = id == 0 ? null : window.findViewById(id);
                if (v == null) throw new IllegalStateException("no view " + step.substring(4) + " on " + a.getClass().getName());
                System.out.println("tap " + step.substring(4));
                v.performClick();
            } else if (step.startsWith("type:")) {
                // The keyboard's part: the focused text field gets the text (_ for a space).
                View f = window.findFocus();
                if (!(f instanceof android.widget.EditText)) throw new IllegalStateException("no text field in focus");
                ((android.widget.EditText) f).setText(step.substring(5).replace('_', ' '));
                System.out.println("type " + step.substring(5));
            } else if (step.equals("back")) {
                System.out.println("back");
                if (window == top().get().getWindow().getDecorView()) {
                    top().get().onBackPressed();
                } else {
                    // A dialog or popup in front takes the back key itself.
                    window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
            } else if (step.startsWith("wait:")) {
                settle(Float.parseFloat(step.substring(5)));
                continue;
            } else if (step.equals("shot")) {
                screenshot();
                continue;
            }
            settle(1);
            screenshot();
        }
        settle(1);
    }

    /**
     * Runs the main thread's tasks that fall within the next ms milliseconds, one at a time, and
     * moves the clock with them; the animation clock's readings move it too, but never past the
     * end, so a countdown or an animation takes the time it would on a phone.
     */
    static void tick(long ms) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        while (SystemClock.uptimeMillis() < end) {
            if (main.isIdle()) {
                long next = main.getNextScheduledTaskTime().toMillis();
                if (next == 0 || next > end) next = end;
                ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(1, next - SystemClock.uptimeMillis())));
            } else {
                main.runOneTask();
            }
        }
    }

    /** A finger down and up at a point of the screen, in the PNG's pixels. */
    static void touch(View root, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        tick(50);
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger held down at a point for a second, with a PNG taken before it is lifted. */
    private void hold(View root, float x, float y) throws Exception {
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int s = 0; s < 10; s++) {
            tick(100);
            Thread.sleep(30);
        }
        screenshot();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger put down at one point, moved in ten steps to another and lifted there. */
    static void drag(View root, float x1, float y1, float x2, float y2) {
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            tick(20);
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

    /** The windows on screen, bottom first: the activity in front, then the dialogs and popups added after it. */
    @SuppressWarnings("unchecked")
    private List<View> windows() throws ReflectiveOperationException {
        View front = top().get().getWindow().getDecorView();
        java.lang.reflect.Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> all = new ArrayList<>((List<View>) views.get(WindowManagerGlobal.getInstance()));
        List<View> shown = new ArrayList<>();
        shown.add(front);
        for (View v : all.subList(all.indexOf(front) + 1, all.size())) {
            if (v.getVisibility() == View.VISIBLE) shown.add(v);
        }
        return shown;
    }

    private View topWindow() throws ReflectiveOperationException {
        List<View> shown = windows();
        return shown.get(shown.size() - 1);
    }

    /** Where a window sits on the screen: placed by its gravity and offsets, as the window manager does. */
    private Rect frame(View window) {
        Rect out = new Rect();
        View front = top().get().getWindow().getDecorView();
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) window.getLayoutParams();
        if (window == front || p == null) return new Rect(0, 0, front.getWidth(), front.getHeight());
        Gravity.apply(p.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, front.getWidth(), front.getHeight()),
                p.x, p.y, out, window.getLayoutDirection());
        return out;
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
            tick(100);
            HarnessCamera.sendPreviewFrame();
            Thread.sleep(30); // the app's own worker threads run in real time
            follow();
        }
        if (!stack.isEmpty() && top().get() != lastShot) screenshot();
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
            Activity asker = next == null ? a : HarnessInstrumentation.askers.getOrDefault(next, a);
            if (next != null) {
                moved = true;
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(a.getPackageName())) {
                    open(next);
                    if (forResult != null) waiting.put(top().get(), new Object[]{asker, next});
                } else if (forResult != null && photo != null && isPhotoRequest(next)) {
                    System.out.println("system picker -> " + photo);
                    // A picker answers with the photo's media store Uri; the camera app with its file.
                    results.add(new Object[]{asker, next, Activity.RESULT_OK, new Intent().setData(MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction())
                            ? Uri.fromFile(photo) : android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1))});
                } else if (forResult != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                    // The user allows what the app asks for.
                    String[] names = next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                    shadowOf(a.getApplication()).grantPermissions(names);
                    System.out.println("permissions allowed");
                    asker.onRequestPermissionsResult(forResult.requestCode, names, new int[names.length]);
                } else {
                    System.out.println("outside the app: " + next);
                }
            } else if (a.isFinishing()) {
                moved = true;
                ActivityController<? extends Activity> done = stack.pop();
                done.pause().stop().destroy();
                System.out.println("finished " + a.getClass().getName());
                Object[] asked = waiting.remove(a);
                if (asked != null) {
                    results.add(new Object[]{asked[0], asked[1], shadowOf(a).getResultCode(), shadowOf(a).getResultIntent()});
                }
                if (!stack.isEmpty()) {
                    deliverResults();
                    top().restart().resume();
                    System.out.println("screen " + top().get().getClass().getName());
                }
            } else {
                deliverResults();
            }
        }
    }

    /** Each activity started for a result, with the activity that asked for it and the request. */
    private final Map<Activity, Object[]> waiting = new IdentityHashMap<>();
    /** Results not yet delivered: the activity that asked, its request, the result code and data. */
    private final List<Object[]> results = new ArrayList<>();

    /** Hands each result to the activity that asked for it, once that activity is in front. */
    private void deliverResults() {
        for (Iterator<Object[]> it = results.iterator(); it.hasNext(); ) {
            Object[] r = it.next();
            if (r[0] != top().get()) continue;
            it.remove();
            shadowOf((Activity) r[0]).receiveResult((Intent) r[1], (Integer) r[2], (Intent) r[3]);
        }
    }

    private static boolean isPhotoRequest(Intent intent) {
        String action = intent.getAction();
        return Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)
                || MediaStore.ACTION_IMAGE_CAPTURE.equals(action);
    }

    /** A PNG of the screen: each window on it where it sits, a dialog's dim behind it, the topmost last. */
    private void screenshot() throws Exception {
        if (stack.isEmpty()) {
            System.out.println("no screen");
            return;
        }
        lastShot = top().get();
        View front = lastShot.getWindow().getDecorView();
        int w = front.getWidth() > 0 ? front.getWidth() : 720;
        int h = front.getHeight() > 0 ? front.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows()) {
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) window.getLayoutParams();
            if (window != front && p != null && (p.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (p.dimAmount * 255), 0, 0, 0));
            }
            Rect at = frame(window);
            canvas.save();
            canvas.translate(at.left, at.top);
            window.draw(canvas);
            canvas.restore();
        }
        File dir = new File(System.getProperty("user.dir"), "target/screens");
        dir.mkdirs();
        File out = new File(dir, String.format("%02d-%s.png", ++shots, lastShot.getClass().getSimpleName()));
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("png " + out);
    }
}
