/*
 * Runs a source image through an ordered chain of adjustment steps (filter, opacity blends,
 * smoothing, exposure, vignetting, texture-style overlays, focus blur, clarity, overlay) using
 * JBImage routines, and can cache each step's output so later calls reuse it. processedImage
 * copies the source and then, for each function, rotates three buffers: the current target, the
 * image before the last step and the image before that, which the opacity steps blend back
 * against. Two instance maps persist between calls: cacheMap holds per-type result images and
 * cacheValues the value that produced each one, and clearAllCaches and clearCacheWithFunctions
 * release them. Static helpers load and orient a texture bitmap into a function's valueDict, and
 * textureTransform fits that bitmap to the target size before it is blended in.
 */
package com.minovo.nicecam.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.engine.JBImage.JBImageTextureMode;
import com.privodex.lib.engine.JBImage.JBImageTextureTransform;
import com.privodex.lib.others.util.JBAssetUtil;
import com.minovo.nicecam.util.old.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import static com.privodex.lib.engine.JBImage.JBImageTextureMode.JBImageTextureAspectFit;
import static com.privodex.lib.engine.JBImage.JBImageTextureMode.JBImageTextureAspectFit2;
import static com.privodex.lib.engine.JBImage.JBImageTextureMode.JBImageTextureFill;
import static com.privodex.lib.engine.JBImage.JBImageTextureMode.JBImageTexturePattern;
import static com.privodex.lib.engine.JBImage.JBImageTextureMode.JBImageTextureResizedPattern;
import static com.privodex.lib.engine.JBImage.JBImageTextureTransform.JBImageTextureTransformDown;
import static com.privodex.lib.engine.JBImage.JBImageTextureTransform.JBImageTextureTransformFlip;
import static com.privodex.lib.engine.JBImage.JBImageTextureTransform.JBImageTextureTransformFlipDown;
import static com.privodex.lib.engine.JBImage.JBImageTextureTransform.JBImageTextureTransformFlipLeft;
import static com.privodex.lib.engine.JBImage.JBImageTextureTransform.JBImageTextureTransformFlipRight;
import static com.privodex.lib.engine.JBImage.JBImageTextureTransform.JBImageTextureTransformLeft;
import static com.privodex.lib.engine.JBImage.JBImageTextureTransform.JBImageTextureTransformRight;
import static com.privodex.lib.engine.JBImage.createBitmapInfoWithBitmap;

public class FilterProcessManager {

    final static private String TAG = "FilterProcessManager";
    /**
     * Keyed by function type; each value is itself a HashMap whose "image" entry holds a separate
     * copy of that step's output, owned by this manager and released when replaced or cleared.
     */
    private HashMap<String, Object> cacheMap = new HashMap<String, Object>();
    /**
     * Value that produced the cached image under the same key; processedImage compares the current
     * value against it to decide whether a step can be replayed from cacheMap.
     */
    private HashMap<String, Float> cacheValues = new HashMap<String, Float>();


    /**
     * Releases every cached image and empties both maps; the Float values in cacheValues go
     * through clearCacheValue too, where they are only logged.
     */
    public void clearAllCaches() {

        clearBitmapInfo(cacheMap);
        clearBitmapInfo(cacheValues);

        cacheMap.clear();
        cacheValues.clear();

    }

    /**
     * Removes each entry and hands its value to clearCacheValue; a null map is ignored.
     */
    private void clearBitmapInfo(HashMap map) {

        if (map != null) {

            // Keys are first copied into a list so entries are removed from the map while
            // iterating the copy rather than the map's own key set.
            ArrayList<String> keys = new ArrayList<String>();

            for (String key : (Set<String>) map.keySet()) {
                keys.add(key);
            }

            for (int i=0; i < keys.size(); i++) {
                clearCacheValue(map.remove(keys.get(i)));
            }

        }

    }


    /**
     * Drops the cached image and value for one function type. Because processedImage recomputes
     * every step after the first changed or missing one, invalidating one type forces that step
     * and all later steps in the chain to be recomputed on the next cached run.
     */
    public void clearCacheWithFunctions(FunctionObject function) {

        if (cacheMap.containsKey(function.functionType)) {
            clearCacheValue(cacheMap.remove(function.functionType));
        }

        if (cacheValues.containsKey(function.functionType)) {
            cacheValues.remove(function.functionType);
        }

    }

