/*
 * Provides a two-slider hue and saturation adjustment on top of the shared adjust controller.
 * Slider positions are kept in progressValueList, with index 0 for hue and index 1 for saturation.
 * Each runProcessQueue call renders on the preview thread pool, posts the result to the main
 * preview, and frees the render it replaces. Apply re-renders the full preview through the static
 * processImage and passes that result to ImageService.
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

public class ActionAdjustColorController extends ActionAdjustRootController {
	
	private static String TAG = "ColorController";
	
	/**
	 * Current rendered result. It is previewBitmapInfo itself when both sliders are zero, a
	 * separately allocated render otherwise, and null after apply.
	 */
	public JBBitmapInfo effectedBitmapInfo;
	
	public ActionAdjustColorController(Context context, RootControllerViewHolder controllerViewHolder, ActionControllerDelegate delegate) {
		super(context, controllerViewHolder, delegate);
		
		// 상단 메뉴
		title.add(context.getResources().getString(R.string.adjust_hue));
		title.add(context.getResources().getString(R.string.adjust_saturation));
		functionTextList.addAll(title);
	}
	
	@Override
	public void setSubMenuValues() {
		super.setSubMenuValues();
		
		// Two seek bars, so every list below gets two entries in hue-then-saturation order,
		// matching title indices 0 and 1.
		setSeekBarCount(2);
		
		// Both sliders span -1 to 1 with a default of 0. Zero on both sliders counts as no change
		// in runProcessQueue and onClickApply.
		seekBarMaxValueList.add(1.0f);
		seekBarMaxValueList.add(1.0f);
		seekBarMinValueList.add(-1.0f);
		seekBarMinValueList.add(-1.0f);
		seekBarDefaultValueList.add(0.0f);
		seekBarDefaultValueList.add(0.0f);
		
		Drawable hueThumbDrawable = Utils.getDrawable(context, R.drawable.bar_but_hue);
		Drawable satDrawable = Utils.getDrawable(context, R.drawable.bar_but_saturation);
		int barButtonWidth = (int) context.getResources().getDimension(R.dimen.adjust_bot_thumb_icon_width);
		
		hueThumbDrawable.setBounds(0, 0, barButtonWidth, barButtonWidth);
		satDrawable.setBounds(0, 0, barButtonWidth, barButtonWidth);
		
		seekBarThumb.add(hueThumbDrawable);
		seekBarThumb.add(satDrawable);
	}
	
	@Override
	public void didShow() {
		super.didShow();
		
		// Starting from the unedited preview gives compare-out a bitmap to show. The release check
		// in runProcessQueue never frees this value because it is previewBitmapInfo.
		effectedBitmapInfo = previewBitmapInfo;
	}
	
	public void runProcessQueue(boolean isLast) {
		// Each call bumps the counter and captures the new value. A queued task renders only if no
		// newer call has arrived by the time it runs, so fast slider moves drop stale frames. A
		// call with isLast true always renders.
		previewThreadWorkingCount++;
		final int nowPreviewThreadWorkingCount = previewThreadWorkingCount;
		
		previewThreadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (previewThreadWorkingCount == nowPreviewThreadWorkingCount || isLast) {
					
					// Intermediate frames work on the small bitmap; the final frame uses the full
					// preview.
					JBBitmapInfo targetBitmapInfo = (isLast) ? previewBitmapInfo : tinyBitmapInfo;
					
					// Release rendered bitmap info once the view shows the new info.
					final JBBitmapInfo oldBitmapInfo = effectedBitmapInfo;
					
					if(progressValueList.get(0) == 0f && progressValueList.get(1) == 0f) {
						effectedBitmapInfo = previewBitmapInfo;
					} else {
						// Hue and saturation
						effectedBitmapInfo = JBImage.HueSaturationVibrance(progressValueList.get(0), progressValueList.get(1), 0f, targetBitmapInfo);
					}
					
					final Bitmap effectedBitmap = effectedBitmapInfo.getBitmap();
					
					// The UI runnable sets the new bitmap before freeing the old render, so the
					// view never shows a released bitmap. previewBitmapInfo and tinyBitmapInfo are
					// shared sources and are not freed here.
					mainPreviewImage.post(new Runnable() {
						public void run() {
							setMainPreviewImage(effectedBitmap);
							if(oldBitmapInfo != null &&
									oldBitmapInfo != previewBitmapInfo && 
									oldBitmapInfo != tinyBitmapInfo) {
								JBImage.releaseBitmapInfo(oldBitmapInfo);
							}
						}
					});
				}
			}
		});
	}
	
	public void onCompareIn() {
		super.onCompareIn();
		
		setMainPreviewImage(previewBitmapInfo.getBitmap());
	}
	
	public void onCompareOut() {
		super.onCompareOut();
		
		setMainPreviewImage(effectedBitmapInfo.getBitmap());
	}
	
	public void onClickApply() {
		// With both sliders at zero nothing is applied, and the controller is cancelled instead.
		if(progressValueList.get(0) == 0f && progressValueList.get(1) == 0f) {
			delegate.actionControllerCancel(true);
		} else {
			// The last render may be the tiny one, so a full-size render goes to ImageService.
			HashMap map = createActionInfoAndProcessMap(progressValueList);
			removeEffectedBitmapInfo(effectedBitmapInfo);
			ImageService.sharedInstance().setPreviewBitmapInfo(processImage(context, previewBitmapInfo, map));
			effectedBitmapInfo = null;	// CAN NOT RELEASE BITMAP INFO. JUST ASSIGN NULL.
			
			delegate.actionControllerDidOK(map);
		}
	}
	
	/**
	 * Static, so the result depends only on the input bitmap and the list stored under "values":
	 * hue from index 0, saturation from index 1, vibrance fixed at 0.
	 */
	public static JBBitmapInfo processImage(Context context, JBBitmapInfo bitmapInfo, HashMap map) {
		ArrayList<Float> progressValueList = (ArrayList<Float>) map.get("values");
		return JBImage.HueSaturationVibrance(progressValueList.get(0), progressValueList.get(1), 0f, bitmapInfo);
	}
	
	public void dismiss() {
		mainPreviewImage.setBackgroundColor(Color.TRANSPARENT);
		
		removeEffectedBitmapInfo(effectedBitmapInfo);
		
		super.dismiss();
	}
}
