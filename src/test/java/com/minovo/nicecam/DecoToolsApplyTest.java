package com.minovo.nicecam;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovo.nicecam.action.ActionShapeController;
import com.minovo.nicecam.action.ActionStickerController;
import com.minovo.nicecam.action.adapter.ShapeDetailListAdapter;
import com.minovo.nicecam.deco.DecoItem;
import com.minovo.nicecam.deco.KeyboardManager;
import com.minovo.nicecam.deco.sticker.StickerDecoView;
import com.minovo.nicecam.deco.text.TextClipboardInfo;
import com.minovo.nicecam.deco.text.TextDecoView;
import com.minovo.nicecam.deco.text.TextKey_EditText;
import com.minovo.nicecam.deco.text.TextLineManager;
import com.minovo.nicecam.deco.text.TextMenuManager;
import com.minovo.nicecam.inapp.InAppView;
import com.minovo.nicecam.root.RookieType;
import com.minovo.nicecam.root.RootController;
import com.minovo.nicecam.service.ActionService;
import com.minovo.nicecam.service.ImageService;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.ui.transformView.JBTransformView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The decoration tools end to end: stickers picked in the picker (svg and png), a shape picked
 * in the shape list and typed text are drawn into the photo where they sit; a premium shape
 * category is refused while unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class DecoToolsApplyTest {

    private static final int GREY = Color.rgb(90, 100, 110);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity activity;

    private RootController open() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(GREY);
        File file = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.setType("image/png");
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        MainActivityEditorTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ImageService.isPictureLoadComplete;
            }
        });
        return activity.rootController;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Applies the open tool and waits until the full-size picture is processed. */
    private static void apply(final RootController root) throws Exception {
        root.action.onClickApply();
        MainActivityEditorTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return root.isThreadPoolFinish(false) && root.action == null;
            }
        });
    }

    private static Bitmap original(int history) {
        return BitmapFactory.decodeFile(ActionService.sharedInstance().getOriginalPath(history));
    }

    /** The views of a type on screen, in drawing order. */
    private <T extends View> ArrayList<T> find(Class<T> type) {
        ArrayList<T> found = new ArrayList<T>();
        ArrayList<View> queue = new ArrayList<View>();
        queue.add(activity.getWindow().getDecorView());
        while (!queue.isEmpty()) {
            View view = queue.remove(0);
            if (type.isInstance(view) && view.isShown()) {
                found.add(type.cast(view));
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    queue.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        return found;
    }

    private static void clickItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    /** Opens the shape list of a category (its icon is tagged with the index) and picks item. */
    private void pickShape(int category, int item) {
        for (ImageView icon : find(ImageView.class)) {
            if (Integer.valueOf(category).equals(icon.getTag()) && icon.hasOnClickListeners()) {
                icon.performClick();
            }
        }
        idle();
        for (AdapterView list : find(AdapterView.class)) {
            if (list.getAdapter() instanceof ShapeDetailListAdapter) {
                // Position 0 is the back cell.
                clickItem(list, item + 1);
            }
        }
    }

    @Test
    public void pickedStickersAreDrawnIntoThePhotoWhereTheySit() throws Exception {
        RootController root = open();
        root.onChangeActionTo(RookieType.ActionType.ACTION_DECO_STICKER);
        idle();

        // The picker opens on the first category: the svg heart, then the png dot. A new sticker
        // sits in the middle of the picture; the heart is dragged to the left quarter first.
        clickItem(find(GridView.class).get(0), 0);
        JBTransformView heart = find(JBTransformView.class).get(0);
        View canvas = (View) heart.getParent();
        heart.setViewCenter(new PointF(canvas.getWidth() / 4f, canvas.getHeight() / 2f));
        heart.refreshViewTransform();
        ((ActionStickerController) root.action).toggleCategoryLayout(true, true);
        idle();
        clickItem(find(GridView.class).get(0), 1);
        apply(root);

        Bitmap result = original(1);
        assertEquals(Color.WHITE, result.getPixel(80, 120));
        int dot = result.getPixel(160, 120);
        assertTrue(Integer.toHexString(dot), Color.red(dot) == 255 && Color.green(dot) < 80 && Color.blue(dot) > 100);
        assertEquals(GREY, result.getPixel(5, 5));
        assertEquals(GREY, result.getPixel(315, 235));
    }

    @Test
    public void freeShapeFramesThePhotoWhilePremiumShapeIsRefusedUnpaid() throws Exception {
        RootController root = open();
        root.onChangeActionTo(RookieType.ActionType.ACTION_DECO_SHAPE);
        idle();

        // Category 2 is premium: apply leaves the tool open and adds nothing to the history.
        pickShape(2, 0);
        root.action.onClickApply();
        idle();
        assertNotNull(root.action);
        assertEquals(1, ActionService.sharedInstance().actionList.size());
        // Back from the shape list to the categories.
        root.action.onBackPressed();
        idle();

        // The code-drawn border of the free basic category paints a band round the photo.
        pickShape(0, 0);
        apply(root);
        Bitmap result = original(1);
        assertEquals(Color.WHITE, result.getPixel(2, result.getHeight() / 2));
        assertEquals(GREY, result.getPixel(result.getWidth() / 2, result.getHeight() / 2));
    }

    @Test
    public void premiumShapeCategoryShowsItsBannerWhichOpensTheStoreAndABuyEndsUnpaid() throws Exception {
        RootController root = open();
        root.onChangeActionTo(RookieType.ActionType.ACTION_DECO_SHAPE);
        idle();
        ActionShapeController shape = (ActionShapeController) root.action;

        // The banner slides in over the list of premium category 2 and out again on back.
        pickShape(2, 0);
        assertEquals(0f, shape.inAppBannerLayout.getY(), 0);
        root.action.onBackPressed();
        idle();
        assertEquals(-shape.inAppBannerLayoutHeight, shape.inAppBannerLayout.getY(), 0);

        pickShape(2, 0);
        shape.inAppBanner.performClick();
        idle();
        InAppView store = (InAppView) JBCAbstractInAppView.getSharedInAppView();
        assertTrue(store.isShown());
        store.onPurchaseButtonClick(null);
        idle();
        assertFalse(JBCInAppService.getOwnedInApp("rookie.iap003.shape"));
        // Closed as the user would, so its countdown timer stops with this test.
        store.release(null);
    }

    @Test
    public void typedTextIsDrawnIntoThePhotoAtItsPlace() throws Exception {
        RootController root = open();
        // The phone's part: a soft keyboard 200 px tall, which the text tool measures first.
        KeyboardManager.keyboardHeight = 200;
        root.onChangeActionTo(RookieType.ActionType.ACTION_DECO_TEXT);
        idle();
        find(TextKey_EditText.class).get(0).setText("HELLO");
        idle();
        // OK ends the editing, and the new item settles in the middle of the picture.
        find(TextMenuManager.class).get(0).textTabOk.performClick();
        idle();
        apply(root);

        // Pixels change round the middle and nowhere else.
        Bitmap result = original(1);
        int changed = 0;
        Rect box = new Rect(result.getWidth(), result.getHeight(), 0, 0);
        for (int y = 0; y < result.getHeight(); y++) {
            for (int x = 0; x < result.getWidth(); x++) {
                if (result.getPixel(x, y) != GREY) {
                    changed++;
                    box.union(x, y);
                }
            }
        }
        assertTrue(changed > 100);
        assertTrue(box.toShortString(), box.contains(160, 120) && box.width() < 300 && box.height() < 200);
    }

    @Test
    public void pasteOfferShowsAgainAfterItFaded() throws Exception {
        RootController root = open();
        KeyboardManager.keyboardHeight = 200;
        // The phone's part: text copied in another app.
        TextClipboardInfo.sharedInstance(activity).setPrimaryClip(ClipData.newPlainText("copied", "HI"));
        root.onChangeActionTo(RookieType.ActionType.ACTION_DECO_TEXT);
        idle();
        TextDecoView item = find(TextDecoView.class).get(0);
        int[] at = new int[2];
        item.getLocationInWindow(at);
        float x = at[0] + item.getWidth() / 2f, y = at[1] + item.getHeight() / 2f;
        for (int i = 0; i < 2; i++) {
            // A long press on the empty item offers Paste, and the offer fades after three seconds.
            long t = android.os.SystemClock.uptimeMillis();
            View window = item.getRootView();
            window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
            View offer = null;
            for (TextView text : find(TextView.class)) {
                if (text.getText().toString().equals("Paste")) offer = (View) text.getParent();
            }
            assertNotNull("press " + i, offer);
            assertEquals(1f, offer.getAlpha(), 0f);
            idle();
            idle();
            assertFalse(offer.isShown());
        }
    }

    @Test
    public void straighteningATiltedStickerEndsStraight() {
        DecoItem item = new StickerDecoView(RuntimeEnvironment.getApplication());
        item.setRotate(300f);
        item.startDecoStraighten();
        // Step by step and bounded: a straighten that never ends keeps posting steps.
        for (int i = 0; i < 200 && item.isDecoAnimationWorking(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }

        assertFalse(item.isDecoAnimationWorking());
        assertEquals(0f, item.itemRotation, 0f);
    }

    @Test
    public void eachTextLineStartsWhereTheLineAboveEnds() {
        TextLineManager lines = new TextLineManager();
        lines.setLineSpacing(10, 0.25f);
        lines.setStringValue("one\ntwo\nthree");

        assertEquals(3, lines.getLineCount());
        for (int i = 1; i < 3; i++) {
            RectF above = lines.getTextLineBoundsAt(i - 1);
            assertEquals("line " + i, above.bottom, lines.getTextLineBoundsAt(i).top, 0.01f);
        }
    }
}
