/*
 * Drives the vibrance adjustment. Each slider change queues a job that calls HueSaturationVibrance
 * with hue and saturation at 0 and the slider value as vibrance, then posts the result to the main
 * preview view. During a drag, jobs render from tinyBitmapInfo; only the last request renders from
 * the full preview. previewThreadWorkingCount lets stale queued jobs skip their work. Apply stores
 * the result in ImageService and reports the slider values, and processImage makes the same call
 * on another image.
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

public class ActionAdjustVibranceController extends ActionAdjustRootController {

	public ActionAdjustVibranceController(Context context, RootControllerViewHolder controllerViewHolder, ActionControllerDelegate actionControllerDelegate) {
		super(context, controllerViewHolder, actionControllerDelegate);
		title.add(context.getResources().getString(R.string.adjust_vibrance));
		functionTextList.addAll(title);
	}
	
	@Override
	public void setSubMenuValues() {
		super.setSubMenuValues();

		setSeekBarCount(1);

		seekBarMaxValueList.add(1.0f);
		seekBarMinValueList.add(-1.0f);
		// The range is -1 to 1 around 0; at 0 the preview is reused and apply cancels.
		seekBarDefaultValueList.add(0.0f);
		
		Drawable iconDrawable = Utils.getDrawable(context, R.drawable.bar_but_vibrance);
		int iconSize = (int) context.getResources().getDimension(R.dimen.adjust_bot_thumb_icon_width);
		iconDrawable.setBounds(0, 0, iconSize, iconSize);
		seekBarThumb.add(iconDrawable);
	}

	// Processed image.
	public JBBitmapInfo effectedBitmapInfo;

	public void didShow() {
		super.didShow();

		// Starts as the shared preview so that compare-out works before any job has run. The
		// release check never frees it while it points there.
		effectedBitmapInfo = previewBitmapInfo;
	}
	
	public void runProcessQueue(final boolean isLast) {
		// Ticket for this request; a job that is no longer the newest does nothing unless isLast
		// is set.
		++previewThreadWorkingCount;
        final int nowPreviewThreadWorkingCount = previewThreadWorkingCount;

		previewThreadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {

				if (previewThreadWorkingCount == nowPreviewThreadWorkingCount || isLast) {
					
					JBBitmapInfo sourceBitmapInfo = previewBitmapInfo;
					// Intermediate updates render from the tiny image. Only the last request
					// renders at preview size, so the image that gets applied is full size.
					if (!isLast) {
						sourceBitmapInfo = tinyBitmapInfo;
					}

					// Frees the previous result before replacing it, but skips the shared preview
					// and tiny images, which later frames still need.
					if (effectedBitmapInfo != null &&
							effectedBitmapInfo != previewBitmapInfo && 
							effectedBitmapInfo != tinyBitmapInfo) {
						JBImage.releaseBitmapInfo(effectedBitmapInfo);
					}

					if (progressValueList.get(0) == 0.0f) {
						// At zero vibrance the preview itself is shown, even mid-drag, so there is
						// no new image to free on the next run.
						effectedBitmapInfo = previewBitmapInfo;
					} else {
						effectedBitmapInfo =  JBImage.HueSaturationVibrance(0.0f, 0.0f, progressValueList.get(0), sourceBitmapInfo);
					}

					final Bitmap effectedBitmap = effectedBitmapInfo.getBitmap();

					// Set effected bitmap image.
					mainPreviewImage.post(new Runnable() {
						@Override
						public void run() {
							setMainPreviewImage(effectedBitmap);
						}
					});
				}
			}
		});
	}
	
	@Override
	public void onCompareIn() {
		super.onCompareIn();
		// Shows the original while compare is held; onCompareOut restores the result.
		setMainPreviewImage(previewBitmapInfo.getBitmap());
	}

	@Override
	public void onCompareOut() {
		super.onCompareOut();
		setMainPreviewImage(effectedBitmapInfo.getBitmap());
	}

	@Override
	public void onClickApply() {
		// A value of 0 means no change, so the action is cancelled instead of committed.
		if (progressValueList.get(0) == 0.0f) {
            delegate.actionControllerCancel(true);
			return;
		}
		// In order not to discard image that have been applied effect.
		ImageService.sharedInstance().setPreviewBitmapInfo(effectedBitmapInfo);

		// Cleared because ImageService now holds the image, so dismiss does not pass it on for
		// removal.
		effectedBitmapInfo = null;

		delegate.actionControllerDidOK(createActionInfoAndProcessMap(progressValueList));
	}
	
	public static JBBitmapInfo processImage(Context context, JBBitmapInfo bitmapInfo, HashMap<String, Object> processMap) {
		
		@SuppressWarnings("unchecked")
		ArrayList<Float> progressValues = (ArrayList<Float>) processMap.get("values");
		
		// For example, stored values [0.4] run HueSaturationVibrance(0, 0, 0.4) on the given
		// image.
		float vibrance = progressValues.get(0).floatValue();
		return JBImage.HueSaturationVibrance(0.0f, 0.0f, vibrance, bitmapInfo);
	}

	public void dismiss() {

		// After apply this is null, because the image moved to ImageService.
		removeEffectedBitmapInfo(effectedBitmapInfo);
		mainPreviewImage.setBackgroundColor(Color.TRANSPARENT);
		
		super.dismiss();
	}
}