    /**
     * Frees one cached value by its exact runtime class: a JBBitmapInfo goes to
     * JBImage.releaseBitmapInfo, a Bitmap is recycled, and a HashMap has each entry removed and
     * its value freed recursively; other types such as Float are only logged. The getClass()
     * comparison means subclasses are not matched.
     */
    private void clearCacheValue(Object object) {

        if (object != null) {

            Log.e(TAG, "CLEAR CACHE VALUE : " + object.toString());

            if (object.getClass() == JBBitmapInfo.class) {

                JBImage.releaseBitmapInfo((JBBitmapInfo) object);
                

            } else if (object.getClass() == Bitmap.class) {

                ((Bitmap) object).recycle();

            }

            if (object.getClass() == HashMap.class) {

                HashMap map = (HashMap) object;

                for (Object key : map.keySet()) {
                    clearCacheValue(map.remove(key));
                }

            }

        }

    }




    /**
     * Runs the whole chain with caching off: every step is recomputed and nothing is written to
     * cacheMap or cacheValues.
     */
    public JBBitmapInfo processedImage(JBBitmapInfo sourceBitmapInfo,
                                       ThemeObject themeInfo,
                                       FilterObject filterObject, 
                                       ArrayList<FunctionObject> functionInfos) {

        return processedImage(sourceBitmapInfo, themeInfo, filterObject, functionInfos, false);

    }


    /**
     * Wraps a single function in a one-element list and delegates to the list overload.
     */
    public JBBitmapInfo processedImage(JBBitmapInfo sourceBitmapInfo,
                                       ThemeObject themeInfo,
                                       FilterObject filterObject,
                                       FunctionObject functionInfo,
                                       boolean cache) {

        ArrayList<FunctionObject> functionInfos = new ArrayList<FunctionObject>();
        functionInfos.add(functionInfo);

        return processedImage(sourceBitmapInfo, themeInfo, filterObject, functionInfos, cache);

    }


