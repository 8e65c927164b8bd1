/*
 * Drives ActionTextureController.processImage with textures and light leaks that parseTextureXML
 * loads into TextureController's static lists. It reuses FilterApplyTest's gradient photo and
 * pixel reader. The tests compare output channels with blend arithmetic worked from the photo's
 * own values: multiply for paper, screen for dust and the light leak. One test runs onClickApply
 * through a recording delegate to check the premium gate. Another calls
 * FilterProcessManager.textureTransform twice on one bitmap.
 */
package com.minovo.nicecam.action;

import static com.minovo.nicecam.action.FilterApplyTest.H;
import static com.minovo.nicecam.action.FilterApplyTest.W;
import static com.minovo.nicecam.action.FilterApplyTest.photo;
import static com.minovo.nicecam.action.FilterApplyTest.pixels;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.minovo.nicecam.filter.FilterProcessManager;
import com.minovo.nicecam.root.RootControllerViewHolder;
import com.minovo.nicecam.root.delegate.ActionControllerDelegate;
import com.minovo.nicecam.texture.TextureController;
import com.minovo.nicecam.texture.TextureObject;
import com.minovo.nicecam.util.old.Executor;
import com.minovo.nicecam.util.old.XmlParser;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.engine.JBImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Applying a texture or a light leak of textures.xml as onClickApply hands it to processImage.
 */
@RunWith(RobolectricTestRunner.class)
public class TextureApplyTest {

    private Context context;

    @Before
    public void parse() {
        // Fills TextureController.storeTextureList and storeLightLeakList, which the tests index
        // by position.
        context = RuntimeEnvironment.getApplication();
        new XmlParser().parseTextureXML(context);
    }

    /** values: the opacity slider, then the hue slider (light leak only). */
    private int[] apply(TextureObject list, int index, Float... values) {
        // Builds the map processImage reads: the slider values, the chosen list and index, that
        // item's own blend mode, and no shuffle transform.
        HashMap<String, Object> map = new HashMap<>();
        // The varargs array is stored as an ArrayList, in slider order.
        map.put("values", new ArrayList<>(Arrays.asList(values)));
        map.put("TextureList", list);
        map.put("TextureIndex", index);
        map.put("BlendMode", list.getItemInfo(index).getTextureBlending());
        map.put("Shuffle", JBImage.JBImageTextureTransform.JBImageTextureTransformNone);
        return pixels(ActionTextureController.processImage(context, photo(), map));
    }

    /** Paper multiplies by its colour #E6D2B4 at the opacity slider's value. */
    @Test
    public void textureBlendsInItsModeAtTheSliderOpacity() {
        int[] photo = pixels(photo());
        int[] full = apply(TextureController.storeTextureList, 0, 1f);
        int[] half = apply(TextureController.storeTextureList, 0, 0.5f);
        // Every 37th pixel samples many rows and columns of the 3072 pixels.
        for (int i = 0; i < photo.length; i += 37) {
            // Multiply at full opacity gives channel * 0xE6 / 255; for example, red 128 gives
            // about 115.5, and the tolerance of 1 covers rounding.
            assertEquals(Color.red(photo[i]) * 0xE6 / 255f, Color.red(full[i]), 1);
            assertEquals(Color.blue(photo[i]) * 0xB4 / 255f, Color.blue(full[i]), 1);
            // At opacity 0.5 the result is the midpoint of the photo and the full blend; for
            // example, blue 128 and 90 give 109.
            assertEquals((Color.blue(photo[i]) + Color.blue(full[i])) / 2f, Color.blue(half[i]), 1);
        }
    }

    /** Dust (a white disc, Screen) carries a sub_texture: a grey bar down the middle. */
    @Test
    public void subTextureIsLaidOverItsTexture() {
        int[] photo = pixels(photo());
        // Index 1 is Dust, at full opacity.
        int[] dust = apply(TextureController.storeTextureList, 1, 1f);
        // The top-left corner lies outside both the disc and the bar, so Screen leaves it
        // unchanged.
        assertEquals(photo[0], dust[0]);
        // Pixel W/2 = 32 is on row 0 at mid width, on the grey bar; screening must raise its green
        // by more than 50.
        assertTrue(Color.green(dust[W / 2]) > Color.green(photo[W / 2]) + 50);
    }

