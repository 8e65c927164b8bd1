/*
 * Provides a brightness and contrast adjustment with two sliders, following the same render, post
 * and release flow as the other slider controllers. Brightness and contrast are chained: contrast
 * works on the brightened bitmap, and the intermediate is freed. A dismissed flag and the
 * controller's own monitor coordinate the pool thread with onClickApply and dismiss. This keeps a
 * queued render from replacing or reading effectedBitmapInfo while those methods release it.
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

public class ActionAdjustExposureController extends ActionAdjustRootController {
	
	private static String TAG = "ExposureController";
	
	/**
	 * Current rendered result. It is previewBitmapInfo when both sliders are zero, an allocated
	 * render otherwise, and null after apply.
	 */
	public JBBitmapInfo effectedBitmapInfo;
	
	/**
	 * Written only under the controller lock in dismiss and didShow's reset path, and read under
	 * the same lock by the worker, so no render starts after dismissal.
	 */
	private boolean dismissed;

	public ActionAdjustExposureController(Context context, RootControllerViewHolder controllerViewHolder, ActionControllerDelegate delegate) {
		super(context, controllerViewHolder, delegate);
		
		// 상단 메뉴
		title.add(context.getResources().getString(R.string.adjust_brightness));
		title.add(context.getResources().getString(R.string.adjust_contrast));
		functionTextList.addAll(title);
	}
	
	@Override
	public void setSubMenuValues() {
		super.setSubMenuValues();
		
		setSeekBarCount(2);
		
		seekBarMaxValueList.add(1.0f);
		// Contrast spans half the brightness range, -0.5 to 0.5, against -1 to 1 for brightness.
		seekBarMaxValueList.add(0.5f);
		seekBarMinValueList.add(-1.0f);
		seekBarMinValueList.add(-0.5f);
		seekBarDefaultValueList.add(0.0f);
		seekBarDefaultValueList.add(0.0f);
		
		Drawable brightnessThumbDrawable = Utils.getDrawable(context, R.drawable.bar_but_exposure);
		Drawable constrastThumbDrawable = Utils.getDrawable(context, R.drawable.bar_but_contrast);
		int barButtonWidth = (int) context.getResources().getDimension(R.dimen.adjust_bot_thumb_icon_width);
		
		brightnessThumbDrawable.setBounds(0, 0, barButtonWidth, barButtonWidth);
		constrastThumbDrawable.setBounds(0, 0, barButtonWidth, barButtonWidth);
		
		seekBarThumb.add(brightnessThumbDrawable);
		seekBarThumb.add(constrastThumbDrawable);
	}
	
	@Override
	public void didShow() {
		super.didShow();
		
		// Reset on every show so a reopened controller renders again.
		dismissed = false;
		effectedBitmapInfo = previewBitmapInfo;
	}
	
	public void runProcessQueue(boolean isLast) {
		previewThreadWorkingCount++;
		final int nowPreviewThreadWorkingCount = previewThreadWorkingCount;
		
		previewThreadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// The whole render runs under the same monitor as onClickApply and dismiss, so
				// those cannot free or swap effectedBitmapInfo mid-render.
				synchronized (ActionAdjustExposureController.this) {
				if(!dismissed && (previewThreadWorkingCount == nowPreviewThreadWorkingCount || isLast)) {
					JBBitmapInfo targetBitmapInfo = (isLast) ? previewBitmapInfo : tinyBitmapInfo;
					
					// Release rendered bitmap info once the view shows the new info.
					final JBBitmapInfo oldBitmapInfo = effectedBitmapInfo;
					
					if(progressValueList.get(0) == 0f && progressValueList.get(1) == 0f) {
						effectedBitmapInfo = previewBitmapInfo;
					} else {
						// Each step runs only for a nonzero slider. With both set, the brightened
						// result feeds Contrast and is then freed, since it is not the target.
						// With only brightness set, that result is kept. With only contrast set,
						// source is still the target and is not freed.
						JBBitmapInfo source = targetBitmapInfo;
						
						// Brightness
						if(progressValueList.get(0) != 0f) {
							effectedBitmapInfo = JBImage.Brighten(progressValueList.get(0), source);
							source = effectedBitmapInfo;
						}
						
						// Contrast
						if(progressValueList.get(1) != 0f) {
							effectedBitmapInfo = JBImage.Contrast(progressValueList.get(1), source);
							if(source != targetBitmapInfo) {
								JBImage.releaseBitmapInfo(source);
							}
						}
					}
					
					final Bitmap effectedBitmap = effectedBitmapInfo.getBitmap();
					
					// The UI runnable runs outside the lock and frees the previous render only
					// after the new bitmap is shown. Shared previewBitmapInfo and tinyBitmapInfo
					// are left alone.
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
		if(progressValueList.get(0) == 0f && progressValueList.get(1) == 0f) {
			delegate.actionControllerCancel(true);
		} else {
			// The last render may be the tiny one, so a full-size render goes to ImageService.
			HashMap map = createActionInfoAndProcessMap(progressValueList);
			// The lock keeps a pending worker from writing effectedBitmapInfo between the release
			// and the null assignment.
			synchronized (this) {
				removeEffectedBitmapInfo(effectedBitmapInfo);
				ImageService.sharedInstance().setPreviewBitmapInfo(processImage(context, previewBitmapInfo, map));
				effectedBitmapInfo = null;	// CAN NOT RELEASE BITMAP INFO. JUST ASSIGN NULL.
			}
			
			delegate.actionControllerDidOK(map);
		}
	}
	
	/**
	 * Both steps always run, even when one value is 0. The brightened intermediate is freed, and
	 * only the contrast result is returned.
	 */
	public static JBBitmapInfo processImage(Context context, JBBitmapInfo bitmapInfo, HashMap map) {
		ArrayList<Float> progressValueList = (ArrayList<Float>) map.get("values");
		JBBitmapInfo source = bitmapInfo;
		
		JBBitmapInfo brighten = JBImage.Brighten(progressValueList.get(0), source);
		JBBitmapInfo contrast = JBImage.Contrast(progressValueList.get(1), brighten);
		
		JBImage.releaseBitmapInfo(brighten);
		
		return contrast;
	}
	
	public void dismiss() {
		synchronized (this) {
			// Setting the flag under the lock makes every queued worker skip rendering once its
			// turn comes.
			dismissed = true;
			removeEffectedBitmapInfo(effectedBitmapInfo);
		}
		
		mainPreviewImage.setBackgroundColor(Color.TRANSPARENT);
		
		super.dismiss();
	}
}