    /**
     * Applies each function in list order and returns a new JBBitmapInfo that the caller owns.
     * With cache true, a step is replayed from cacheMap only while it and every earlier step still
     * match their cached values; from the first mismatch on, all later steps are recomputed and
     * re-cached. Each step leaves a distinct buffer, so the rotation can release the oldest one
     * safely.
     */
    public JBBitmapInfo processedImage(JBBitmapInfo sourceBitmapInfo,
                                     ThemeObject themeInfo,
                                     FilterObject filterObject, 
                                     ArrayList<FunctionObject> functionInfos, 
                                     boolean cache) {


        Log.e(TAG, "PROCESS F:" + filterObject.getFilterName1() + " T:" + themeInfo.getFilterGroupName());

        Utils.logHeap();

        JBBitmapInfo tempBitmapInfo = null;

        // The chain works on a copy, so the caller's sourceBitmapInfo never becomes one of the
        // buffers released below.
        JBBitmapInfo targetImage = JBImage.Copy(sourceBitmapInfo);
        JBBitmapInfo originImage = null;
        JBBitmapInfo originImage2 = null;

        // Once true it stays true for the rest of the list, since a recomputed step changes the
        // input of every later step. Example: for functions A, B, C where only A's cached value
        // still matches, A is replayed from cache while B and C are recomputed.
        boolean newCache = false;

        for (int i=0; i < functionInfos.size(); i++) {

            FunctionObject functionInfo     = functionInfos.get(i);
            String          functionType    = functionInfo.functionType;
            float           functionValue   = functionInfo.value;

            Log.e(TAG, "PROCESS FUNCTION TYPE : " + functionType + " VALUE : " + functionValue);

            // 0. 처리할 필요 있는지 확인하기
            if (newCache || !cacheValues.containsKey(functionType) || cacheValues.get(functionType) != functionInfo.value) {
                // Reached when an earlier step was recomputed, when this type was never cached, or
                // when its cached value differs from the current one; the stored Float is unboxed
                // for the numeric comparison.
                newCache = true;
            }


            // 캐쉬 사용하고 새로운 캐쉬 사용할 필요가 없을 경우 이 부분만 패쓰
            if (!cache || newCache) {

                // Set even when cache is false, keeping every later function on this compute path.
                newCache = true;

                // 1. 필요할 때만 재사용할 값을 얻어오기..
                JBBitmapInfo resultBitmapInfo = null;
                // Becomes this type's cacheMap entry when cache is true; only its "image" key is
                // filled.
                HashMap<String, Object> infoMap = new HashMap<String, Object>();

                // Records whether a branch produced a new image; if it stays false the input is
                // copied through below, so each step still yields its own buffer.
                boolean modified = false;


                if (FunctionObject.FunctionType.kRKFunctionFilter.equalsIgnoreCase(functionInfo.functionType)) {

                    Log.e(TAG, "PROCESS FILTER");

                    // The filter always runs when this type is reached and works on the current
                    // target rather than the original source.
                    resultBitmapInfo = filterObject.filteredImage(targetImage, null);

                    Log.e(TAG, "PROCESS FILTER END");

                    modified = true;
                }


                else if (FunctionObject.FunctionType.kRKFunctionOpacity.equalsIgnoreCase(functionInfo.functionType)) {

                    Log.e(TAG, "PROCESS OPACITY");

                    // Mixes the image from before the previous step (originImage) with the current
                    // one: exactly 1 copies the current image, exactly 0 copies the earlier one,
                    // and any other value is passed to BlendImage in Normal mode as the strength.
                    if (functionInfo.value == 1.0f) {
                        resultBitmapInfo = JBImage.Copy(targetImage);
                    } else if (functionInfo.value == 0.0f) {
                        resultBitmapInfo = JBImage.Copy(originImage);
                    } else {
                        resultBitmapInfo = JBImage.BlendImage(originImage, targetImage, "Normal", functionInfo.value);
                    }

                    Log.e(TAG, "PROCESS OPACITY END");

                    modified = true;
                }


                else if (FunctionObject.FunctionType.kRKFunctionOpacity2.equalsIgnoreCase(functionInfo.functionType)) {

                    Log.e(TAG, "PROCESS OPACITY2");

                    // Same as opacity but reaches two steps back to originImage2, so with value 0
                    // the result is the image from before the two previous steps.
                    if (functionInfo.value == 1.0f) {
                        resultBitmapInfo = JBImage.Copy(targetImage);
                    } else if (functionInfo.value == 0.0f) {
                        resultBitmapInfo = JBImage.Copy(originImage2);
                    } else {
                        resultBitmapInfo = JBImage.BlendImage(originImage2, targetImage, "Normal", functionInfo.value);
                    }

                    Log.e(TAG, "PROCESS OPACITY2 END");

                    modified = true;
                }




                else if (FunctionObject.FunctionType.kRKFunctionSmoothing.equalsIgnoreCase(functionInfo.functionType)) {

                    // Runs only when not skipped and moved from its initial value; otherwise the
                    // input passes through unchanged.
                    if (!functionInfo.skip && functionInfo.value != functionInfo.initValue) {

                        Log.e(TAG, "PROCESS SMOOTHING");

                        // With caching, a smoothed image at full strength 1.0 is computed once,
                        // kept in valueDict and then blended over the target at value * 0.8, so
                        // later value changes only redo the blend; value 0.5 gives blend strength
                        // 0.4. Without caching, smoothing runs directly at value * 0.8.
                        if (cache) {

                            JBBitmapInfo smoothingImage;

                            if (functionInfo.valueDict.containsKey("smoothingImage")) {
                                smoothingImage = (JBBitmapInfo) functionInfo.valueDict.get("smoothingImage");
                            } else {
                                smoothingImage = JBImage.Smoothing(1.0f, targetImage);

                                if (cache) {
                                    if (functionInfo.valueDict.containsKey("smoothingImage")) {
                                        clearCacheValue(functionInfo.valueDict.remove("smoothingImage"));
                                    }
                                    functionInfo.valueDict.put("smoothingImage", smoothingImage);
                                }
                            }

                            resultBitmapInfo = JBImage.BlendImage(targetImage, smoothingImage, "Normal", functionInfo.value * 0.8f);

                        } else {
                            resultBitmapInfo = JBImage.Smoothing(functionInfo.value * 0.8f, targetImage);
                        }

                        Log.e(TAG, "PROCESS SMOOTHING END");

                        modified = true;

                    }

                }


                else if (FunctionObject.FunctionType.kRKFunctionExposure.equalsIgnoreCase(functionInfo.functionType)) {

                    // Exposure passes the raw value to Brighten, only when it differs from
                    // initValue.
                    if (functionInfo.value != functionInfo.initValue) {

                        Log.e(TAG, "PROCESS BRIGHTEN");

                        resultBitmapInfo = JBImage.Brighten(functionInfo.value, targetImage);

                        Log.e(TAG, "PROCESS BRIGHTEN END");

                        modified = true;

                    }

                }


                else if (FunctionObject.FunctionType.kRKFunctionVignetting.equalsIgnoreCase(functionInfo.functionType)) {

                    if (functionInfo.value != functionInfo.initValue) {

                        Log.e(TAG, "PROCESS VIGNETTING3");

                        // The value is scaled by 0.8 before vignetting, so value 1.0 is applied as
                        // 0.8.
                        resultBitmapInfo = JBImage.Vignetting3(functionInfo.value * 0.8f, targetImage);

                        Log.e(TAG, "PROCESS VIGNETTING3 END");

                        modified = true;

                    }

                }


                else if (FunctionObject.FunctionType.kRKFunctionTexture.equalsIgnoreCase(functionInfo.functionType) ||
                         FunctionObject.FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(functionInfo.functionType) ||
                         FunctionObject.FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(functionInfo.functionType)) {

                    // Texture, light leak and film grain share this path: the "textureImage"
                    // bitmap put into valueDict by refreshTextureWithFilter is fitted to the
                    // target size using the filter's fill mode, blended with the filter's blend
                    // mode at the function value, and the fitted copy is released. If no usable
                    // texture is present, textureTransform returns null and the step passes
                    // through.
                    Bitmap textureImage = (Bitmap) functionInfo.valueDict.get("textureImage");
                    JBBitmapInfo textureTransedBitmapInfo = textureTransform(textureImage, textureTransformWithModeName(filterObject.getFilterTextureFill()), targetImage.getWidth(), targetImage.getHeight());

                    if (textureTransedBitmapInfo != null) {

                        Log.e(TAG, "PROCESS TEXTURE");

                        resultBitmapInfo = JBImage.BlendImage(targetImage,
                                textureTransedBitmapInfo,
                                filterObject.getFilterTextureBlend(),
                                functionInfo.value);

                        JBImage.releaseBitmapInfo(textureTransedBitmapInfo);

                        Log.e(TAG, "PROCESS TEXTURE END");

                        modified = true;

                    }

                }



                else if (FunctionObject.FunctionType.kRKFunctionStrength.equalsIgnoreCase(functionInfo.functionType)) {

                    // Focus blur does nothing when skipped or left at its initial value.
                    if (functionInfo.skip || functionInfo.value == functionInfo.initValue) {

                    } else {

                        Log.e(TAG, "PROCESS BLUR");

                        JBBitmapInfo blurImage;

                        boolean blurNewCache = false;

                        // With caching, the blurred image in valueDict is reused only while its
                        // stored blurImageValue equals the current value; otherwise a new blur is
                        // made.
                        if (cache && functionInfo.valueDict.containsKey("blurImageValue") && (Float)functionInfo.valueDict.get("blurImageValue") == functionInfo.value) {
                            blurImage = (JBBitmapInfo) functionInfo.valueDict.get("blurImage");
                        } else {

                            int w = targetImage.getWidth();
                            int h = targetImage.getHeight();

                            float wp = 0.02f;
                            // Radius is 2% of the shorter side times 0.6 times the value: for
                            // 1000x1500 at value 1.0 that is 1000 * 0.02 * 0.6 = 12 pixels,
                            // truncated by the int cast.
                            float blur = (w < h ? w : h) * wp * 0.6f * functionInfo.value;

                            blurImage = JBImage.BlurImage((int)blur, targetImage);

                            blurNewCache = true;

                            // The old blur image is released and replaced together with its value,
                            // so valueDict keeps one blur image and the value that made it.
                            if (cache) {

                                if (functionInfo.valueDict.containsKey("blurImage")) {
                                    clearCacheValue(functionInfo.valueDict.remove("blurImage"));
                                    functionInfo.valueDict.remove("blurImageValue");
                                }

                                functionInfo.valueDict.put("blurImage", blurImage);
                                functionInfo.valueDict.put("blurImageValue", functionInfo.value);

                            }

                        }

                        if (blurImage != null) {

                            int w = targetImage.getWidth();
                            int h = targetImage.getHeight();

                            // Focus geometry is relative: blurX and blurY are fractions of width
                            // and height, blurRadius and blurDistance fractions of the longer
                            // side, and all four must be present in valueDict as Float values.
                            float r = Math.max(w, h);

                            Log.i(TAG, "functionInfo.valueDict : " + functionInfo.valueDict);

                            float x = (float)functionInfo.valueDict.get("blurX") * w;
                            float y = (float)functionInfo.valueDict.get("blurY") * h;

                            float r1 = (float)functionInfo.valueDict.get("blurRadius") * r;
                            float r2 = (float)functionInfo.valueDict.get("blurDistance") * r;
                            // The soft band is 20% of the distance, capped at the radius so the
                            // inner edge r1 - r2 never drops below zero. Example: longer side
                            // 2000, radius 0.3, distance 0.5 gives r1 = 600 and r2 = 1000 * 0.2 =
                            // 200, so the mask fades from 400 to 800.
                            float wp = 0.2f;
                            r2 = r2 * wp;
                            if (r2 > r1) r2 = r1;

                            resultBitmapInfo = JBImage.OutfocusMask(targetImage, blurImage, (int)x, (int)y, r1 - r2, r1 + r2);

                            // An uncached blur is freed right away; a cached one stays owned by
                            // valueDict.
                            if (!cache && blurNewCache) {
                                JBImage.releaseBitmapInfo(blurImage);
                            }

                            modified = true;

                        }

                        Log.e(TAG, "PROCESS BLUR END");

                    }

                }


                else if (FunctionObject.FunctionType.kRKFunctionClarity.equalsIgnoreCase(functionInfo.functionType)) {

                    Log.e(TAG, "PROCESS CLARITY");

                    // The theme supplies [strength, radius fraction] and a blend mode. The radius
                    // comes from the longer side, is capped at 250 and halved because the blur
                    // runs on a half-size copy: longer side 3000 with fraction 0.05 gives 150,
                    // then 75.
                    ArrayList<Float> clarity = themeInfo.getClarity();

                    float clarityValue = clarity.get(0);
                    float clarityRadius = clarity.get(1);
                    String clarityBlend = themeInfo.getClarityBlend();

                    float radiusValue = (targetImage.getWidth() > targetImage.getHeight() ?
                            targetImage.getWidth() : targetImage.getHeight()) * clarityRadius;

                    if (radiusValue > 250.0f) radiusValue = 250.0f;

                    radiusValue *= 0.5f;


                    JBBitmapInfo clarity_temp = targetImage;

                    int width = (int) (clarity_temp.getWidth() * 0.5f);
                    int height = (int) (clarity_temp.getHeight() * 0.5f);

                    // Downscale, blur, then upscale back to the target size; each intermediate is
                    // released once the next one exists, and Clarity combines the target with the
                    // blurred version.
                    JBBitmapInfo resizingBitmapInfo = JBImage.ResizeBitmap(width, height, clarity_temp);
                    JBBitmapInfo blurBitmapInfo = JBImage.BlurImage((int)radiusValue, resizingBitmapInfo);

                    JBImage.releaseBitmapInfo(resizingBitmapInfo);
                    resizingBitmapInfo = JBImage.ResizeBitmap(targetImage.getWidth(), targetImage.getHeight(), blurBitmapInfo);
                    JBImage.releaseBitmapInfo(blurBitmapInfo);
                    resultBitmapInfo = JBImage.Clarity(targetImage, resizingBitmapInfo, clarityBlend, clarityValue);
                    JBImage.releaseBitmapInfo(resizingBitmapInfo);


                    Log.e(TAG, "PROCESS CLARITY END");

                    modified = true;

                }


                else if (FunctionObject.FunctionType.kRKFunctionOverlay.equalsIgnoreCase(functionInfo.functionType)) {

                    // Blends the image with a copy of itself in Normal mode at the value, only
                    // when the value differs from initValue; the copy is freed afterwards.
                    if (functionInfo.value != functionInfo.initValue) {

                        Log.e(TAG, "PROCESS OVERLAY");

                        JBBitmapInfo copy = JBImage.Copy(targetImage);

                        resultBitmapInfo = JBImage.BlendImage(targetImage, copy, "Normal", functionInfo.value);

                        JBImage.releaseBitmapInfo(copy);

                        Log.e(TAG, "PROCESS OVERLAY END");

                        modified = true;

                    }

                }



                // Pass-through: a copy keeps the rotation able to release the input without
                // touching the result.
                if (!modified) {
                    resultBitmapInfo = JBImage.Copy(targetImage);
                }

                // 2. 재사용할 값 추가..
                if (cache) {

                    Log.e(TAG, "CACHE BITMAP INFO");

                    // The previous cached image for this type is released before replacement, and
                    // a separate copy of the result is stored so the cache survives when the
                    // rotation later releases targetImage.
                    if (cacheMap.containsKey(functionType)) {
                        clearCacheValue(((HashMap) cacheMap.remove(functionType)).get("image"));
                    }

                    infoMap.put("image", JBImage.Copy(resultBitmapInfo));
                    cacheMap.put(functionType, infoMap);
                    cacheValues.put(functionType, functionValue);

                    Log.e(TAG, "CACHE BITMAP INFO END");

                }

                // 2.5 기존의 각 임시로 생성해 놓았던 이미지 해제
                JBImage.releaseBitmapInfo(originImage2);


                // 3. 다시 대체하기..
                originImage2 = originImage;
                // The oldest buffer was released just above, so shifting keeps three live buffers
                // with this step's result as the new target.
                originImage = targetImage;
                targetImage = resultBitmapInfo;

            } else {

                // Cache hit: this step and every earlier one matched their cached values, so a
                // copy of the cached output becomes the new target and the cached image stays
                // intact. The buffers rotate exactly as on the compute path, so opacity steps
                // after a cached one still see the right earlier images.
                HashMap<String, Object> cachedInfoMap = (HashMap<String, Object>) cacheMap.get(functionType);
                JBBitmapInfo cachedBitmapInfo = (JBBitmapInfo)cachedInfoMap.get("image");

                // 2.1 copy from cached bitmap info
                tempBitmapInfo = JBImage.Copy(cachedBitmapInfo);

                // 2.2 Release origin image
                JBImage.releaseBitmapInfo(originImage2);

                // 2.3 다시 대체하기..
                originImage2 = originImage;
                originImage = targetImage;
                targetImage = tempBitmapInfo;

            }

        }


        // Release image
        JBImage.releaseBitmapInfo(originImage2);
        // Only targetImage survives the loop; with an empty list it is the copy of the source.
        JBImage.releaseBitmapInfo(originImage);

        Utils.logHeap();

        Log.e(TAG, "RETURN TARGET BITMAP INFO");

        return targetImage;


    }













