/*
 * Runs the rotate and straighten adjustment: one seek bar from -0.3 to 0.3 and a row of four tap
 * buttons both drive a JBStraightenLayout overlay. The overlay is created over the hidden main
 * preview in didShow and removed in dismiss, so seek bar events, resets and runProcessQueue all
 * expect didShow to have run first. On apply, the overlay's straighten, rotation and flip values
 * are baked into the preview bitmap in that order and recorded as a five-value list. The static
 * processImage replays the same steps, in the same order, on a full image from that list.
 */
package com.minovo.nicecam.action;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.util.JBViewUtil;
import com.minovo.nicecam.R;
import com.minovo.nicecam.root.RootControllerViewHolder;
import com.minovo.nicecam.root.delegate.ActionControllerDelegate;
import com.minovo.nicecam.service.ImageService;
import com.minovo.nicecam.ui.straighten.JBStraightenLayout;
import com.minovo.nicecam.util.old.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionAdjustRotateController extends ActionAdjustRootController {

	private static final String TAG = "RotateController";
	
	public JBStraightenLayout straightenLayout;
	
	/**
	 * Each button's tag is its index in the rotateList order built in createRotateListLayout, and
	 * that index is what the overlay receives.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			straightenLayout.itemListClickAction((Integer) v.getTag());
		}
	};
	
	public ActionAdjustRotateController(Context context, RootControllerViewHolder controllerViewHolder, ActionControllerDelegate delegate) {
		super(context, controllerViewHolder, delegate);
		
		this.title.add(context.getResources().getString(R.string.adjust_rotate));
		this.functionTextList.add(context.getResources().getString(R.string.adjust_straighten));
	}
	

	@Override
	public void setSubMenuValues () {
		super.setSubMenuValues();
		
		useCompare = false;
		useTinyBitmap = false;
		
		// The bar works in raw units of ±0.3; setProgressValue and setTextValues scale by 100, so
		// the maximum shows as +30.0°.
		seekBarValueInterval = 1;
		this.setSeekBarCount(1);
		
		this.seekBarMaxValueList.add(0.3f);
		this.seekBarMinValueList.add(-0.3f);
		this.seekBarDefaultValueList.add(0.0f);

		Drawable shiftThumb = Utils.getDrawable(context, R.drawable.bar_but_straighten);
		int iconWidth = (int) context.getResources().getDimension(R.dimen.adjust_bot_thumb_icon_width);
		shiftThumb.setBounds(0, 0, iconWidth, iconWidth);
		
		this.seekBarThumb.add(shiftThumb);
	}
	
	@Override
	public void addMoreSubLayout() {
		
		LinearLayout seekBarLinearLayout = createSeekBarLayout();
		// The generic seek bar layout is forced to the taller top-bar height before it is added
		// above the button row.
		seekBarLinearLayout.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.adjust_seekbar_height_top);
		bottomSubLayout.addView(seekBarLinearLayout);
		
		createRotateListLayout();
	}
	
	
	private void createRotateListLayout() {

		// background parameter
		int iconSize = (int) context.getResources().getDimension(R.dimen.adjust_rotate_item_width);
		int iconHeight = (int) context.getResources().getDimension(R.dimen.adjust_rotate_item_height);
		int spacing = (int) context.getResources().getDimension(R.dimen.adjust_rotate_default_half_spacing);
		int sideSpacing = (int) context.getResources().getDimension(R.dimen.adjust_rotate_start_end_spacing);
		int lineHeight = (int) context.getResources().getDimension(R.dimen.action_sub_bar_line_height);

		int layoutHeight = iconHeight;
		// Only the button row's height is added to the running bottom height the base layout uses.
		bottomSubLayoutHeight += (layoutHeight);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, layoutHeight);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setLayoutParams(layoutParams);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		Integer[] rotateList = new Integer[] {
				R.drawable.rotate_left_switch,
				R.drawable.rotate_right_switch,
				R.drawable.rotate_horizon_switch,
				R.drawable.rotate_vertical_switch
		};
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The leftover screen width is shared out as extra spacing over the gaps between and
		// around the icons. For example, width 1080, iconSize 120, sideSpacing 20 and spacing 10
		// give totalSpacing 70, calWidth 530 and defaultSideSpacing 106.
		int totalSpacing = sideSpacing * 2 + spacing * (rotateList.length - 1);
		int calWidth = metrics.widthPixels - (rotateList.length * iconSize + totalSpacing);
		int defaultSideSpacing = calWidth / (rotateList.length + 1);

		ImageView imageView;
		// One LayoutParams instance is shared by every icon, since all icons are the same size.
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(iconSize, iconHeight);

		for (int i = 0; i < rotateList.length; i++) {
			
			LinearLayout itemLayout = new LinearLayout(context);
			LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(iconSize, iconHeight);
			imageView = new ImageView(context);
			
			// The outer margins get sideSpacing plus the extra, and each inner gap is split in
			// half between its neighbours. With the numbers above, that gives edges of 126, inner
			// halves of 58, and a total of 2·126+3·116+480=1080. Integer division can leave a few
			// pixels unused.
			if(i == 0) {
				itemLayoutParams.setMargins(sideSpacing + defaultSideSpacing, 0, spacing/2 + defaultSideSpacing/2, 0);
			} else if(i == rotateList.length-1){
				itemLayoutParams.setMargins(spacing/2 + defaultSideSpacing/2, 0, sideSpacing + defaultSideSpacing, 0);
			} else {
				itemLayoutParams.setMargins(spacing/2 + defaultSideSpacing/2, 0, (spacing/2 + defaultSideSpacing/2), 0);
			}

			itemLayout.setLayoutParams(itemLayoutParams);
			
			imageView.setTag(i);
			imageView.setLayoutParams(imageLayoutParams);
			imageView.setImageResource(rotateList[i]);
			imageView.setOnClickListener(itemClickListener);
			
			itemLayout.addView(imageView);
			linearLayout.addView(itemLayout);
		}
		
		LinearLayout line = new LinearLayout(context);
		LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lineHeight);
		line.setLayoutParams(lineLayoutParams);
		line.setBackgroundColor(Utils.getColor(context, R.color.adjust_bar_line));
			
		// The divider line is added before the row, so it sits between the seek bar and the
		// buttons.
		bottomSubLayout.addView(line);
		bottomSubLayout.addView(linearLayout);
	}
	
	
	@Override
	public void didShow() {
		super.didShow();
		
		// The overlay draws the image itself, so the main preview is hidden while this controller
		// shows.
		mainPreviewImage.setVisibility(View.INVISIBLE);
		RectF rect = JBViewUtil.getRectFOnParent(mainPreviewImage);
		RectF baseRect = mainPreviewAttacher.getDisplayRect();
		float scale = mainPreviewAttacher.getMinimumScale();
		
		// The overlay takes the size and top-left corner of the preview's current display rect,
		// plus its minimum zoom scale, so that it lines up with where the image was drawn.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)baseRect.width(), (int)baseRect.height());
		
		straightenLayout = new JBStraightenLayout(context, rect, baseRect, scale);
		straightenLayout.setLayoutParams(layoutParams);
		straightenLayout.setX(baseRect.left);
		straightenLayout.setY(baseRect.top);
		straightenLayout.initStraightenImageView(context, previewBitmapInfo.getBitmap());
		// The overlay is inserted directly above the main preview in the action layout's child
		// order.
		actionLayout.addView(straightenLayout, actionLayout.indexOfChild(mainPreviewImage)+1);
	}
	
	@Override
	public void willHide() {

		// The overlay is only hidden here; dismiss detaches it.
		mainPreviewImage.setVisibility(View.VISIBLE);
		straightenLayout.setVisibility(View.INVISIBLE);
		super.willHide();
	}
	
	@Override
	public void onSeekBarReset(SeekBar seekBar) {
		
		straightenLayout.onSeekBarDoubleTap(seekBar);
        super.onSeekBarReset(seekBar);
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

		super.onStartTrackingTouch(seekBar);
		straightenLayout.onStartTrackingTouch(seekBar);
		
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar, boolean isReset) {

		super.onStopTrackingTouch(seekBar, isReset);
		straightenLayout.onStopTrackingTouch(seekBar);
	}

	@Override
	public void setProgressValue(int index, float value) {
		// The base class receives the value times 100, for example 0.15 becomes 15.
		super.setProgressValue(index, value * 100f);
	}
	
	@Override
	public void setTextValues(int index, float value) {

        // A stored 0.123 becomes 12.3 and is shown as "+12.3°" after the function title and two
        // spaces.
        value = value * 100f;

		// a zero value is shown without the + sign
		String valueString = value == 0 ? String.valueOf(value) : String.format("%+.1f", value);
	
		String title = functionTextList.get(index);

		textView.setText(title + "  " + valueString + "°");
	}
	
	@Override
	public void runProcessQueue(boolean isReset) {

		// No bitmap work happens while dragging; the overlay previews the first progress value
		// itself.
		straightenLayout.onProgressChanged((float) progressValueList.get(0));
	}
	
	@Override
	public void onClickApply() {

		// The names are kept as they stand: scale holds the overlay's straighten degree and
		// maxScale its straighten scale.
		float scale = straightenLayout.getApplyStraightenDegree();
        float maxScale = straightenLayout.getApplyStraightenScale();
        int rotate = straightenLayout.getApplyRotateValue();
        boolean flipH = straightenLayout.getApplyFlipH();
        boolean flipV = straightenLayout.getApplyFlipV();

        // With no straighten, rotation or flip, apply behaves like cancel and no action is
        // recorded.
        if(scale == 0 && rotate == 0 && !flipH && !flipV) {

        	delegate.actionControllerCancel(true);
        }
        else {

			ImageService imageService = ImageService.sharedInstance();
			
			JBBitmapInfo current = previewBitmapInfo;
			JBBitmapInfo straightBitmap = null;
			JBBitmapInfo rotateBitmap = null;
			JBBitmapInfo flipBitmap = null;
			
			if (scale != 0) {

				int width = current.getWidth();
				int height = current.getHeight();
				
                // The straightened bitmap is resized back to the pre-straighten width and height,
                // and then the unscaled intermediate is freed.
                JBBitmapInfo rotatedBitmapInfo = JBImage.Straighten(scale, maxScale, previewBitmapInfo);
                current = JBImage.ResizeBitmap(width, height , rotatedBitmapInfo);
                straightBitmap = current;
                JBImage.releaseBitmapInfo(rotatedBitmapInfo);
                
            }

            if (rotate != 0) {

                current = JBImage.Rotate(rotate, current);
                rotateBitmap = current;
                // The preview size is refreshed after rotation, because a quarter turn swaps width
                // and height.
                imageService.setPreviewImageSize(current.getWidth(), current.getHeight());
            }

            if (flipH || flipV) {

                flipBitmap = JBImage.Flip(flipH, flipV,  current);
                current = flipBitmap;
            }
            
            // The final bitmap becomes the preview before any cleanup. Each intermediate is freed
            // only if it is not the result; for example, with rotation only, rotateBitmap is
            // current and is kept.
            imageService.setPreviewBitmapInfo(current);

            if (straightBitmap != null && straightBitmap != current) {

            	JBImage.releaseBitmapInfo(straightBitmap);
            }

            if (rotateBitmap != null && rotateBitmap != current) {

            	JBImage.releaseBitmapInfo(rotateBitmap);
            }

            if (flipBitmap != null && flipBitmap != current) {

            	JBImage.releaseBitmapInfo(flipBitmap);
            }
            
            // The recorded list is [straighten value, maxScale, rotate, flipH, flipV], the exact
            // index layout processImage reads back.
            ArrayList<Object> processValueList = new ArrayList<Object>(progressValueList);
            processValueList.add(maxScale);
            processValueList.add(rotate);
            processValueList.add(flipH);
            processValueList.add(flipV);
            
            // The stored original dimensions are swapped for 90 and 270 degree turns so that later
            // steps see the rotated shape.
            if (rotate == 90 || rotate == 270) {

            	int w = originalImageWidth;
        		originalImageWidth = originalImageHeight;
        		originalImageHeight = w;
        	}

        	delegate.actionControllerDidOK(createActionInfoAndProcessMap(processValueList));
        }
	}

	
	/**
	 * The recorded steps are replayed on a full-size image. Unlike apply, rotation here updates
	 * the service's original and main image size. Intermediates are released by the same rule as
	 * in onClickApply.
	 */
	public static JBBitmapInfo processImage(Context context, JBBitmapInfo originalBitmapInfo, HashMap actionInfoMap) {
		JBBitmapInfo current = originalBitmapInfo;
		ArrayList<Object> valueInfo = (ArrayList<Object>) actionInfoMap.get("values");
		
		float scale = (float) valueInfo.get(0);
		float maxScale = (float) valueInfo.get(1);
		int rotate = (int) valueInfo.get(2);
		boolean flipH = (boolean) valueInfo.get(3);
		boolean flipV = (boolean) valueInfo.get(4);
		
		JBBitmapInfo straightBitmap = null;
		JBBitmapInfo rotateBitmap = null;
		JBBitmapInfo flipBitmap = null;
		
		if (scale != 0) {

			int width = current.getWidth();
			int height = current.getHeight();
			
            JBBitmapInfo rotatedBitmapInfo = JBImage.Straighten(scale, maxScale, originalBitmapInfo);
            current = JBImage.ResizeBitmap(width, height , rotatedBitmapInfo);
            straightBitmap = current;
            JBImage.releaseBitmapInfo(rotatedBitmapInfo);
            
        }

        if (rotate != 0) {

            current = JBImage.Rotate(rotate, current);
            rotateBitmap = current;

        	ImageService imageService = ImageService.sharedInstance();
    		imageService.setOriginalAndMainImageSize(current.getWidth(), current.getHeight());
        }

        if (flipH || flipV) {

            flipBitmap = JBImage.Flip(flipH, flipV,  current);
            current = flipBitmap;
        }
        
        if (straightBitmap != null && straightBitmap != current) {

        	JBImage.releaseBitmapInfo(straightBitmap);
        }

        if (rotateBitmap != null && rotateBitmap != current) {

        	JBImage.releaseBitmapInfo(rotateBitmap);
        }

        if (flipBitmap != null && flipBitmap != current) {

        	JBImage.releaseBitmapInfo(flipBitmap);
        }
        
		Log.i(TAG, "effectedBitmapInfo w:" + current.getWidth() + " h:" + current.getHeight());
		return current;
	}
	
	@Override
	public void dismiss() {
		
		// The overlay is dismissed and detached before the base class tears down the rest.
		straightenLayout.dismiss();
		actionLayout.removeView(straightenLayout);
		super.dismiss();
	}
}
