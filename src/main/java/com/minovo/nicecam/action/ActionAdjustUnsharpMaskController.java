/*
 * Drives the sharpen adjustment. When the controller is shown, a new thread sharpens the preview
 * once with radius 1.0 and amount 0.005 into cachedBitmapInfo. Each slider change then queues a
 * job that blends the preview with that cached image, using the slider value as the blend weight,
 * instead of sharpening again. Queued jobs share previewThreadWorkingCount so that only the newest
 * request, or the last one, updates the view. Apply gives the result to ImageService and reports
 * the slider values, processImage re-applies the effect to another image from those values, and
 * dismiss frees the cached image.
 */
package com.minovo.nicecam.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.JBThread;
import com.minovo.nicecam.R;
import com.minovo.nicecam.root.RootControllerViewHolder;
import com.minovo.nicecam.root.delegate.ActionControllerDelegate;
import com.minovo.nicecam.service.ImageService;
import com.minovo.nicecam.util.old.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionAdjustUnsharpMaskController extends ActionAdjustRootController {

	public ActionAdjustUnsharpMaskController(Context context, RootControllerViewHolder controllerViewHolder, ActionControllerDelegate actionControllerDelegate) {
		super(context, controllerViewHolder, actionControllerDelegate);
		title.add(context.getResources().getString(R.string.adjust_sharpen));
		functionTextList.addAll(title);
	}
	
	@Override
	public void setSubMenuValues() {
		super.setSubMenuValues();
		
		setSeekBarCount(1);

		seekBarMaxValueList.add(1.0f);
		seekBarMinValueList.add(0.0f);
		// The slider starts at 0; at 0 the preview is shown unchanged, and apply cancels instead
		// of applying.
		seekBarDefaultValueList.add(0.0f);
		
		Drawable iconDrawable = Utils.getDrawable(context, R.drawable.bar_but_sharpen);
		int iconSize = (int) context.getResources().getDimension(R.dimen.adjust_bot_thumb_icon_width);
		iconDrawable.setBounds(0, 0, iconSize, iconSize);
		seekBarThumb.add(iconDrawable);
	}

	// Processed image.
	public JBBitmapInfo cachedBitmapInfo;
	/**
	 * Points at the shared preview at first, and later at blends that this controller owns, so any
	 * release must first rule out the preview and tiny images.
	 */
	public JBBitmapInfo effectedBitmapInfo;

	public void didShow() {
		super.didShow();
		
		JBThread.runAsync(new Runnable() {
			@Override
			public void run() {
				// Slider jobs spin until this assignment lands, so no blend can run before the
				// full-strength image exists.
				cachedBitmapInfo = JBImage.UnsharpMaskImage(1.0f, 0.005f, previewBitmapInfo);
			}
		}, JBThread.Type.NEW);
		
		// Set at once so that compare-out has an image before any slider job has run.
		effectedBitmapInfo = previewBitmapInfo;
	}
	
	public void runProcessQueue(final boolean isLast) {
		// Each call takes a ticket. A queued job whose ticket is no longer the latest skips its
		// work unless it is the last request, so fast slider moves collapse into the newest one.
		++previewThreadWorkingCount;
        final int nowPreviewThreadWorkingCount = previewThreadWorkingCount;

		previewThreadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
		        	
				// Wait until the fully sharpened image has been prepared.
				while (cachedBitmapInfo == null) {
					// Sleeps in short steps, so a job queued before the background sharpen
					// finishes holds its pool thread until then.
					JBThread.sleepCurrentThreadUnException(0.01f);
				}
				
				if (previewThreadWorkingCount == nowPreviewThreadWorkingCount || isLast) {
					
					// Free only a result this controller made, once the view shows the new one.
					// The preview and tiny images are shared, so freeing them would break later frames.
					final JBBitmapInfo oldBitmapInfo = effectedBitmapInfo;
					
					float radius = progressValueList.get(0);
					if (radius == 0.0f) {
				    	effectedBitmapInfo = previewBitmapInfo;
					} else {
						// The slider value becomes the weight of a Normal blend between the
						// original and the full-strength sharpened image.
						effectedBitmapInfo = JBImage.BlendImage(previewBitmapInfo, cachedBitmapInfo, "Normal", radius);
					}
					
					final Bitmap effectedBitmap = effectedBitmapInfo.getBitmap();

					// Set effected bitmap image.
					mainPreviewImage.post(new Runnable() {
						@Override
						public void run() {
							setMainPreviewImage(effectedBitmap);
							if (oldBitmapInfo != null &&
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

	@Override
	public void onCompareIn() {
		super.onCompareIn();
		// While compare is held the untouched preview is shown; onCompareOut puts the current
		// result back.
		setMainPreviewImage(previewBitmapInfo.getBitmap());
	}

	@Override
	public void onCompareOut() {
		super.onCompareOut();
		setMainPreviewImage(effectedBitmapInfo.getBitmap());
	}

	@Override
	public void onClickApply() {
		
		// A value of 0 changes nothing, so the action is cancelled rather than committed.
		if (progressValueList.get(0) == 0.0f) {
            delegate.actionControllerCancel(true);
			return;
		}

		// In order not to discard image that have been applied effect.
		ImageService.sharedInstance().setPreviewBitmapInfo(effectedBitmapInfo);

		// Cleared after ImageService takes the image, so dismiss passes null to
		// removeEffectedBitmapInfo rather than that image.
		effectedBitmapInfo = null;

		delegate.actionControllerDidOK(createActionInfoAndProcessMap(progressValueList));
	}
	
	public static JBBitmapInfo processImage(Context context, JBBitmapInfo bitmapInfo, HashMap<String, Object> processMap) {
		
		@SuppressWarnings("unchecked")
		ArrayList<Float> progressValues = (ArrayList<Float>) processMap.get("values");
		
		// Here the slider value is used directly as the unsharp radius, with the same 0.005
		// amount, instead of as a blend weight.
		float radius = progressValues.get(0);
		float amount = 0.005f;
		return JBImage.UnsharpMaskImage(radius, amount, bitmapInfo);
	}

	public void dismiss() {

		removeEffectedBitmapInfo(effectedBitmapInfo);
		// The cached sharpened image belongs only to this controller. The null check covers the
		// case where the background job never set it.
		if (cachedBitmapInfo != null) {
			JBImage.releaseBitmapInfo(cachedBitmapInfo);
			cachedBitmapInfo = null;
		}
		mainPreviewImage.setBackgroundColor(Color.TRANSPARENT);
		
		super.dismiss();
	}
}