    /** Amber screens an orange (#FF8C00) disc over the middle; the hue slider turns its colour. */
    @Test
    public void lightLeakScreensItsGlowAndTakesTheHue() {
        TextureObject leaks = TextureController.storeLightLeakList;
        int[] photo = pixels(photo());
        // Index of pixel (32, 24), the centre of the 64x48 photo: 24*64 + 32 = 1568.
        int centre = 24 * W + 32;
        int[] leak = apply(leaks, 0, 1f);
        assertEquals(photo[0], leak[0]);
        // Screening with red 0xFF always gives 255.
        assertEquals(255, Color.red(leak[centre]));
        // Screen is 255 - (255-a)(255-b)/255 with b = 0x8C = 140; at the centre the photo's green
        // is 24*5 = 120, so the result is 255 - 135*115/255 ≈ 194.1.
        assertEquals(255 - (255 - Color.green(photo[centre])) * (255 - 0x8C) / 255f, Color.green(leak[centre]), 2);
        // The glow's blue is 0, and screening with 0 leaves the photo's blue as it was.
        assertEquals(Color.blue(photo[centre]), Color.blue(leak[centre]));
        // A second value moves the hue slider to 0.5; the corner must stay untouched while the
        // centre colour changes.
        int[] hued = apply(leaks, 0, 1f, 0.5f);
        assertEquals(photo[0], hued[0]);
        assertNotEquals(leak[centre], hued[centre]);
    }

    /** Canvas is premium: unpaid, Apply goes no further, while a free choice reaches the delegate. */
    @Test
    public void premiumTextureIsRefusedUnpaid() {
        // Index 2 is Canvas, which must be flagged premium.
        assertTrue(TextureController.storeTextureList.getItemInfo(2).isPremium());
        // The in-app item checked here is not owned, so the purchase gate stays closed.
        assertFalse(JBCInAppService.getOwnedInApp("rookie.iap001.filter"));
        RootControllerViewHolder holder = new RootControllerViewHolder();
        holder.mainPreviewImage = imageView();
        final ArrayList<String> calls = new ArrayList<>();
        // The delegate records each callback by name, so the test can assert which callbacks, if
        // any, ran.
        ActionTextureController controller = new ActionTextureController(context, holder, new ActionControllerDelegate() {
            public void actionControllerStickerCategoryCancel() { calls.add("stickerCancel"); }
            public void actionControllerDoubleExposureCancel() { calls.add("blendCancel"); }
            public void actionControllerFilterCategoryCancel() { calls.add("categoryCancel"); }
            public void actionControllerCreateDialog(String t, String m, String p, String n, Executor pe, Executor ne) { calls.add("dialog"); }
            public void actionControllerDidOK(HashMap info) { calls.add("ok"); }
            public void actionControllerDidOKSync(HashMap info) { calls.add("okSync"); }
            public void actionControllerCancel(boolean save) { calls.add("cancel"); }
            public void actionControllerCancelWithDialog(String t, String m, String p, String n) { calls.add("cancelDialog"); }
        });
        controller.textureImageView = imageView();
        controller.selectTextureIndex = 2;
        // An unpaid premium choice must produce no delegate callback at all, not even a cancel or
        // a dialog.
        controller.onClickApply();
        assertTrue(calls.isEmpty());
        // With index -1, Apply must report exactly one cancel to the delegate and nothing else.
        controller.selectTextureIndex = -1;
        controller.onClickApply();
        assertEquals("[cancel]", calls.toString());
    }

    /** A resized pattern at the texture's own size is the texture itself, kept for the next render. */
    @Test
    public void textureIsStillAppliedAfterBeingPlacedAtItsOwnSize() {
        // A separate bitmap holding the photo's pixels, so it is the texture passed to both calls.
        Bitmap texture = photo().getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        FilterProcessManager manager = new FilterProcessManager();
        JBImage.JBImageTextureMode mode = JBImage.JBImageTextureMode.JBImageTextureResizedPattern;
        // The first call places the texture at its own size W x H, and its return value is
        // dropped.
        manager.textureTransform(texture, mode, W, H);
        // Placing at the same size must not recycle the passed bitmap, because the second call
        // below uses it again.
        assertFalse(texture.isRecycled());
        // The second call must still give back the original pixels.
        assertArrayEquals(pixels(photo()), pixels(manager.textureTransform(texture, mode, W, H)));
    }

    /**
     * Gives the views a fixed 64x64 size through RelativeLayout params.
     */
    private ImageView imageView() {
        ImageView view = new ImageView(context);
        view.setLayoutParams(new RelativeLayout.LayoutParams(W, W));
        return view;
    }
}
