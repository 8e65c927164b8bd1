/*
 * Applies a highlight and shadow adjustment through two sliders, each from -1 to 1, with index 0
 * for highlight and index 1 for shadow. Slider changes queue renders on a background executor;
 * stale intermediate requests are skipped, and only the final one uses the full preview. Each
 * result is swapped into effectedBitmapInfo on the UI thread at the moment it is displayed. Apply
 * renders again from the full preview and gives that bitmap to the image service. processImage
 * replays both values on another bitmap.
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

public class ActionAdjustHighlightController extends ActionAdjustRootController
{

    /**
     * Result currently shown. It can be previewBitmapInfo itself, which is never released through
     * this field.
     */
    public JBBitmapInfo effectedBitmapInfo;

    public ActionAdjustHighlightController(Context context, RootControllerViewHolder rootHolder, ActionControllerDelegate actionHandler)
    {
        super(context, rootHolder, actionHandler);

        title.add(context.getResources().getString(R.string.adjust_highlight));
        title.add(context.getResources().getString(R.string.adjust_shadow));
        functionTextList.addAll(title);
    }

    @Override
    public void setSubMenuValues()
    {
        super.setSubMenuValues();

        // Seek bar.
        setSeekBarCount(2);
        // The lists are filled in slider order, so index 0 of each list is highlight and index 1
        // is shadow, matching the order of the titles.
        seekBarMaxValueList.add(1.0f);
        seekBarMaxValueList.add(1.0f);
        seekBarMinValueList.add(-1.0f);
        seekBarMinValueList.add(-1.0f);
        seekBarDefaultValueList.add(0.0f);
        seekBarDefaultValueList.add(0.0f);
        Drawable drawableThumb0 = Utils.getDrawable(context, R.drawable.bar_but_highlight);
        Drawable drawableThumb1 = Utils.getDrawable(context, R.drawable.bar_but_adj_shadow);
        int thumbSize = (int) context.getResources().getDimension(R.dimen.adjust_bot_thumb_icon_width);
        drawableThumb0.setBounds(0, 0, thumbSize, thumbSize);
        drawableThumb1.setBounds(0, 0, thumbSize, thumbSize);
        seekBarThumb.add(drawableThumb0);
        seekBarThumb.add(drawableThumb1);
    }

    @Override
    public void didShow()
    {
        super.didShow();

        // Until a slider moves, the shown result is the untouched preview.
        effectedBitmapInfo = previewBitmapInfo;
    }

    @Override
    public void runProcessQueue(final boolean isLast)
    {
        // The captured counter value lets a task detect that a newer request was queued after it.
        // Such a task skips its work unless it is the final one.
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
                    // The final request uses the full preview; intermediate ones use the smaller
                    // tiny bitmap.
                    if (isLast)
                    {
                        filteredPreviewBitmapInfo = previewBitmapInfo;
                    }
                    else
                    {
                        filteredPreviewBitmapInfo = tinyBitmapInfo;
                    }

                    final JBBitmapInfo newBitmapInfo;
                    // The untouched preview is used only when both sliders are at 0. One nonzero
                    // value, such as 0.5 with 0, still renders both through HighlightShadow.
                    if (progressValueList.get(0) == 0 && progressValueList.get(1) == 0)
                    {
                        newBitmapInfo = previewBitmapInfo;
                    }
                    else
                    {
                        // Get filtered bitmap.
                        newBitmapInfo = JBImage.HighlightShadow(progressValueList.get(0), progressValueList.get(1),
                                filteredPreviewBitmapInfo);
                    }

                    // The result is swapped in, the old one released and the bitmap set on the view
                    // through post() on the UI thread.
                    mainPreviewImage.post(new Runnable() {
                        // The swap happens on the UI thread together with showing the result,
                        // which keeps the field and the displayed bitmap in step. The old result
                        // is freed first unless it is the preview or tiny bitmap.
                        public void run()
                        {
                            // Release bitmap info.
                            if (effectedBitmapInfo != null && effectedBitmapInfo != previewBitmapInfo && effectedBitmapInfo != tinyBitmapInfo)
                            {
                                JBImage.releaseBitmapInfo(effectedBitmapInfo);
                            }
                            effectedBitmapInfo = newBitmapInfo;
                            setMainPreviewImage(newBitmapInfo.getBitmap());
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
        // With both sliders at zero there is nothing to apply, so the action is cancelled.
        if (progressValueList.get(0) == 0 && progressValueList.get(1) == 0)
        {
            delegate.actionControllerCancel(true);
        }
        else
        {
            // This renders again from the full previewBitmapInfo because the last preview may have
            // come from the tiny bitmap. The preview-only result is then freed and the fresh one
            // is given to the image service.
            JBBitmapInfo resultBitmapInfo = JBImage.HighlightShadow(progressValueList.get(0), progressValueList.get(1),
                    previewBitmapInfo);
            setMainPreviewImage(resultBitmapInfo.getBitmap());
            if (effectedBitmapInfo != null && effectedBitmapInfo != previewBitmapInfo && effectedBitmapInfo != tinyBitmapInfo)
            {
                JBImage.releaseBitmapInfo(effectedBitmapInfo);
            }
            ImageService.sharedInstance().setPreviewBitmapInfo(resultBitmapInfo);
            // Cleared so that dismiss does not release the bitmap that the image service now
            // holds.
            effectedBitmapInfo = null;

            // Set process values.
            HashMap<Object, Object> processValues = createActionInfoAndProcessMap(progressValueList);

            delegate.actionControllerDidOK(processValues);
        }
    }

    /**
     * It expects the map's "values" entry to be a Float list holding the highlight value and then
     * the shadow value.
     */
    public static JBBitmapInfo processImage(final Context context, JBBitmapInfo sourceBitmapInfo, HashMap processMap)
    {
        // Get values.
        @SuppressWarnings("unchecked")
        ArrayList<Float> values = (ArrayList<Float>) processMap.get("values");
        return JBImage.HighlightShadow(values.get(0), values.get(1), sourceBitmapInfo);
    }

    @Override
    public void dismiss()
    {
        // Frees the shown result unless the image service holds it, before the base dismiss drops
        // the preview and tiny bitmaps.
        removeEffectedBitmapInfo(effectedBitmapInfo);
        mainPreviewImage.setBackgroundColor(Color.TRANSPARENT);
        super.dismiss();
    }

}
