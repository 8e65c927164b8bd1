package com.privodex.lib.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.minovo.nicecam.filter.FilterEngineData;
import com.minovo.nicecam.filter.FilterProcess;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The photo editor's image engine, in plain Java on ARGB pixel arrays (JBBitmapInfo).
 * Every operation leaves its inputs as they are and returns a new JBBitmapInfo that the caller
 * owns and frees with releaseBitmapInfo. Colour operations keep each pixel's alpha.
 * <p>
 * Blend modes are named by the constants of {@link JBImageTextureBlendMode} ("Normal",
 * "Multiply", "Screen", "Overlay", "SoftLight", "HardLight", "Lighten", "Darken", "Add",
 * "Difference"), matched case-insensitively; any other name blends as Normal. The top layer's
 * alpha times the opacity gives the weight of the blended colour over the base.
 * <p>
 * Processes of xml/engine_data.xml, run by {@link #filteredImageWithImage} in document order
 * (names match case-insensitively; an unknown name is skipped with a warning; v is a float,
 * slider-like values run -1..1 with 0 meaning no change):
 * <ul>
 * <li>{@code Brightness v}: {@link #Brighten}. {@code Contrast v}: {@link #Contrast}.</li>
 * <li>{@code Saturation v} (-1 grey), {@code Hue v} (±1 = ±180°), {@code Vibrance v}.</li>
 * <li>{@code Temperature v} (+ warmer), {@code Tint v} (+ magenta), {@code Fade v},
 * {@code Highlight v}, {@code Shadow v}, {@code Vignette v} (+ darker corners).</li>
 * <li>{@code Curves "x,y x,y ..."}: points in 0..255 joined by straight lines, for all three
 * channels; {@code CurvesRed}, {@code CurvesGreen}, {@code CurvesBlue} for one channel.</li>
 * <li>{@code Levels "black:white:gamma"}: input black and white points in 0..255 and a gamma.</li>
 * <li>{@code Color "#RRGGBB:Mode:opacity"}: a solid colour layer blended over the image.</li>
 * <li>{@code HighPass "radius:opacity"}: detail (image minus its blur, blur radius a fraction of
 * the longer side) laid over the image with Overlay at opacity.</li>
 * <li>{@code Histogram "percent"}: stretches the luminance so that this percentage of pixels
 * clips at each end.</li>
 * </ul>
 */
public class JBImage {

    private static final String TAG = "JBImage";

    /** Rec. 601 luma weights. */
    private static final float LR = 0.299f;
    private static final float LG = 0.587f;
    private static final float LB = 0.114f;

    /** How a texture bitmap is fitted to the image (see FilterProcessManager.textureTransform). */
    public enum JBImageTextureMode {
        JBImageTextureAspectFit,
        JBImageTextureAspectFit2,
        JBImageTexturePattern,
        JBImageTextureResizedPattern,
        JBImageTextureFill
    }

    /** Turns and flips of a texture; Total counts the others and must stay last. */
    public enum JBImageTextureTransform {
        JBImageTextureTransformNone,
        JBImageTextureTransformRight,
        JBImageTextureTransformLeft,
        JBImageTextureTransformDown,
        JBImageTextureTransformFlip,
        JBImageTextureTransformFlipRight,
        JBImageTextureTransformFlipLeft,
        JBImageTextureTransformFlipDown,
        JBImageTextureTransformTotal;

        public static JBImageTextureTransform getValue(int value) {
            return values()[value];
        }
    }

    /** The blend modes; each constant's name is the blend-mode string of the data files. */
    public enum JBImageTextureBlendMode {
        Normal,
        Multiply,
        Screen,
        Overlay,
        SoftLight,
        HardLight,
        Lighten,
        Darken,
        Add,
        Difference;

        public static JBImageTextureBlendMode getValue(int index) {
            return values()[index];
        }

        public static int getCount() {
            return values().length;
        }

        public static int getBlendIndex(JBImageTextureBlendMode mode) {
            return mode.ordinal();
        }
    }

    /** Blend modes offered for double exposure; toString() is the blend-mode string. */
    public enum JBImageDoubleExposureBlendMode {
        Screen,
        Lighten,
        Add,
        Overlay,
        SoftLight,
        HardLight,
        Multiply,
        Darken,
        Difference,
        Normal;

        public static JBImageDoubleExposureBlendMode getValue(int index) {
            return values()[index];
        }

        public static int getCount() {
            return values().length;
        }

        /** The name used in analytics events. */
        public String asFlurryString() {
            return name().toLowerCase(Locale.US);
        }
    }

    /*
     Memory
     */

    /**
     * Decodes the picture's file and turns it upright by its orientation. Returns null when the
     * file is missing or cannot be decoded.
     */
    public static JBBitmapInfo createBitmapInfo(JBPictureInfo pictureInfo) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap;
        try (FileInputStream in = new FileInputStream(pictureInfo.getPath())) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            Log.e(TAG, "createBitmapInfo " + pictureInfo.getPath(), e);
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        JBBitmapInfo info = createBitmapInfoWithBitmap(bitmap);
        bitmap.recycle();
        if (pictureInfo.getOrientation() % 360 == 0) {
            return info;
        }
        JBBitmapInfo rotated = Rotate(pictureInfo.getOrientation(), info);
        releaseBitmapInfo(info);
        return rotated;
    }

    /** Copies the bitmap's pixels; the bitmap may be recycled afterwards. */
    public static JBBitmapInfo createBitmapInfoWithBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new JBBitmapInfo(w, h, pixels);
    }

    /** Frees the pixels. Null and already released images are allowed. */
    public static void releaseBitmapInfo(JBBitmapInfo info) {
        if (info != null) {
            info.pixels = null;
        }
    }

    /** A new Bitmap of the image, owned by the caller. */
    public static Bitmap getBitmap(JBBitmapInfo info) {
        return info.getBitmap();
    }

    /**
     * Writes the image to the picture's path: PNG for a .png path, otherwise JPEG at quality 100.
     * The orientation is not applied. Returns false when the file cannot be written.
     */
    public static boolean saveBitmap(JBPictureInfo pictureInfo, JBBitmapInfo info) {
        Bitmap bitmap = info.getBitmap();
        Bitmap.CompressFormat format = "png".equals(pictureInfo.getImageFormat())
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(pictureInfo.getPath())) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "saveBitmap " + pictureInfo.getPath(), e);
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    public static JBBitmapInfo Copy(JBBitmapInfo info) {
        return new JBBitmapInfo(info.getWidth(), info.getHeight(), info.pixels.clone());
    }

    /*
     Geometry
     */

    /**
     * Scales to width x height: halves with 2x2 averaging while the image is at least twice the
     * target, then samples bilinearly.
     */
    public static JBBitmapInfo ResizeBitmap(int width, int height, JBBitmapInfo info) {
        int w = info.getWidth();
        int h = info.getHeight();
        int[] px = info.pixels;
        while (w >= width * 2) {
            px = halveWidth(px, w, h);
            w /= 2;
        }
        while (h >= height * 2) {
            px = halveHeight(px, w, h);
            h /= 2;
        }
        if (w == width && h == height) {
            return new JBBitmapInfo(w, h, px == info.pixels ? px.clone() : px);
        }
        int[] out = new int[width * height];
        float sx = (float) w / width;
        float sy = (float) h / height;
        for (int y = 0; y < height; y++) {
            float fy = (y + 0.5f) * sy - 0.5f;
            for (int x = 0; x < width; x++) {
                out[y * width + x] = sample(px, w, h, (x + 0.5f) * sx - 0.5f, fy);
            }
        }
        return new JBBitmapInfo(width, height, out);
    }

    /** The pixels from (left, top) inclusive to (right, bottom) exclusive. */
    public static JBBitmapInfo Crop(int left, int top, int right, int bottom, JBBitmapInfo info) {
        int w = right - left;
        int h = bottom - top;
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            System.arraycopy(info.pixels, (top + y) * info.getWidth() + left, out, y * w, w);
        }
        return new JBBitmapInfo(w, h, out);
    }

    /** Turns clockwise by a multiple of 90 degrees (negative values turn anticlockwise). */
    public static JBBitmapInfo Rotate(int degree, JBBitmapInfo info) {
        int d = ((degree % 360) + 360) % 360;
        int w = info.getWidth();
        int h = info.getHeight();
        int[] px = info.pixels;
        int[] out = new int[w * h];
        if (d == 90) {
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    out[x * h + (h - 1 - y)] = px[y * w + x];
                }
            }
            return new JBBitmapInfo(h, w, out);
        } else if (d == 180) {
            for (int i = 0; i < out.length; i++) {
                out[out.length - 1 - i] = px[i];
            }
        } else if (d == 270) {
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    out[(w - 1 - x) * h + y] = px[y * w + x];
                }
            }
            return new JBBitmapInfo(h, w, out);
        } else {
            System.arraycopy(px, 0, out, 0, out.length);
        }
        return new JBBitmapInfo(w, h, out);
    }

    /** Mirrors left-right when horizontal is set and top-bottom when vertical is set. */
    public static JBBitmapInfo Flip(boolean horizontal, boolean vertical, JBBitmapInfo info) {
        int w = info.getWidth();
        int h = info.getHeight();
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            int sy = vertical ? h - 1 - y : y;
            for (int x = 0; x < w; x++) {
                out[y * w + x] = info.pixels[sy * w + (horizontal ? w - 1 - x : x)];
            }
        }
        return new JBBitmapInfo(w, h, out);
    }

    /**
     * Turns the picture clockwise by degree about its centre and enlarges it by 1 / scale (the
     * straighten view's shrink, below 1), keeping the size, so no empty corners show.
     */
    public static JBBitmapInfo Straighten(float degree, float scale, JBBitmapInfo info) {
        int w = info.getWidth();
        int h = info.getHeight();
        int[] out = new int[w * h];
        double rad = Math.toRadians(degree);
        float cos = (float) Math.cos(rad) * scale;
        float sin = (float) Math.sin(rad) * scale;
        float cx = w / 2f;
        float cy = h / 2f;
        for (int y = 0; y < h; y++) {
            float dy = y + 0.5f - cy;
            for (int x = 0; x < w; x++) {
                float dx = x + 0.5f - cx;
                float sx = cos * dx + sin * dy + cx - 0.5f;
                float sy = -sin * dx + cos * dy + cy - 0.5f;
                out[y * w + x] = sample(info.pixels, w, h, sx, sy);
            }
        }
        return new JBBitmapInfo(w, h, out);
    }

    /*
     Blending
     */

    /** Blends top over base; a top of another size is stretched to the base's size first. */
    public static JBBitmapInfo BlendImage(JBBitmapInfo base, JBBitmapInfo top, String blendMode, float opacity) {
        int w = base.getWidth();
        int h = base.getHeight();
        JBBitmapInfo fitted = top.getWidth() == w && top.getHeight() == h ? top : ResizeBitmap(w, h, top);
        int[] out = new int[w * h];
        blendRows(base.pixels, fitted.pixels, out, w, 0, 0, w, h, blendTable(blendMode), opacity);
        return new JBBitmapInfo(w, h, out);
    }

    /**
     * Like BlendImage, but the top keeps its aspect ratio: it is scaled to fit inside the base
     * and centred, and the base shows unchanged outside it.
     */
    public static JBBitmapInfo BlendImageSub(JBBitmapInfo base, JBBitmapInfo top, String blendMode, float opacity) {
        int w = base.getWidth();
        int h = base.getHeight();
        float scale = Math.min((float) w / top.getWidth(), (float) h / top.getHeight());
        int fw = Math.min(w, Math.round(top.getWidth() * scale));
        int fh = Math.min(h, Math.round(top.getHeight() * scale));
        JBBitmapInfo fitted = top.getWidth() == fw && top.getHeight() == fh ? top : ResizeBitmap(fw, fh, top);
        int[] out = base.pixels.clone();
        blendRows(base.pixels, fitted.pixels, out, w, (w - fw) / 2, (h - fh) / 2, fw, fh, blendTable(blendMode), opacity);
        return new JBBitmapInfo(w, h, out);
    }

    /*
     Adjustments
     */

    /** Stretches the luminance so 0.5% of pixels clip at each end, then adds a little vibrance. */
    public static JBBitmapInfo AutoEnhance(JBBitmapInfo info) {
        JBBitmapInfo stretched = stretchHistogram(info, 0.5f);
        JBBitmapInfo result = HueSaturationVibrance(0f, 0f, 0.15f, stretched);
        releaseBitmapInfo(stretched);
        return result;
    }

    /** A gamma curve of 2^-value: positive values lighten, -1..1 halves or doubles the gamma. */
    public static JBBitmapInfo Brighten(float value, JBBitmapInfo info) {
        double gamma = Math.pow(2, -value);
        int[] lut = new int[256];
        for (int c = 0; c < 256; c++) {
            lut[c] = clamp(255.0 * Math.pow(c / 255.0, gamma));
        }
        return mapChannels(info, lut, lut, lut);
    }

    /** Scales the distance from mid grey by 4^value: +0.5 doubles it, -0.5 halves it. */
    public static JBBitmapInfo Contrast(float value, JBBitmapInfo info) {
        double factor = Math.pow(4, value);
        int[] lut = new int[256];
        for (int c = 0; c < 256; c++) {
            lut[c] = clamp((c - 127.5) * factor + 127.5);
        }
        return mapChannels(info, lut, lut, lut);
    }

    /** hue -1..1 turns the hue by -180..180 degrees; saturation -1 gives grey, +1 doubles it. */
    public static JBBitmapInfo HueSaturation(float hue, float saturation, JBBitmapInfo info) {
        return HueSaturationVibrance(hue, saturation, 0f, info);
    }

    /**
     * HueSaturation, then vibrance: saturation changed by vibrance times how grey each pixel
     * is, so already vivid colours change least.
     */
    public static JBBitmapInfo HueSaturationVibrance(float hue, float saturation, float vibrance, JBBitmapInfo info) {
        float[] m = multiply(saturationMatrix(1 + saturation), hueMatrix(hue * 180f));
        int[] px = info.pixels;
        int[] out = new int[px.length];
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            int r = (p >> 16) & 255;
            int g = (p >> 8) & 255;
            int b = p & 255;
            float nr = m[0] * r + m[1] * g + m[2] * b;
            float ng = m[3] * r + m[4] * g + m[5] * b;
            float nb = m[6] * r + m[7] * g + m[8] * b;
            if (vibrance != 0f) {
                float max = Math.max(nr, Math.max(ng, nb));
                float min = Math.min(nr, Math.min(ng, nb));
                float k = 1 + vibrance * (1 - Math.min(1f, Math.max(0f, (max - min) / 255f)));
                float l = LR * nr + LG * ng + LB * nb;
                nr = l + (nr - l) * k;
                ng = l + (ng - l) * k;
                nb = l + (nb - l) * k;
            }
            out[i] = (p & 0xff000000) | (clamp(nr) << 16) | (clamp(ng) << 8) | clamp(nb);
        }
        return new JBBitmapInfo(info.getWidth(), info.getHeight(), out);
    }

    /**
     * temperature -1..1: + warmer (more red, less blue); tint -1..1: + magenta (less green).
     * The channel gains are normalised so grey keeps its brightness.
     */
    public static JBBitmapInfo TemperatureTint(float temperature, float tint, JBBitmapInfo info) {
        float gr = 1 + 0.2f * temperature;
        float gg = 1 - 0.15f * tint;
        float gb = 1 - 0.2f * temperature;
        float k = 1f / (LR * gr + LG * gg + LB * gb);
        int[] lr = new int[256];
        int[] lg = new int[256];
        int[] lb = new int[256];
        for (int c = 0; c < 256; c++) {
            lr[c] = clamp(c * gr * k);
            lg[c] = clamp(c * gg * k);
            lb[c] = clamp(c * gb * k);
        }
        return mapChannels(info, lr, lg, lb);
    }

    /**
     * value times strength, -1..1: + lifts the blacks toward 64 for a matte look, - deepens the
     * shadows by the same curve reversed.
     */
    public static JBBitmapInfo Fade(float value, float strength, JBBitmapInfo info) {
        float amount = value * strength;
        int[] lut = new int[256];
        for (int c = 0; c < 256; c++) {
            lut[c] = clamp(c + amount * (64 - 0.25f * c));
        }
        return mapChannels(info, lut, lut, lut);
    }

    /**
     * highlight and shadow -1..1 lighten (+) or darken (-) the bright and the dark tones; pure
     * black and white stay.
     */
    public static JBBitmapInfo HighlightShadow(float highlight, float shadow, JBBitmapInfo info) {
        float[] delta = new float[256];
        for (int c = 0; c < 256; c++) {
            float l = c / 255f;
            delta[c] = 255f * 1.2f * (shadow * l * (1 - l) * (1 - l) + highlight * (1 - l) * l * l);
        }
        int[] px = info.pixels;
        int[] out = new int[px.length];
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            float d = delta[luma(p)];
            out[i] = (p & 0xff000000) | (clamp(((p >> 16) & 255) + d) << 16)
                    | (clamp(((p >> 8) & 255) + d) << 8) | clamp((p & 255) + d);
        }
        return new JBBitmapInfo(info.getWidth(), info.getHeight(), out);
    }

    /**
     * Unsharp mask. strength 0..1 adds up to 1.5 times the detail; radiusRatio is the blur
     * radius as a fraction of the longer side (0.005 = 10 px on 2000 px).
     */
    public static JBBitmapInfo UnsharpMaskImage(float strength, float radiusRatio, JBBitmapInfo info) {
        int radius = Math.max(1, Math.round(radiusRatio * Math.max(info.getWidth(), info.getHeight())));
        return sharpen(info, radius, 1.5f * strength, 0);
    }

    /** A 1 px sharpen at opacity, applied passes times. */
    public static JBBitmapInfo NeoSharpenImage(float opacity, int passes, JBBitmapInfo info) {
        JBBitmapInfo current = Copy(info);
        for (int i = 0; i < passes; i++) {
            JBBitmapInfo next = sharpen(current, 1, opacity, 0);
            releaseBitmapInfo(current);
            current = next;
        }
        return current;
    }

    /** Sharpens at amount with a blur of radius px, leaving differences below 8 levels (noise). */
    public static JBBitmapInfo NeoSmartSharpenImage(float amount, int radius, JBBitmapInfo info) {
        return sharpen(info, radius, amount, 8);
    }

    /** A 1 px sharpen at sharpen, then a high pass over 1% of the longer side at highpass. */
    public static JBBitmapInfo SharpenAndHighpassImage(float sharpen, float highpass, JBBitmapInfo info) {
        JBBitmapInfo sharpened = sharpen(info, 1, sharpen, 0);
        JBBitmapInfo result = highPass(sharpened, 0.01f, highpass);
        releaseBitmapInfo(sharpened);
        return result;
    }

    /*
     Filter engine
     */

    /**
     * Skin smoothing: mixes in a blur (box radius 0.4% of the longer side) by value where the pixel
     * is close to its blurred surroundings, so edges stay sharp.
     */
    public static JBBitmapInfo Smoothing(float value, JBBitmapInfo info) {
        int w = info.getWidth();
        int h = info.getHeight();
        int[] blur = boxBlur(info.pixels, w, h, Math.max(1, Math.round(Math.max(w, h) * 0.004f)));
        int[] px = info.pixels;
        int[] out = new int[px.length];
        for (int i = 0; i < px.length; i++) {
            float k = value * Math.max(0f, 1f - Math.abs(luma(px[i]) - luma(blur[i])) / 24f);
            out[i] = mixPixel(px[i], blur[i], k);
        }
        return new JBBitmapInfo(w, h, out);
    }

    /**
     * Darkens (+) or lightens (-) toward the corners, from 25% of the half diagonal outward;
     * at 1 the corners go black.
     */
    public static JBBitmapInfo Vignetting3(float value, JBBitmapInfo info) {
        int w = info.getWidth();
        int h = info.getHeight();
        float cx = w / 2f;
        float cy = h / 2f;
        float half = (float) Math.sqrt(cx * cx + cy * cy);
        int[] px = info.pixels;
        int[] out = new int[px.length];
        for (int y = 0; y < h; y++) {
            float dy = y + 0.5f - cy;
            for (int x = 0; x < w; x++) {
                float dx = x + 0.5f - cx;
                float k = value * smoothstep(0.25f, 1f, (float) Math.sqrt(dx * dx + dy * dy) / half);
                int p = px[y * w + x];
                int target = k >= 0 ? (p & 0xff000000) : (p | 0x00ffffff);
                out[y * w + x] = mixPixel(p, target, Math.abs(k));
            }
        }
        return new JBBitmapInfo(w, h, out);
    }

    /** A blur close to a Gaussian of the given radius (three box passes); 0 or less copies. */
    public static JBBitmapInfo BlurImage(int radius, JBBitmapInfo info) {
        if (radius <= 0) {
            return Copy(info);
        }
        int box = Math.max(1, Math.round(radius / 2f));
        return new JBBitmapInfo(info.getWidth(), info.getHeight(), boxBlur(info.pixels, info.getWidth(), info.getHeight(), box));
    }

    /**
     * Sharp inside the circle of radius innerRadius about (x, y), blurred beyond outerRadius,
     * with a smooth change between.
     */
    public static JBBitmapInfo OutfocusMask(JBBitmapInfo sharp, JBBitmapInfo blurred, int x, int y, float innerRadius, float outerRadius) {
        int w = sharp.getWidth();
        int h = sharp.getHeight();
        int[] out = new int[w * h];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                float d = (float) Math.hypot(i - x, j - y);
                float k = d >= outerRadius ? 1f : d <= innerRadius ? 0f : smoothstep(innerRadius, outerRadius, d);
                int idx = j * w + i;
                out[idx] = (sharp.pixels[idx] & 0xff000000) | (mixPixel(sharp.pixels[idx], blurred.pixels[idx], k) & 0x00ffffff);
            }
        }
        return new JBBitmapInfo(w, h, out);
    }

    /**
     * Local contrast: the detail layer (128 + image - blurred) blended over the image with
     * blendMode at value; a negative value softens instead.
     */
    public static JBBitmapInfo Clarity(JBBitmapInfo src, JBBitmapInfo blurred, String blendMode, float value) {
        JBBitmapInfo detail = detailLayer(src, blurred);
        JBBitmapInfo result = BlendImage(src, detail, blendMode, value);
        releaseBitmapInfo(detail);
        return result;
    }

    /** Runs the processes of each engine data in order (see the class comment for the names). */
    public static JBBitmapInfo filteredImageWithImage(ArrayList<FilterEngineData> engineData, JBBitmapInfo info) {
        JBBitmapInfo current = Copy(info);
        for (FilterEngineData data : engineData) {
            for (FilterProcess process : data.getProcessList()) {
                JBBitmapInfo next = runProcess(process, current);
                if (next != null) {
                    releaseBitmapInfo(current);
                    current = next;
                }
            }
        }
        return current;
    }

    /*
     Views and stickers
     */

    /**
     * Makes the dark background of src transparent: each pixel of dst gets the alpha of its
     * brightest channel (times src's alpha) and its colour at full strength, so black vanishes,
     * white stays and blurred edges fade. dst must be mutable and as large as src.
     */
    public static void RemoveBackgroundColor(Bitmap src, Bitmap dst) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            int r = (p >> 16) & 255;
            int g = (p >> 8) & 255;
            int b = p & 255;
            int max = Math.max(r, Math.max(g, b));
            if (max == 0) {
                px[i] = 0;
            } else {
                int a = max * (p >>> 24) / 255;
                px[i] = (a << 24) | ((r * 255 / max) << 16) | ((g * 255 / max) << 8) | (b * 255 / max);
            }
        }
        dst.setPixels(px, 0, w, 0, 0, w, h);
    }

    /** A blurred picture of the view at its size, without a tint. */
    public static Bitmap getBlurredScreenShot(Context context, View view) {
        return getBlurredScreenShot(context, view, 0, 0, 0, 0f);
    }

    /**
     * A blurred picture of the view at its size, covered with the colour (red, green, blue) at
     * alpha 0..1. The view is drawn at a quarter size and blurred by 6 dp there.
     */
    public static Bitmap getBlurredScreenShot(Context context, View view, int red, int green, int blue, float alpha) {
        int w = view.getWidth();
        int h = view.getHeight();
        int sw = Math.max(1, w / 4);
        int sh = Math.max(1, h / 4);
        Bitmap small = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(small);
        canvas.scale((float) sw / w, (float) sh / h);
        view.draw(canvas);
        JBBitmapInfo shot = createBitmapInfoWithBitmap(small);
        small.recycle();
        float density = context.getResources().getDisplayMetrics().density;
        JBBitmapInfo blurred = BlurImage(Math.max(1, Math.round(6 * density)), shot);
        releaseBitmapInfo(shot);
        int tint = Color.rgb(red, green, blue);
        for (int i = 0; i < blurred.pixels.length; i++) {
            int p = blurred.pixels[i];
            blurred.pixels[i] = (p & 0xff000000) | (mixPixel(p, tint, alpha) & 0x00ffffff);
        }
        JBBitmapInfo full = ResizeBitmap(w, h, blurred);
        releaseBitmapInfo(blurred);
        Bitmap result = full.getBitmap();
        releaseBitmapInfo(full);
        return result;
    }

    /*
     Process runner
     */

    private static JBBitmapInfo runProcess(FilterProcess process, JBBitmapInfo info) {
        String name = process.getProcessName().toLowerCase(Locale.US);
        String value = process.getStringValue();
        switch (name) {
            case "brightness":
                return Brighten(Float.parseFloat(value), info);
            case "contrast":
                return Contrast(Float.parseFloat(value), info);
            case "saturation":
                return HueSaturation(0f, Float.parseFloat(value), info);
            case "hue":
                return HueSaturation(Float.parseFloat(value), 0f, info);
            case "vibrance":
                return HueSaturationVibrance(0f, 0f, Float.parseFloat(value), info);
            case "temperature":
                return TemperatureTint(Float.parseFloat(value), 0f, info);
            case "tint":
                return TemperatureTint(0f, Float.parseFloat(value), info);
            case "fade":
                return Fade(Float.parseFloat(value), 1.0f, info);
            case "highlight":
                return HighlightShadow(Float.parseFloat(value), 0f, info);
            case "shadow":
                return HighlightShadow(0f, Float.parseFloat(value), info);
            case "vignette":
                return Vignetting3(Float.parseFloat(value), info);
            case "curves": {
                int[] lut = curve(value);
                return mapChannels(info, lut, lut, lut);
            }
            case "curvesred":
                return mapChannels(info, curve(value), identity(), identity());
            case "curvesgreen":
                return mapChannels(info, identity(), curve(value), identity());
            case "curvesblue":
                return mapChannels(info, identity(), identity(), curve(value));
            case "levels": {
                String[] v = value.split(":");
                int[] lut = levels(Float.parseFloat(v[0].trim()), Float.parseFloat(v[1].trim()), Float.parseFloat(v[2].trim()));
                return mapChannels(info, lut, lut, lut);
            }
            case "color":
                return colorLayer(value, info);
            case "highpass": {
                float[] v = process.getFloatValue();
                return highPass(info, v[0], v[1]);
            }
            case "histogram":
                return stretchHistogram(info, process.getFloatValue()[0]);
            default:
                Log.w(TAG, "Unknown engine process: " + process.getProcessName());
                return null;
        }
    }

    /** "#RRGGBB:Mode:opacity": a solid colour layer blended over the image. */
    private static JBBitmapInfo colorLayer(String value, JBBitmapInfo info) {
        String[] v = value.split(":");
        int[] layer = new int[info.pixels.length];
        Arrays.fill(layer, Color.parseColor(v[0].trim()) | 0xff000000);
        JBBitmapInfo layerInfo = new JBBitmapInfo(info.getWidth(), info.getHeight(), layer);
        JBBitmapInfo result = BlendImage(info, layerInfo, v[1].trim(), Float.parseFloat(v[2].trim()));
        releaseBitmapInfo(layerInfo);
        return result;
    }

    /** Detail (blur radius radiusRatio of the longer side) laid over with Overlay at opacity. */
    private static JBBitmapInfo highPass(JBBitmapInfo info, float radiusRatio, float opacity) {
        int radius = Math.max(1, Math.round(radiusRatio * Math.max(info.getWidth(), info.getHeight())));
        JBBitmapInfo blurred = BlurImage(radius, info);
        JBBitmapInfo result = Clarity(info, blurred, "Overlay", opacity);
        releaseBitmapInfo(blurred);
        return result;
    }

    /** Linear stretch of all channels so percent % of the pixels clip at each end of the luma. */
    private static JBBitmapInfo stretchHistogram(JBBitmapInfo info, float percent) {
        int[] histogram = new int[256];
        for (int p : info.pixels) {
            histogram[luma(p)]++;
        }
        long clip = (long) (info.pixels.length * percent / 100f);
        int low = 0;
        for (long count = histogram[0]; low < 255 && count <= clip; count += histogram[++low]) {
        }
        int high = 255;
        for (long count = histogram[255]; high > 0 && count <= clip; count += histogram[--high]) {
        }
        if (high <= low) {
            return Copy(info);
        }
        int[] lut = levels(low, high, 1f);
        return mapChannels(info, lut, lut, lut);
    }

    private static int[] levels(float black, float white, float gamma) {
        int[] lut = new int[256];
        for (int c = 0; c < 256; c++) {
            float t = Math.min(1f, Math.max(0f, (c - black) / (white - black)));
            lut[c] = clamp(255.0 * Math.pow(t, 1.0 / gamma));
        }
        return lut;
    }

    /** "x,y x,y ...": points in 0..255 joined by straight lines, flat beyond the ends. */
    private static int[] curve(String value) {
        String[] parts = value.trim().split("\\s+");
        float[][] points = new float[parts.length][];
        for (int i = 0; i < parts.length; i++) {
            String[] xy = parts[i].split(",");
            points[i] = new float[]{Float.parseFloat(xy[0]), Float.parseFloat(xy[1])};
        }
        Arrays.sort(points, (a, b) -> Float.compare(a[0], b[0]));
        int[] lut = new int[256];
        int k = 0;
        for (int c = 0; c < 256; c++) {
            while (k < points.length - 1 && points[k + 1][0] < c) {
                k++;
            }
            float[] a = points[k];
            float[] b = points[Math.min(k + 1, points.length - 1)];
            if (c <= a[0] || b[0] <= a[0]) {
                lut[c] = clamp(c <= a[0] ? a[1] : b[1]);
            } else {
                lut[c] = clamp(a[1] + (b[1] - a[1]) * Math.min(1f, (c - a[0]) / (b[0] - a[0])));
            }
        }
        return lut;
    }

    private static int[] identity() {
        int[] lut = new int[256];
        for (int c = 0; c < 256; c++) {
            lut[c] = c;
        }
        return lut;
    }

    /*
     Pixel helpers
     */

    private static JBBitmapInfo mapChannels(JBBitmapInfo info, int[] red, int[] green, int[] blue) {
        int[] px = info.pixels;
        int[] out = new int[px.length];
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            out[i] = (p & 0xff000000) | (red[(p >> 16) & 255] << 16) | (green[(p >> 8) & 255] << 8) | blue[p & 255];
        }
        return new JBBitmapInfo(info.getWidth(), info.getHeight(), out);
    }

    /** out = image + amount * (image - blur), only where the difference reaches threshold. */
    private static JBBitmapInfo sharpen(JBBitmapInfo info, int radius, float amount, int threshold) {
        int[] px = info.pixels;
        int[] blur = boxBlur(px, info.getWidth(), info.getHeight(), radius);
        int[] out = new int[px.length];
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            int q = blur[i];
            int result = p & 0xff000000;
            for (int shift = 16; shift >= 0; shift -= 8) {
                int c = (p >> shift) & 255;
                int d = c - ((q >> shift) & 255);
                result |= (Math.abs(d) >= threshold ? clamp(c + amount * d) : c) << shift;
            }
            out[i] = result;
        }
        return new JBBitmapInfo(info.getWidth(), info.getHeight(), out);
    }

    private static JBBitmapInfo detailLayer(JBBitmapInfo src, JBBitmapInfo blurred) {
        int[] out = new int[src.pixels.length];
        for (int i = 0; i < out.length; i++) {
            int p = src.pixels[i];
            int q = blurred.pixels[i];
            int result = 0xff000000;
            for (int shift = 16; shift >= 0; shift -= 8) {
                result |= clamp(128 + ((p >> shift) & 255) - ((q >> shift) & 255)) << shift;
            }
            out[i] = result;
        }
        return new JBBitmapInfo(src.getWidth(), src.getHeight(), out);
    }

    /** Three box blurs of the given radius, each done as two transposing passes. */
    private static int[] boxBlur(int[] px, int w, int h, int radius) {
        int[] a = px.clone();
        int[] b = new int[px.length];
        for (int pass = 0; pass < 3; pass++) {
            boxPassTransposed(a, b, w, h, radius);
            boxPassTransposed(b, a, h, w, radius);
        }
        return a;
    }

    /** Blurs each row of in (w x h) and writes it as a column of out (h x w). Edges repeat. */
    private static void boxPassTransposed(int[] in, int[] out, int w, int h, int r) {
        int div = 2 * r + 1;
        int half = div / 2;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                sa += p >>> 24;
                sr += (p >> 16) & 255;
                sg += (p >> 8) & 255;
                sb += p & 255;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = (((sa + half) / div) << 24) | (((sr + half) / div) << 16)
                        | (((sg + half) / div) << 8) | ((sb + half) / div);
                int add = in[row + Math.min(x + r + 1, w - 1)];
                int sub = in[row + Math.max(x - r, 0)];
                sa += (add >>> 24) - (sub >>> 24);
                sr += ((add >> 16) & 255) - ((sub >> 16) & 255);
                sg += ((add >> 8) & 255) - ((sub >> 8) & 255);
                sb += (add & 255) - (sub & 255);
            }
        }
    }

    /** For mode m, table[b * 256 + t] is the blended channel of base b and top t. */
    private static int[] blendTable(String name) {
        JBImageTextureBlendMode mode = JBImageTextureBlendMode.Normal;
        for (JBImageTextureBlendMode m : JBImageTextureBlendMode.values()) {
            if (m.name().equalsIgnoreCase(name)) {
                mode = m;
            }
        }
        int[] table = new int[256 * 256];
        for (int bi = 0; bi < 256; bi++) {
            float b = bi / 255f;
            for (int ti = 0; ti < 256; ti++) {
                float t = ti / 255f;
                float v;
                switch (mode) {
                    case Multiply: v = b * t; break;
                    case Screen: v = 1 - (1 - b) * (1 - t); break;
                    case Overlay: v = b < 0.5f ? 2 * b * t : 1 - 2 * (1 - b) * (1 - t); break;
                    case HardLight: v = t < 0.5f ? 2 * b * t : 1 - 2 * (1 - b) * (1 - t); break;
                    case SoftLight:
                        if (t <= 0.5f) {
                            v = b - (1 - 2 * t) * b * (1 - b);
                        } else {
                            float d = b <= 0.25f ? ((16 * b - 12) * b + 4) * b : (float) Math.sqrt(b);
                            v = b + (2 * t - 1) * (d - b);
                        }
                        break;
                    case Lighten: v = Math.max(b, t); break;
                    case Darken: v = Math.min(b, t); break;
                    case Add: v = Math.min(1f, b + t); break;
                    case Difference: v = Math.abs(b - t); break;
                    default: v = t; break;
                }
                table[bi * 256 + ti] = clamp(v * 255f);
            }
        }
        return table;
    }

    /**
     * Blends the top (tw x th) over the base rows at (ox, oy) into out, all base-width wide.
     * The weight is opacity times the top's alpha; the base alpha is kept.
     */
    private static void blendRows(int[] base, int[] top, int[] out, int w, int ox, int oy, int tw, int th, int[] table, float opacity) {
        for (int y = 0; y < th; y++) {
            for (int x = 0; x < tw; x++) {
                int i = (oy + y) * w + ox + x;
                int p = base[i];
                int t = top[y * tw + x];
                float k = opacity * (t >>> 24) / 255f;
                int result = p & 0xff000000;
                for (int shift = 16; shift >= 0; shift -= 8) {
                    int c = (p >> shift) & 255;
                    int blended = table[c * 256 + ((t >> shift) & 255)];
                    result |= clamp(c + (blended - c) * k) << shift;
                }
                out[i] = result;
            }
        }
    }

    /** Moves every channel of p toward q by k (0 keeps p, 1 gives q). */
    private static int mixPixel(int p, int q, float k) {
        int result = 0;
        for (int shift = 24; shift >= 0; shift -= 8) {
            int c = (p >>> shift) & 255;
            result |= clamp(c + (((q >>> shift) & 255) - c) * k) << shift;
        }
        return result;
    }

    private static int sample(int[] px, int w, int h, float fx, float fy) {
        fx = Math.min(Math.max(fx, 0f), w - 1);
        fy = Math.min(Math.max(fy, 0f), h - 1);
        int x0 = (int) fx;
        int y0 = (int) fy;
        int x1 = Math.min(x0 + 1, w - 1);
        int y1 = Math.min(y0 + 1, h - 1);
        float ax = fx - x0;
        float ay = fy - y0;
        int p00 = px[y0 * w + x0];
        int p01 = px[y0 * w + x1];
        int p10 = px[y1 * w + x0];
        int p11 = px[y1 * w + x1];
        int result = 0;
        for (int shift = 24; shift >= 0; shift -= 8) {
            float top = ((p00 >>> shift) & 255) * (1 - ax) + ((p01 >>> shift) & 255) * ax;
            float bottom = ((p10 >>> shift) & 255) * (1 - ax) + ((p11 >>> shift) & 255) * ax;
            result |= clamp(top * (1 - ay) + bottom * ay) << shift;
        }
        return result;
    }

    private static int[] halveWidth(int[] px, int w, int h) {
        int nw = w / 2;
        int[] out = new int[nw * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < nw; x++) {
                out[y * nw + x] = average(px[y * w + 2 * x], px[y * w + 2 * x + 1]);
            }
        }
        return out;
    }

    private static int[] halveHeight(int[] px, int w, int h) {
        int nh = h / 2;
        int[] out = new int[w * nh];
        for (int y = 0; y < nh; y++) {
            for (int x = 0; x < w; x++) {
                out[y * w + x] = average(px[2 * y * w + x], px[(2 * y + 1) * w + x]);
            }
        }
        return out;
    }

    private static int average(int p, int q) {
        int result = 0;
        for (int shift = 24; shift >= 0; shift -= 8) {
            result |= ((((p >>> shift) & 255) + ((q >>> shift) & 255) + 1) >> 1) << shift;
        }
        return result;
    }

    private static float[] hueMatrix(float degree) {
        double rad = Math.toRadians(degree);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        return new float[]{
                LR + cos * (1 - LR) - sin * LR, LG - cos * LG - sin * LG, LB - cos * LB + sin * (1 - LB),
                LR - cos * LR + sin * 0.143f, LG + cos * (1 - LG) + sin * 0.140f, LB - cos * LB - sin * 0.283f,
                LR - cos * LR - sin * (1 - LR), LG - cos * LG + sin * LG, LB + cos * (1 - LB) + sin * LB};
    }

    private static float[] saturationMatrix(float s) {
        float r = LR * (1 - s);
        float g = LG * (1 - s);
        float b = LB * (1 - s);
        return new float[]{r + s, g, b, r, g + s, b, r, g, b + s};
    }

    /** The 3x3 product a * b (b applied first). */
    private static float[] multiply(float[] a, float[] b) {
        float[] m = new float[9];
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                m[row * 3 + col] = a[row * 3] * b[col] + a[row * 3 + 1] * b[3 + col] + a[row * 3 + 2] * b[6 + col];
            }
        }
        return m;
    }

    private static int luma(int p) {
        return (299 * ((p >> 16) & 255) + 587 * ((p >> 8) & 255) + 114 * (p & 255)) / 1000;
    }

    private static float smoothstep(float edge0, float edge1, float x) {
        float t = Math.min(1f, Math.max(0f, (x - edge0) / (edge1 - edge0)));
        return t * t * (3 - 2 * t);
    }

    private static int clamp(double v) {
        return v <= 0 ? 0 : v >= 255 ? 255 : (int) (v + 0.5);
    }
}
