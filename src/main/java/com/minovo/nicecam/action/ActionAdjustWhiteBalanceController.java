/*
 * Drives the white-balance adjustment with two sliders, temperature at index 0 and tint at index
 * 1. Each change queues a job that calls TemperatureTint on the tiny image during a drag, or on
 * the full preview for the last request, and posts the result to the preview view.
 * previewThreadWorkingCount lets stale queued jobs skip their work. The preview is reused, and
 * apply cancels, only when both values are 0. Otherwise apply stores the result in ImageService
 * and reports both values, which processImage reads in the same order.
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

public class ActionAdjustWhiteBalanceController extends ActionAdjustRootController {

	public ActionAdjustWhiteBalanceController(Context context, RootControllerViewHolder controllerViewHolder, ActionControllerDelegate actionControllerDelegate) {
		super(context, controllerViewHolder, actionControllerDelegate);
		// Titles are added in slider order, so index 0 is temperature and index 1 is tint,
		// matching progressValueList and processImage.
		title.add(context.getResources().getString(R.string.adjust_color_temp));
		title.add(context.getResources().getString(R.string.adjust_tint));
		functionTextList.addAll(title);
	}
	
	@Override
	public void setSubMenuValues() {
		super.setSubMenuValues();

		setSeekBarCount(2);

		// Both sliders run from -1 to 1 and default to 0, the value that means no change.
		seekBarMaxValueList.add(1.0f);
		seekBarMinValueList.add(-1.0f);
		seekBarDefaultValueList.add(0.0f);

		seekBarMaxValueList.add(1.0f);
		seekBarMinValueList.add(-1.0f);
		seekBarDefaultValueList.add(0.0f);
		
		Drawable temperatureDrawable = Utils.getDrawable(context, R.drawable.bar_but_colortemp);
		Drawable tintDrawable = Utils.getDrawable(context, R.drawable.bar_but_tint);
		int iconSize = (int) context.getResources().getDimension(R.dimen.adjust_bot_thumb_icon_width);
		temperatureDrawable.setBounds(0, 0, iconSize, iconSize);
		tintDrawable.setBounds(0, 0, iconSize, iconSize);
		seekBarThumb.add(temperatureDrawable);
		seekBarThumb.add(tintDrawable);
	}

	// Processed image.
	public JBBitmapInfo effectedBitmapInfo;

	public void didShow() {
		super.didShow();

		// Starts as the shared preview; the release check below never frees it.
		effectedBitmapInfo = previewBitmapInfo;
	}
	
	public void runProcessQueue(final boolean isLast) {
		// Ticket for this request; older queued jobs skip their work unless they carry isLast.
		++previewThreadWorkingCount;
        final int nowPreviewThreadWorkingCount = previewThreadWorkingCount;

		previewThreadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {

				if (previewThreadWorkingCount == nowPreviewThreadWorkingCount || isLast) {
					
					JBBitmapInfo sourceBitmapInfo = previewBitmapInfo;
					// Drag updates render from the tiny image, and the last request renders from
					// the full preview.
					if (!isLast) {
						sourceBitmapInfo = tinyBitmapInfo;
					}

					// Frees only a result this controller made, not the shared preview or tiny
					// images.
					if (effectedBitmapInfo != null &&
							effectedBitmapInfo != previewBitmapInfo && 
							effectedBitmapInfo != tinyBitmapInfo) {
						JBImage.releaseBitmapInfo(effectedBitmapInfo);
					}

					// Both values must be 0 to skip processing. For example, temperature 0 with
					// tint 0.3 still calls TemperatureTint(0, 0.3, source).
					if (progressValueList.get(0) == 0.0f && progressValueList.get(1) == 0.0f) {
						effectedBitmapInfo = previewBitmapInfo;
					} else {
						effectedBitmapInfo =  JBImage.TemperatureTint(progressValueList.get(0), progressValueList.get(1), sourceBitmapInfo);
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
		// Shows the original while compare is held.
		setMainPreviewImage(previewBitmapInfo.getBitmap());
	}

	@Override
	public void onCompareOut() {
		super.onCompareOut();
		// Restores the current result when compare is released.
		setMainPreviewImage(effectedBitmapInfo.getBitmap());
	}
	
	@Override
	public void onClickApply() {
		// Cancels only when both sliders are at 0; any other value commits the result.
		if (progressValueList.get(0) == 0.0f && progressValueList.get(1) == 0.0f) {
            delegate.actionControllerCancel(true);
			return;
		}
		// In order not to discard image that have been applied effect.
		ImageService.sharedInstance().setPreviewBitmapInfo(effectedBitmapInfo);

		// Cleared because ImageService now owns the image, so dismiss does not pass it on for
		// removal.
		effectedBitmapInfo = null;

		delegate.actionControllerDidOK(createActionInfoAndProcessMap(progressValueList));
	}
	
	public static JBBitmapInfo processImage(Context context, JBBitmapInfo bitmapInfo, HashMap<String, Object> processMap) {
		
		@SuppressWarnings("unchecked")
		ArrayList<Float> progressValues = (ArrayList<Float>) processMap.get("values");
		
		// Reads index 0 as temperature and index 1 as tint, the order in which the sliders were
		// set up.
		float color = progressValues.get(0).floatValue();
		float tint = progressValues.get(1).floatValue();
		return JBImage.TemperatureTint(color, tint, bitmapInfo);		
	}

	public void dismiss() {

		// After apply this is null, because the image moved to ImageService.
		removeEffectedBitmapInfo(effectedBitmapInfo);
		mainPreviewImage.setBackgroundColor(Color.TRANSPARENT);
		
		super.dismiss();
	}
}