    /*

     Texture Utils

     */

    public static void refreshTextureWithFilter(FilterObject filterObject, FunctionObject functionObject, JBAssetUtil.BitmapType bitmapType, JBImageTextureTransform textureTransform) {

        // Loads the filter's texture asset into functionObject.valueDict under "textureImage",
        // recycling any previous bitmap first; texture and light-leak bitmaps are reoriented by
        // NeoTextureImage, film grain is stored as loaded. When the filter names no texture, the
        // old bitmap is recycled and removed, so processedImage's texture step passes through.
        synchronized (FilterProcessManager.class) {

            if (filterObject.getFilterTextureName() != null) {

                synchronized (FilterProcessManager.class) {

                    if (functionObject.valueDict.containsKey("textureImage")) {
                        ((Bitmap) functionObject.valueDict.remove("textureImage")).recycle();
                    }

                    Bitmap bitmap = JBAssetUtil.getTextureBitmap(filterObject.getFilterTextureName(), bitmapType);

                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();

                    if (FunctionObject.FunctionType.kRKFunctionTexture.equalsIgnoreCase(functionObject.functionType)) {

                        bitmap = NeoTextureImage(bitmap, textureTransform, w, h);

                        functionObject.valueDict.put("textureImage", bitmap);
                    }

                    else if (FunctionObject.FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(functionObject.functionType)) {

                        functionObject.valueDict.put("textureImage", bitmap);

                    } else if (FunctionObject.FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(functionObject.functionType)) {

                        bitmap = NeoTextureImage(bitmap, textureTransform, w, h);

                        functionObject.valueDict.put("textureImage", bitmap);

                    }

                }

            }

            else {

                if (functionObject.valueDict.containsKey("textureImage")) {
                    ((Bitmap)functionObject.valueDict.remove("textureImage")).recycle();
                }

            }

        }

    }


