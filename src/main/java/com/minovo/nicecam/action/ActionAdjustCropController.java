/*
 * Implements the crop tool: a JBCropImageView is laid over the main preview, and a horizontal
 * strip of ten ratio buttons selects the crop ratio. This controller sets no seek bars, so slider
 * rendering is not part of the flow. On apply, the crop rectangle's four corner coordinates become
 * the action's values. The controller then hands off synchronously while a processing overlay
 * shows progress. The static processImage reads those four values back to crop any bitmap, or
 * copies it when the rectangle is full size or empty.
 */
package com.minovo.nicecam.action;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.minovo.nicecam.R;
import com.minovo.nicecam.root.RootControllerViewHolder;
import com.minovo.nicecam.root.delegate.ActionControllerDelegate;
import com.minovo.nicecam.service.ImageService;
import com.minovo.nicecam.ui.JBCropImageView;
import com.minovo.nicecam.ui.horizontallistview.HorizontalListView;
import com.minovo.nicecam.util.old.Size;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionAdjustCropController extends ActionAdjustRootController {
	
	private static final String TAG = "CropController";
	
	// 크롭 영역 및 핸들 지정용
	public JBCropImageView cropImageView;
	
	// 비율 리스트 리스너
	public int selectedItemPosition = 0;
	
	// 비율 리스트
	private RelativeLayout cropLayout;
	/**
	 * Horizontal list of ratio buttons placed in the bottom sub layout; its adapter and click
	 * listener are wired in createCropListLayout.
	 */
	private HorizontalListView cropList;
	public CropItemListAdapter cropListAdapter;
	
	public ActionAdjustCropController(Context context, RootControllerViewHolder controllerViewHolder, ActionControllerDelegate delegate) {
		super(context, controllerViewHolder, delegate);
		
		// 상단 메뉴
		title.add(context.getResources().getString(R.string.adjust_crop));
	}
	
	@Override
	public void setSubMenuValues() {
		super.setSubMenuValues();
		
		// Both flags are switched off because this controller renders no intermediate preview of
		// its own.
		useCompare = false;
		useTinyBitmap = false;
	}
	
	public void addMoreSubLayout() {
		super.addMoreSubLayout();
		
		// The ratio list is built first, then the processing overlay that onClickApply later makes
		// visible.
		createCropListLayout();
		createProcessingLayout(context);
	}
	
	// 비율 리스트
	private void createCropListLayout() {
		
		int cropItemHeight = (int) context.getResources().getDimension(R.dimen.adjust_crop_item_height);
		// The bottom area grows by exactly one item row to fit the ratio strip.
		bottomSubLayoutHeight += cropItemHeight ;
		
		cropListAdapter = new CropItemListAdapter() ;
		
		RelativeLayout.LayoutParams cropListLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, cropItemHeight);	
		cropList = new HorizontalListView(context);	
		cropList.setLayoutParams(cropListLp);			
		cropList.setAdapter(cropListAdapter);
		cropList.setOnItemClickListener(getItemClickListener());	//아이템 클릭 리스너
		
		bottomSubLayout.addView(cropList);
	}
	
	public void didShow() {
		super.didShow();
		
		// The crop view receives the bitmap size, the on-screen preview size and the preview's
		// display matrix, from which it places and tracks the crop frame.
		Size<Integer> mainPreviewSize = ImageService.sharedInstance().getMainPreviewSize();
		Matrix displayMatrix = mainPreviewAttacher.getDisplayMatrix();
		
		// Create crop view layout.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mainPreviewImage.getLayoutParams());
		
		cropLayout = new RelativeLayout(context);
		cropLayout.setLayoutParams(layoutParams);
		
		// Create crop view and add layout.
		layoutParams = new ViewGroup.LayoutParams(mainPreviewImage.getLayoutParams());
		cropImageView = new JBCropImageView(context);
		cropImageView.initCropView(previewBitmapInfo.getWidth(), previewBitmapInfo.getHeight(), 
				mainPreviewSize.width, mainPreviewSize.height, displayMatrix);
		cropImageView.setLayoutParams(layoutParams);
		cropImageView.setOnTouchListener(viewTouchListener);

		// Inserting just above mainPreviewImage's index draws the crop frame over the preview but
		// under any later children.
		actionLayout.addView(cropImageView, actionLayout.indexOfChild(mainPreviewImage)+1);
	}
	
	public void willHide() {
		// The crop overlay is hidden first so it does not linger while the base controller hides
		// the rest.
		cropImageView.setVisibility(View.INVISIBLE);
		super.willHide();
	}
	
	private View.OnTouchListener viewTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// All touches on the crop view go to its own handler, and that handler's return value
			// decides whether the event is consumed.
			return cropImageView.onTouchAction(view, event);
		}
	};
	 
	/**
	 * Get item click listener
	 */
	private AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position doubles as the ratio index, so positions 0 to 9 must stay in
				// step with itemResList. Refreshing the list redraws the selection so only the
				// tapped item shows as selected.
				selectedItemPosition = position;
				cropImageView.setSelectedCropRatio(selectedItemPosition);
				cropListAdapter.notifyDataSetChanged();
			}
		};
	}
	
	/********************************
	 *       listview adapter       *
	 ********************************/
	private class CropItemListAdapter extends BaseAdapter {
		
		/**
		 * Holds the row being bound in the current getView call; it is reassigned on every call.
		 */
		private JBCropItemLayout itemLayout;
		
		/**
		 * Crop list item resource id
		 */
		private final Integer[] itemResList = {
			R.drawable.crop_1_switch, R.drawable.crop_2_switch, R.drawable.crop_3_switch, R.drawable.crop_4_switch, R.drawable.crop_5_switch,
			R.drawable.crop_6_switch, R.drawable.crop_7_switch, R.drawable.crop_8_switch, R.drawable.crop_9_switch, R.drawable.crop_10_switch };
		
		/**
		 * Item dimensions
		 */
		private int itemWidth = (int)context.getResources().getDimension(R.dimen.adjust_crop_item_width);
		private int itemHeight = (int)context.getResources().getDimension(R.dimen.adjust_crop_item_height);
		private int defaultSpacing = (int)context.getResources().getDimension(R.dimen.adjust_crop_default_spacing);
		
		public CropItemListAdapter() {}

		@Override
		public int getCount() {
			// Always ten items, one per ratio drawable.
			return itemResList.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			
			// A new row is built only when there is nothing to recycle; otherwise the recycled
			// view is reused and rebound below.
			if (convertView == null) {
				itemLayout = new JBCropItemLayout(context, itemWidth, itemHeight);
				view = itemLayout;
			} else {
				itemLayout = (JBCropItemLayout) view;
			}
			
			/**
			 * Set margins Sample layout: [first item margin] [default margin] ~ [last item margin]
			 * margin + width of all items + (margins between each pair * number of items - 1)
			 */
			RelativeLayout.LayoutParams parentLayoutParams = (RelativeLayout.LayoutParams) itemLayout.getLayoutParams();
			RelativeLayout.LayoutParams childLayoutParams = (RelativeLayout.LayoutParams) itemLayout.item.getLayoutParams();
			
			// Edge items get a full spacing on their outer side and half on the inner side; middle
			// items get half on both sides. With itemWidth 100 and spacing 20, the first and last
			// rows are 130 wide and middle rows 120. Neighbours are then 20 apart, and the strip
			// has 20 at each end.
			if (position == 0) { // First item
				parentLayoutParams.width = itemWidth + (defaultSpacing) + (defaultSpacing / 2);
				childLayoutParams.setMargins(defaultSpacing, 0, defaultSpacing / 2, 0);
			} else if (position == getCount() - 1) { // Last item
				childLayoutParams.setMargins(defaultSpacing / 2, 0, defaultSpacing, 0);
				parentLayoutParams.width = itemWidth + (defaultSpacing) + (defaultSpacing / 2);
			} else { // Middle items
				childLayoutParams.setMargins(defaultSpacing / 2, 0, defaultSpacing / 2, 0);
				parentLayoutParams.width = itemWidth + defaultSpacing;
			}
			
			itemLayout.item.setLayoutParams(childLayoutParams);
			itemLayout.setLayoutParams(parentLayoutParams);
			
			// The selected state lets the switch drawables show which ratio is active.
			if (selectedItemPosition == position) {
				itemLayout.item.setSelected(true);
			} else {
				itemLayout.item.setSelected(false);
			}
			
			// The tag keeps the drawable resource id with the view.
			itemLayout.item.setTag(itemResList[position]);
			itemLayout.item.setImageResource(itemResList[position]);
			
			return view;
		}
	}
	
	/**
	 * Ratio button row: a RelativeLayout holding one vertically centred ImageView. Only the
	 * width-and-height constructor builds that ImageView.
	 */
	public class JBCropItemLayout extends RelativeLayout {

		public ImageView item;

		public JBCropItemLayout(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
		
		public JBCropItemLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public JBCropItemLayout(Context context, int itemWidth, int itemHeight) {
			super(context);
			
			// Layout params are set here so getView can cast getLayoutParams to
			// RelativeLayout.LayoutParams and edit the width.
			setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));
			init(context, itemWidth, itemHeight);
		}
		
		private void init(Context context, int itemWidth, int itemHeight) {
			
			// Item
			item = new ImageView(context);
			
			RelativeLayout.LayoutParams itemLp = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
			itemLp.addRule(RelativeLayout.CENTER_VERTICAL);
			
			addView(item, itemLp);
		}
		
	}

	public void onClickApply() {
		// Rectangle is read from the crop view; a zero width or height leaves the controller open
		// with nothing done.
		Rect cropRect = cropImageView.getOriginalCropRect();
		
		if(cropRect.width() == 0 || cropRect.height() == 0) {
			return;
		}
		
		// If rect same with image size, don't do crop.
		if(cropRect.width() == ImageService.sharedInstance().getOriginalImageSize().width
				&& cropRect.height() == ImageService.sharedInstance().getOriginalImageSize().height) {
			// A crop equal to the whole image is treated as no change.
			delegate.actionControllerCancel(true);
			return;
		}
		
		// The processing overlay starts at 10% and auto-progress runs while the synchronous OK is
		// handled.
		processingLayout.setVisibility(View.VISIBLE);
		
		// Values are stored as left, top, right, bottom, the index order that processImage reads
		// back.
		progressValueList.add((float) cropRect.left);
		progressValueList.add((float) cropRect.top);
		progressValueList.add((float) cropRect.right);
		progressValueList.add((float) cropRect.bottom);
		
		// The stored image dimensions become the cropped size, for example 400 by 300 for a
		// rectangle from (100, 50) to (500, 350).
		originalImageWidth = cropRect.width();
		originalImageHeight = cropRect.height();
		
		HashMap map = createActionInfoAndProcessMap(progressValueList);
		
		updateProgress(0.1f);
		
		autoProgressHandler.post(autoProgressRunnable);
		
		// The synchronous OK variant is used here, unlike the slider controllers.
		delegate.actionControllerDidOKSync(map);
	}
	
	/**
	 * Width and height are right minus left and bottom minus top. For example, values 100, 50,
	 * 500, 350 give 400 by 300, so the region is cropped from a larger bitmap. A full-size or
	 * zero-size rectangle returns a copy instead, so the caller always gets a new bitmap info.
	 */
	public static JBBitmapInfo processImage(Context context, JBBitmapInfo bitmapInfo, HashMap map) {
		ArrayList<Float> progressValueList = (ArrayList<Float>) map.get("values");
		
		int originalImageWidth = bitmapInfo.getWidth();
		int originalImageHeight = bitmapInfo.getHeight();
		
		int cropWidth = progressValueList.get(2).intValue() - progressValueList.get(0).intValue();
		int cropHeight = progressValueList.get(3).intValue() - progressValueList.get(1).intValue();
		
		if((cropWidth == originalImageWidth && cropHeight == originalImageHeight) ||
				(cropWidth == 0 && cropHeight == 0)) {
			return JBImage.Copy(bitmapInfo);
		}
		
		return JBImage.Crop(progressValueList.get(0).intValue(), progressValueList.get(1).intValue(), 
				progressValueList.get(2).intValue(), progressValueList.get(3).intValue(), bitmapInfo);
	}
	
	public void dismiss() {
		// The crop view is detached from the layout before its resources are released, then the
		// base dismiss runs.
		actionLayout.removeView(cropImageView);
		cropImageView.release();
		
		super.dismiss();
	}
}
