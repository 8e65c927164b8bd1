/*
 * Runs the sharpen adjustment. It previews by cross-fading two pre-sharpened copies of the preview
 * stacked above the main image, and it records the seek bar value plus a radius when applied. Both
 * copies are built once on a background thread in didShow, and after that seek bar changes only
 * adjust their alpha. isFirstProcessWorking is set in willShow and cleared once that background
 * work finishes. The static processImage applies SharpenAndHighpassImage to a full image, using
 * the two recorded values.
 */
package com.minovo.nicecam.action;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.minovo.nicecam.R;
import com.minovo.nicecam.root.RootControllerViewHolder;
import com.minovo.nicecam.root.delegate.ActionControllerDelegate;
import com.minovo.nicecam.service.ImageService;
import com.minovo.nicecam.util.old.Size;
import com.minovo.nicecam.util.old.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionAdjustSharpenController extends ActionAdjustRootController {
	
	public ImageView effectedImageView;
	public ImageView effectedImageView2;
	
	public JBBitmapInfo effectedBitmapInfo;
	public JBBitmapInfo effectedBitmapInfo2;
	
	/**
	 * The strength of the first preview sharpen, set by updateMaxOpacity to at most 1.
	 */
	public float maxOpacity = 1;
	/**
	 * Appended to the recorded values on apply and passed to processImage as its second value.
	 */
	private float radius = 3;
	
	public ActionAdjustSharpenController(Context context, RootControllerViewHolder controllerViewHolder, ActionControllerDelegate delegate) {
		super(context, controllerViewHolder, delegate);

		this.title.add(context.getResources().getString(R.string.adjust_sharpen));
		this.functionTextList.addAll(title);
	}
	
	@Override
	public void setSubMenuValues () {
		super.setSubMenuValues();
		
		useTinyBitmap = false;
		
		this.setSeekBarCount(1);
		
		this.seekBarMaxValueList.add(100.0f);
		this.seekBarMinValueList.add(0.0f);
		this.seekBarDefaultValueList.add(0.0f);

		Drawable shiftThumb = Utils.getDrawable(context, R.drawable.bar_but_sharpen);
		int iconWidth = (int) context.getResources().getDimension(R.dimen.adjust_bot_thumb_icon_width);
		shiftThumb.setBounds(0, 0, iconWidth, iconWidth);
		
		this.seekBarThumb.add(shiftThumb);
		
	}
	
	@Override
	public void init() {
		// The overlay views exist before super.init runs, and the processing layout is built after
		// it.
		effectedImageView = new ImageView(context);
		effectedImageView2 = new ImageView(context);
		super.init();

		createProcessingLayout(context);
	}
	
	@Override
	public void runProcessQueue(boolean isReset) {
		setSharpenedPreviewAlphaWithValue((float) progressValueList.get(0));
	}
	
	private void setSharpenedPreviewAlphaWithValue(float value) {
		// Below 0.5 only the first layer fades in, at twice the value; from 0.5 on, the first
		// layer is fully opaque and the second fades in. For example, 0.25 gives alphas 0.5 and 0,
		// and 0.75 gives 1 and 0.5.
		if((float)progressValueList.get(0) < 0.5f) {
			
			effectedImageView.setAlpha(value * 2);
			effectedImageView2.setAlpha(0);
			
		} else {
			effectedImageView.setAlpha(1);
			effectedImageView2.setAlpha((value - 0.5f) * 2);
		}
	}
	
	@Override
	public void willShow() {
		// The flag is set before the base show; the background task in
		// sharpeningPreviewImageAtFirst clears it.
		isFirstProcessWorking = true;
		super.willShow();
	}
	
	@Override
	public void didShow() {
		super.didShow();
		
		updateMaxOpacity();
		sharpeningPreviewImageAtFirst();
	}

	@Override
	public void willHide() {
		super.willHide();
		
		effectedImageView.setVisibility(View.INVISIBLE);
		effectedImageView2.setVisibility(View.INVISIBLE);
	}
	
	
	private void updateMaxOpacity() {
		
		ImageService imageService = ImageService.sharedInstance();
		Size previewSize = imageService.getPreviewSize();
		Size originalSize = imageService.getOriginalImageSize();
		
		// The preview-to-original ratio is taken along the longer side. For example, an original
		// of 4000×3000 with a preview of 1000×750 gives 0.25; any ratio above 1 is capped at 1.
		if((Integer) originalSize.width > (Integer) originalSize.height) {
			maxOpacity = (Integer) previewSize.width / (float) (Integer) originalSize.width;
		} else {
			maxOpacity = (Integer) previewSize.height / (float) (Integer) originalSize.height;
		}
		
		if(maxOpacity > 1) {
			maxOpacity = 1;
		}
	}
	
	private void sharpeningPreviewImageAtFirst() {
		
		Matrix baseMatrix = mainPreviewAttacher.getDisplayMatrix();

		// Both overlays copy the main preview's layout params and display matrix so that they line
		// up with it exactly. They start fully transparent.
		effectedImageView.setLayoutParams(mainPreviewImage.getLayoutParams());
		effectedImageView.setScaleType(ImageView.ScaleType.MATRIX);
		effectedImageView.setImageMatrix(baseMatrix);
		effectedImageView.setAlpha(0);

		effectedImageView2.setLayoutParams(mainPreviewImage.getLayoutParams());
		effectedImageView2.setScaleType(ImageView.ScaleType.MATRIX);
		effectedImageView2.setImageMatrix(baseMatrix);
		effectedImageView2.setAlpha(0);
		
		int index = actionLayout.indexOfChild(mainPreviewImage);
		// The second overlay sits above the first, which matches the alpha order used in
		// setSharpenedPreviewAlphaWithValue.
		actionLayout.addView(effectedImageView, (index+1));
		actionLayout.addView(effectedImageView2, (index+2));
		
		previewThreadPoolExecutor.execute(new Runnable() {
			
			@Override
			public void run() {

				ImageService imageService = ImageService.sharedInstance();
				previewBitmapInfo = imageService.getPreviewBitmapInfo();
				// The second image is a further sharpen of the first, not of the plain preview.
				effectedBitmapInfo = JBImage.NeoSharpenImage(maxOpacity, 1, previewBitmapInfo);
				effectedBitmapInfo2 = JBImage.NeoSmartSharpenImage(0.75f, 3, effectedBitmapInfo);
				
				// The bitmaps are set on the UI thread through post. The flag below is cleared on
				// the worker thread, possibly before that post has run.
				effectedImageView.post(new Runnable() {
					
					@Override
					public void run() {
						effectedImageView.setImageBitmap(effectedBitmapInfo.getBitmap());
						effectedImageView2.setImageBitmap(effectedBitmapInfo2.getBitmap());
					}
				});
				
				isFirstProcessWorking = false;
			}
		});
		
	}
	
	@Override
	public void onCompareIn() {
		super.onCompareIn();
		
		effectedImageView.setVisibility(View.INVISIBLE);
		effectedImageView2.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onCompareOut() {
		super.onCompareOut();
		
		effectedImageView.setVisibility(View.VISIBLE);
		effectedImageView2.setVisibility(View.VISIBLE);
	}
	
	
	@Override
	public void onClickApply() {
		
		// The processing layout is shown in both branches, including on cancel.
		processingLayout.setVisibility(View.VISIBLE);
		
		if((float)progressValueList.get(0) == 0) {
			delegate.actionControllerCancel(true);
		} else {
			
			// This makes the recorded list [strength, radius], matching processImage's two reads.
			progressValueList.add(radius);

			HashMap actionMap = createActionInfoAndProcessMap(progressValueList);
			
			// Progress starts at 0.1 and then advances through the auto progress runnable while
			// the delegate processes the action synchronously.
			updateProgress(0.1f);
			autoProgressHandler.post(autoProgressRunnable);
			
			delegate.actionControllerDidOKSync(actionMap);
		}
	}
	
	@Override
	public void updateProgress(float progress) {
		super.updateProgress(progress);
	}
	
	public static JBBitmapInfo processImage(Context context, JBBitmapInfo originalBitmapInfo, HashMap actionInfoMap) {
		ArrayList<Object> valueInfo = (ArrayList<Object>) actionInfoMap.get("values");
		return JBImage.SharpenAndHighpassImage((float) valueInfo.get(0), (float) valueInfo.get(1), originalBitmapInfo);
	}
	
	@Override
	public void dismiss() {
		// The bitmaps are detached from the views before they are freed below. The views are
		// nulled, so a later init must recreate them.
		effectedImageView.setImageBitmap(null);
		effectedImageView2.setImageBitmap(null);
		
		actionLayout.removeView(effectedImageView);
		actionLayout.removeView(effectedImageView2);
		
		effectedImageView = null;
		effectedImageView2 = null;
		
		removeEffectedBitmapInfo(effectedBitmapInfo);
		removeEffectedBitmapInfo(effectedBitmapInfo2);
		
		super.dismiss();
	}

}
