/*
 * Applies a fade adjustment driven by one slider running from -1 to 1. Each slider change queues a
 * render on a background executor. Intermediate renders use the smaller tiny bitmap and the final
 * one uses the full preview, and requests that a newer one has overtaken are skipped. The latest
 * result is kept in effectedBitmapInfo: compare mode swaps it with the original, and apply hands
 * it to the image service. processImage replays the same fade on another bitmap from stored slider
 * values.
 */
package com.minovo.nicecam.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.minovo.nicecam.R;
import com.minovo.nicecam.root.RootControllerViewHolder;
import com.minovo.nicecam.root.delegate.ActionControllerDelegate;
import com.minovo.nicecam.service.ImageService;
import com.minovo.nicecam.util.old.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionAdjustFadeController extends ActionAdjustRootController
{

    /**
     * Result currently shown in the preview. It starts as previewBitmapInfo itself, so it can
     * point at a bitmap this controller must not free, which is why every release below skips the
     * preview and tiny bitmaps.
     */
    public JBBitmapInfo effectedBitmapInfo;

    public ActionAdjustFadeController(Context context, RootControllerViewHolder rootHolder, ActionControllerDelegate actionHandler)
    {
        super(context, rootHolder, actionHandler);

        title.add(context.getResources().getString(R.string.adjust_fade));
        functionTextList.addAll(title);
    }

    @Override
    public void setSubMenuValues()
    {
        super.setSubMenuValues();

        // Seek bar.
        setSeekBarCount(1);
        // The neutral value is 0. runProcessQueue and onClickApply both treat 0 as no change at
        // all.
        seekBarMaxValueList.add(1.0f);
        seekBarMinValueList.add(-1.0f);
        seekBarDefaultValueList.add(0.0f);
        Drawable drawableThumb = Utils.getDrawable(context, R.drawable.bar_but_fade);
        int thumbSize = (int) context.getResources().getDimension(R.dimen.adjust_bot_thumb_icon_width);
        // A drawable taken from resources draws within its bounds, so the thumb is given a square
        // whose side comes from the dimension resource.
        drawableThumb.setBounds(0, 0, thumbSize, thumbSize);
        seekBarThumb.add(drawableThumb);
    }

    @Override
    public void didShow()
    {
        super.didShow();

        // Until the first slider move the shown result is the untouched preview.
        effectedBitmapInfo = previewBitmapInfo;
    }

    @Override
    public void runProcessQueue(final boolean isLast)
    {
        // Each request bumps the shared counter and captures the new value. A task whose captured
        // value no longer matches when it runs has been overtaken and does nothing, unless it is
        // the final request. Example: three quick moves capture 5, 6 and 7, and tasks 5 and 6 see
        // 7 and skip.
        previewThreadWorkingCount++;
        final int nowPreviewThreadWorkingCount = previewThreadWorkingCount;
        previewThreadPoolExecutor.execute(new Runnable() {

            @Override
            public void run()
            {
                if (previewThreadWorkingCount == nowPreviewThreadWorkingCount || isLast)
                {
                    // Get preview bitmap info.
                    JBBitmapInfo filteredPreviewBitmapInfo;
                    // The final request renders from the full preview so the result left on screen
                    // has preview resolution. Intermediate ones use the tiny bitmap to keep
                    // dragging responsive.
                    if (isLast)
                    {
                        filteredPreviewBitmapInfo = previewBitmapInfo;
                    }
                    else
                    {
                        filteredPreviewBitmapInfo = tinyBitmapInfo;
                    }

                    // The previous result is released on the UI thread once the new one is shown.
                    final JBBitmapInfo previousBitmapInfo = effectedBitmapInfo;

                    // At zero the untouched preview is shown and no new bitmap is allocated.
                    if (progressValueList.get(0) == 0)
                    {
                        effectedBitmapInfo = previewBitmapInfo;
                    }
                    else
                    {
                        // Get filtered bitmap.
                        effectedBitmapInfo = JBImage.Fade(progressValueList.get(0), 1.0f, filteredPreviewBitmapInfo);
                    }

                    // The bitmap is read here on the worker so the UI-thread task shows exactly
                    // this result, even if the field changes again before that task runs.
                    final Bitmap effectedBitmap = effectedBitmapInfo.getBitmap();
                    mainPreviewImage.post(new Runnable() {
                        public void run()
                        {
                            setMainPreviewImage(effectedBitmap);
                            // Only earlier rendered results are freed; the preview and tiny
                            // bitmaps belong to the controller.
                            if (previousBitmapInfo != null && previousBitmapInfo != previewBitmapInfo && previousBitmapInfo != tinyBitmapInfo)
                            {
                                JBImage.releaseBitmapInfo(previousBitmapInfo);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onCompareIn()
    {
        super.onCompareIn();

        setMainPreviewImage(previewBitmapInfo.getBitmap());
    }

    @Override
    public void onCompareOut()
    {
        super.onCompareOut();

        setMainPreviewImage(effectedBitmapInfo.getBitmap());
    }

    @Override
    public void onClickApply()
    {
        // A zero slider means no change, so the action is cancelled instead of committed.
        if (progressValueList.get(0) == 0)
        {
            delegate.actionControllerCancel(true);
        }
        else
        {
            // The image service takes over this bitmap. Clearing the field keeps dismiss from
            // releasing it.
            ImageService.sharedInstance().setPreviewBitmapInfo(effectedBitmapInfo);
            effectedBitmapInfo = null;

            // Set process values.
            HashMap<Object, Object> processValues = createActionInfoAndProcessMap(progressValueList);

            delegate.actionControllerDidOK(processValues);
        }
    }

    /**
     * This static method needs no controller instance. It expects the map's "values" entry to be a
     * Float list whose first element is the fade amount.
     */
    public static JBBitmapInfo processImage(final Context context, JBBitmapInfo sourceBitmapInfo, HashMap processMap)
    {
        // Get values.
        @SuppressWarnings("unchecked")
        ArrayList<Float> values = (ArrayList<Float>) processMap.get("values");
        return JBImage.Fade(values.get(0), 1.0f, sourceBitmapInfo);
    }

    @Override
    public void dismiss()
    {
        // Frees the last rendered result unless the image service now holds it as its preview.
        // This runs before the base dismiss clears the shared preview and frees the tiny bitmap.
        removeEffectedBitmapInfo(effectedBitmapInfo);
        mainPreviewImage.setBackgroundColor(Color.TRANSPARENT);
        super.dismiss();
    }

}