    /**
     * Builds a mirror matrix and a rotation matrix about the bitmap's centre and applies their
     * product over the w by h region. FlipLeft and FlipRight mirror horizontally, Flip and
     * FlipDown vertically; Right and FlipRight rotate 90 degrees, Left and FlipLeft 180, Down and
     * FlipDown 270; any other transform leaves that matrix as identity. The centre uses integer
     * division, so w = 101 pivots at 50.
     */
    public static Bitmap NeoTextureImage(Bitmap bitmap, JBImageTextureTransform textureTransform, int w, int h) {

        synchronized (FilterProcessManager.class) {

            Matrix transMatrix = new Matrix();
            Matrix scaleMatrix = new Matrix();
            Matrix rotationMatrix = new Matrix();


            if (textureTransform == JBImageTextureTransformFlipLeft
                    || textureTransform == JBImageTextureTransformFlipRight) {
                scaleMatrix.setScale(-1f, 1f, (w/2), (h/2));
            } else if (textureTransform == JBImageTextureTransformFlip
                    || textureTransform == JBImageTextureTransformFlipDown) {
                scaleMatrix.setScale(1f, -1f, (w/2), (h/2));
            }

            if (textureTransform == JBImageTextureTransformRight
                    || textureTransform == JBImageTextureTransformFlipRight) {
                rotationMatrix.postRotate(90, (w/2), (h/2));
            } else if (textureTransform == JBImageTextureTransformLeft
                    || textureTransform == JBImageTextureTransformFlipLeft) {
                rotationMatrix.postRotate(180, (w/2), (h/2));
            } else if (textureTransform == JBImageTextureTransformDown
                    || textureTransform == JBImageTextureTransformFlipDown) {
                rotationMatrix.postRotate(270, (w/2), (h/2));
            }


            // setConcat(scale, rotation) applies the rotation to points first and the mirror
            // second.
            transMatrix.setConcat(scaleMatrix, rotationMatrix);

            return Bitmap.createBitmap(bitmap, 0, 0, w, h, transMatrix, false);

        }

    }


    /**
     * Matches the mode name case-insensitively; null or an unrecognised name falls back to
     * AspectFit.
     */
    public synchronized JBImageTextureMode textureTransformWithModeName(String modeName) {

        if (modeName != null) {

            if (modeName.equalsIgnoreCase("AspectFit2")) {
                return JBImageTextureMode.JBImageTextureAspectFit2;
            } else if (modeName.equalsIgnoreCase("AspectFit")) {
                return JBImageTextureMode.JBImageTextureAspectFit;
            } else if (modeName.equalsIgnoreCase("Pattern")) {
                return JBImageTextureMode.JBImageTexturePattern;
            } else if (modeName.equalsIgnoreCase("ResizedPattern")) {
                return JBImageTextureMode.JBImageTextureResizedPattern;
            } else if (modeName.equalsIgnoreCase("Fill")) {
                return JBImageTextureMode.JBImageTextureFill;
            }

        }

        return JBImageTextureMode.JBImageTextureAspectFit;

    }



    /**
     * Returns a new JBBitmapInfo of the texture fitted by the given mode, or null when the bitmap
     * is null, recycled or the mode matches no branch. Intermediate bitmaps are recycled and the
     * caller's bitmap is left untouched.
     */
    public synchronized JBBitmapInfo textureTransform(Bitmap bitmap, JBImageTextureMode textureTransform, int w, int h) {

        JBBitmapInfo bitmapInfo = null;

        if (bitmap != null && !bitmap.isRecycled()) {

            Bitmap newBitmap = null;

            if (textureTransform == JBImageTextureAspectFit) {

                // Scales the texture to a square of the longer side, ignoring its aspect, then
                // crops the centre: for 1200x800 the square is 1200x1200, offsetY is 200 and the
                // crop is 1200x800.
                int r = Math.max(w, h);

                Bitmap tempBitmap = Bitmap.createScaledBitmap(bitmap, r, r, true);

                int offsetX = (r > w ? (r - w) / 2 : 0);
                int offsetY = (r > h ? (r - h) / 2 : 0);

                newBitmap = Bitmap.createBitmap(tempBitmap,
                        offsetX, offsetY,
                        w, h);

                // createBitmap and createScaledBitmap can return the very object they were given,
                // so the temporary is recycled only when it is neither the crop nor the input.
                if (newBitmap != tempBitmap && bitmap != tempBitmap) {
                    tempBitmap.recycle();
                }

            } else if (textureTransform == JBImageTextureAspectFit2) {

                // Produces a square of the shorter side without cropping, so the result can be
                // smaller than the target on one axis: 1200x800 gives 800x800.
                int r = Math.min(w, h);

                newBitmap = Bitmap.createScaledBitmap(bitmap, r, r, true);

            } else if (textureTransform == JBImageTexturePattern) {

                // Tiles the texture at its own size across a w by h canvas using a repeating
                // shader.
                newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(newBitmap);
                BitmapShader shader = new BitmapShader(bitmap,
                        Shader.TileMode.REPEAT,
                        Shader.TileMode.REPEAT);

                Paint paint = new Paint();
                paint.setShader(shader);

                canvas.drawPaint(paint);

            } else if (textureTransform == JBImageTextureResizedPattern) {

                // The factor is the smaller of w / textureWidth and h / textureHeight, and the
                // tile size is the target size times that factor: target 1200x800 with a 600x600
                // texture gives min(2.0, 1.333), so a 1600x1066 tile.
                double multipler = (float)w/(float)bitmap.getWidth() < (float)h/(float)bitmap.getHeight() ?
                        (float)w/(float)bitmap.getWidth() : (float)h/(float)bitmap.getHeight();

                Bitmap tempBitmap = Bitmap.createScaledBitmap(bitmap,
                        (int) (w* multipler),
                        (int) (h* multipler), true);

                newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(newBitmap);
                BitmapShader shader = new BitmapShader(tempBitmap,
                        Shader.TileMode.REPEAT,
                        Shader.TileMode.REPEAT);

                Paint paint = new Paint();
                paint.setShader(shader);

                canvas.drawPaint(paint);

                if (tempBitmap != bitmap) {
                    tempBitmap.recycle();
                }

            } else if (textureTransform == JBImageTextureFill) {

                // Stretches to exactly w by h, ignoring the texture's aspect.
                newBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);

            }

            // The new bitmap is converted and then recycled unless it is the input bitmap itself,
            // so the returned JBBitmapInfo is the only result kept.
            if (newBitmap != null) {
                bitmapInfo = createBitmapInfoWithBitmap(newBitmap);

                if (newBitmap != bitmap) {
                    newBitmap.recycle();
                }
            }

        }

        return bitmapInfo;

    }

    /*

     Texture Utils END

     */
}
