/*
 * Shows a full-screen, two-column grid of filters grouped under sticky headers, laid over a
 * blurred copy of the screen, with a close button at the bottom. toggleCategoryList(true) attaches
 * the adapter, then slides the grid and the close button up while the background fades in.
 * toggleCategoryList(false) slides everything down, hides the layout, reports to the delegate and
 * then releases the adapter and the bitmap. Taps on an item or on close are ignored while the
 * shared AnimationCommon.isAnimationWorking flag or the current AnimatorSet is active. A chosen
 * filter is applied on an AsyncTask, and closing is held back so the item's progress spinner shows
 * for at least 500 ms.
 */
package com.minovo.nicecam.ui.filter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.minovo.nicecam.R;
import com.minovo.nicecam.action.ActionFilterController;
import com.minovo.nicecam.service.ImageService;
import com.minovo.nicecam.util.animation.AnimationCommon;
import com.minovo.nicecam.util.animation.AnimatorCreator;
import com.minovo.nicecam.util.old.Size;
import com.minovo.nicecam.util.old.Utils;

import java.util.ArrayList;

public class JBFilterCategoryStickyLayout extends RelativeLayout
{
	
	private Context context;
	
	/**
	 * Delegate that receives the close request, the chosen group and filter, and the end of the
	 * close animation.
	 */
	public JBFilterCategoryStickyDelegate filterCategoryStickyListener;
	
	public StickyGridHeadersGridView filterCategoryStickyView;
	
	private Adapter_FilterStickyList filterCategoryStickyAdapter;

	/**
	 * Replaced by a new set on every toggle, so onBackPressed and closeListener only ever check
	 * the most recent animation.
	 */
	public AnimatorSet toggleAnimatorSet;
	
	private ImageView background;

    private ImageView shadowBg;
	
	private ImageView close;
	
	/**
	 * Holds the mutable copy made in setBackgroundBitmap, which is the bitmap that dismiss
	 * recycles.
	 */
	private Bitmap capturedBitmap;

	private OnClickListener closeListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Taps are dropped while any animation is flagged or this layout's toggle is still
			// running; otherwise the delegate is asked to finish at once, with no delay.
			if (!AnimationCommon.isAnimationWorking) {
				
				if ((toggleAnimatorSet == null) || (!toggleAnimatorSet.isRunning())) {
					
					filterCategoryStickyListener.stickyListFinishListener(true, 0);
					
				}
				
			}
			
		}
		
	};

	private int gridItemSpacing = 0;

	private int gridLayoutWidth = 0;

	/**
	 * Set when an item is tapped and passed to the delegate at the end of the close animation.
	 */
	public boolean isSelectItem = false;
	
	public JBFilterCategoryStickyLayout(Context context, JBFilterCategoryStickyDelegate filterCategoryStickyListener)
	{
		
		super(context);

		this.context = context;
		
		this.filterCategoryStickyListener = filterCategoryStickyListener;
		
		//RelativeLayout Layout
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParam);
		
        // The layout starts hidden and only becomes visible when the open animation starts.
        setVisibility(View.INVISIBLE);
		
		init();
		
	}
	
	private void init()
	{

		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		
		//Background
		RelativeLayout.LayoutParams backgroundLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		backgroundLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		//Background blur image set
		background = new ImageView(getContext());
		background.setLayoutParams(backgroundLayoutParams);
		background.setAdjustViewBounds(true);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
		
		gridLayoutWidth = (int)((float)(Math.min(screenWidth, screenHeight)) * 0.9f);
		gridItemSpacing = Math.min(screenWidth, screenHeight) - gridLayoutWidth; 

		//Sticky List View
		RelativeLayout.LayoutParams filterCategoryGridViewParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		filterCategoryGridViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		filterCategoryStickyView = new StickyGridHeadersGridView(getContext());
		filterCategoryStickyView.setClipToPadding(true);
		
		filterCategoryStickyView.setNumColumns(2);
		filterCategoryStickyView.setStickyHeaderIsTranscluent(true);
		filterCategoryStickyView.setGravity(Gravity.CENTER_HORIZONTAL);
		filterCategoryStickyView.setSelector(new StateListDrawable());
		filterCategoryStickyView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		filterCategoryStickyView.setLayoutParams(filterCategoryGridViewParams);
		
		ArrayList<Object> headerList = new ArrayList<Object>();
		
		for (int h=0; h<ActionFilterController.themes.size(); h++)
		{

			headerList.add((Object)ActionFilterController.themes.get(h).getFilterStartIndex());
			
		}
		
		filterCategoryStickyView.setOnItemClickListener(itemClickListener);

        //Bottom Layout
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        shadowBg = new ImageView(context);
        shadowBg.setLayoutParams(bottomParams);
        shadowBg.setScaleType(ImageView.ScaleType.FIT_XY);
        shadowBg.setImageDrawable(Utils.getDrawable(context, R.drawable.shadow_bottom));
		
		//Close button
		int filterGroupCloseButtonBottomPadding = (int)context.getResources().getDimension(R.dimen.filter_list_close_button_bottom_padding);
        int filterGroupCloseButtonWidth = (int)context.getResources().getDimension(R.dimen.filter_list_close_button_width);
        int filterGroupCloseButtonHeight = (int)context.getResources().getDimension(R.dimen.filter_list_close_button_height);

        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);		
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		closeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		closeParams.setMargins(0, 0, 0, filterGroupCloseButtonBottomPadding);
		
		close = new ImageView(context);
		close.setLayoutParams(closeParams);
		
		Drawable closeDrawable = Utils.getDrawable(context, R.drawable.bottom_close);
		closeDrawable.setBounds(0, 0, filterGroupCloseButtonWidth, filterGroupCloseButtonHeight);
		
		close.setImageDrawable(closeDrawable);
		close.setOnClickListener(this.closeListener);

		// Adding order sets the drawing order: background at the bottom, then the grid, the bottom
		// shadow, and the close button on top.
		addView(background);
		addView(filterCategoryStickyView);
        addView(shadowBg);
		addView(close);

	}
	
	public void setBackgroundBitmap(Bitmap bitmap)
	{
		
		// The bitmap must not be null. The ImageView shows a mutable ARGB_8888 copy of it, and
		// that copy is the one dismiss recycles later.
		capturedBitmap = bitmap;
		
		capturedBitmap = capturedBitmap.copy(Bitmap.Config.ARGB_8888, true);
		
		background.setImageBitmap(capturedBitmap);

	}

    public void setStickyGridView() {

        Size previewSize = ImageService.sharedInstance().getPreviewSize();

        // Items are a fixed width from resources, and the height keeps the camera preview's aspect
        // ratio. For example, a 300 px item with a 1280x720 preview gives 720 * (300 / 1280) =
        // 168.75, which truncates to 168.
        int itemWidth = (int)context.getResources().getDimension(R.dimen.filter_list_item_width);
        // Keep the preview aspect ratio for the item height
        int itemHeight = (int)((float)(Integer)previewSize.height * ((float)itemWidth / (float)(Integer)previewSize.width));

        int spacing = (int)context.getResources().getDimension(R.dimen.filter_list_item_vertical_spacing);
        int horizontalSpacing = (context.getResources().getDisplayMetrics().widthPixels - itemWidth * 2) / 3;

        filterCategoryStickyView.setClipToPadding(false);

        // The adapter is built once with the application context and then only resized on later
        // opens.
        if (filterCategoryStickyAdapter == null) {

            filterCategoryStickyAdapter = new Adapter_FilterStickyList(getContext().getApplicationContext(), itemWidth, itemHeight);

        }

        else {

            filterCategoryStickyAdapter.refreshInit(itemWidth, itemHeight);

        }

        // The adapter is set again on every open because dismiss detaches it.
        filterCategoryStickyView.setAdapter(filterCategoryStickyAdapter);

    }

	private int selectdStickyFilterIndex = 0;

	public void scrollToPosition()
	{
		
		// Turns the selected group and filter into a flat index, then adds two grid positions for
		// each group number, matching the two columns set in init. For example, group 2 with flat
		// index 9 selects position 13.
		selectdStickyFilterIndex = ActionFilterController.getTotalIndexFromGroupFilterIndex(ActionFilterController.selectedFilterGroup, 
																		ActionFilterController.selectedFilterIndex);
		
		selectdStickyFilterIndex = selectdStickyFilterIndex + (ActionFilterController.selectedFilterGroup * 2);

		// setSelection jumps to the row at once, and the zero-duration smooth scroll pins that row
		// to the top.
		filterCategoryStickyView.setSelection(selectdStickyFilterIndex);
		filterCategoryStickyView.smoothScrollToPositionFromTop(selectdStickyFilterIndex, 0, 0);

	}

	public void toggleCategoryList(boolean flag)
	{
		
		if (flag)
		{
			
			//Start open sticky layout
			toggleStickyLayoutState(true);
			
		}

		else
		{
			
			//Start close sticky layout
			toggleStickyLayoutState(false);
			
		}

	}

	private void toggleStickyLayoutState(boolean isOpen)
	{

		// A fresh set is built each time, so the listener added below belongs only to this toggle.
		toggleAnimatorSet = new AnimatorSet();

		toggleAnimatorSet.playTogether(getToggleAnimators(isOpen));

		if (isOpen)
		{
			
			// The adapter must be attached before the start callback runs scrollToPosition.
			setStickyGridView();
			
			//current sticky position setting
			toggleAnimatorSet.addListener(new Animator.AnimatorListener() {
			
				@Override
				public void onAnimationStart(Animator animation) {
					
					AnimationCommon.isAnimationWorking = true;
	                
	                setVisibility(View.VISIBLE);
	                
					scrollToPosition();
					
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					
					// Scrolls the grid by 20 px over 30 ms once the slide-in has finished.
					filterCategoryStickyView.smoothScrollBy(20, 30);
					
					AnimationCommon.isAnimationWorking = false;
				
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			
			});
			
		}
		
		else
		{
			
			toggleAnimatorSet.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					
					AnimationCommon.isAnimationWorking = true;
				
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					
		            // When closing ends, the layout is hidden and the delegate is told whether an
		            // item was chosen. The busy flag is cleared before dismiss frees the adapter
		            // and the bitmap.
		            setVisibility(View.INVISIBLE);
		            
					filterCategoryStickyListener.stickyListAnimationEnd(isSelectItem);

					AnimationCommon.isAnimationWorking = false;
					
					dismiss();
				
				}
				
				@Override
				public void onAnimationCancel(Animator animation) {
					
				}
			
			});

		}
		
		toggleAnimatorSet.start();

	}

	private ArrayList<Animator> getToggleAnimators(boolean isOpen)
	{

		ArrayList<Animator> toggleAnimators = new ArrayList<Animator>();

		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		
		Animator stickyGridAnimator = null;
		
		if (isOpen)
		{

			// Opening moves the grid and the close button from one screen height below to their
			// resting place and fades the background from transparent to opaque, all over 400 ms.
			stickyGridAnimator = AnimatorCreator.createTranslateYAnimator (filterCategoryStickyView, (float)(screenHeight), 0f, null);

			Animator closeAnimator = AnimatorCreator.createTranslateYAnimator (close, (float)(screenHeight), 0f, null);

			Animator blurAnimator = AnimatorCreator.createAlphaAnimator (background, 0f, 1f, null);

			// The close animation moves the background down by a screen height, so it is reset
			// here before it fades back in.
			background.setY(0);

			stickyGridAnimator.setDuration(400);
			closeAnimator.setDuration(400);
			blurAnimator.setDuration(400);

			toggleAnimators.add(stickyGridAnimator);
			toggleAnimators.add(closeAnimator);
			toggleAnimators.add(blurAnimator);

		}
		
		else
		{

			// Closing slides all three views down by the screen height over 400 ms; the background
			// slides rather than fades.
			stickyGridAnimator = AnimatorCreator.createTranslateYAnimator (filterCategoryStickyView, 0f, (float)(screenHeight), null);
			
			Animator closeAnimator = AnimatorCreator.createTranslateYAnimator (close, 0f, (float)(screenHeight), null);
			
			Animator blurAnimator = AnimatorCreator.createTranslateYAnimator (background, 0f, (float)(screenHeight), null);

			stickyGridAnimator.setDuration(400);
			closeAnimator.setDuration(400);
			blurAnimator.setDuration(400);
			
			toggleAnimators.add(stickyGridAnimator);
			toggleAnimators.add(closeAnimator);
			toggleAnimators.add(blurAnimator);

		}

		return toggleAnimators;

	}

	public boolean onBackPressed()
	{

		// Returns true when no toggle animation is running, so the caller may handle back, and
		// false while the layout is opening or closing.
		return !((toggleAnimatorSet != null) && (toggleAnimatorSet.isRunning()));
		
	}

	public void dismiss()
	{
		
		// The grid is detached before the adapter is cleared, and the ImageView is emptied before
		// the bitmap is recycled, so neither view keeps drawing released content.
		filterCategoryStickyView.setAdapter((ListAdapter) null);
		
		if (filterCategoryStickyAdapter != null)
		{
			
			filterCategoryStickyAdapter.clear();
			
		}
		
		background.setImageBitmap(null);

		if (capturedBitmap != null)
		{
			
			capturedBitmap.recycle();
			capturedBitmap = null;
			
		}

	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		
		@Override
		public void onItemClick(AdapterView<?> parent, View item, int position, long id)
		{
			
			// Taps are ignored during any flagged animation. Otherwise the item's spinner is
			// brought above its other children and started, and the grid position is turned into a
			// group and filter pair for the task.
			if (!AnimationCommon.isAnimationWorking)
			{
				
				isSelectItem = true;
				
				JBFilterListItemView filterListItemView = ((JBFilterListItemView)(item));
				
				//Set Progress
				filterListItemView.progressBar.bringToFront();
				filterListItemView.progressBar.startProgress();
				
				new FilterSelectProcessTask(ActionFilterController.getGroupFilterIndexFromTotalIndex(position)).execute("");

			} 
		
		}
		
	};

	/**
	 * Passes the chosen group and filter to the delegate on a worker thread, then asks the
	 * delegate to finish, with a delay that makes the whole step last at least
	 * DEFAULT_DELAY_DURATION ms.
	 */
	private class FilterSelectProcessTask extends AsyncTask<Object, Integer, Void>
	{
		
		private int[] groupFilterIndex;
		private long startTime;

        private final float DEFAULT_DELAY_DURATION = 500;
		
		public FilterSelectProcessTask(int[] groupFilterIndex)
		{
			
			this.groupFilterIndex = groupFilterIndex;
			
			// The clock starts when the task is built, not when it runs.
			startTime = System.currentTimeMillis();
			
		}
		
		@Override
		public Void doInBackground(Object... params) {			
			
			filterCategoryStickyListener.stickyListClickListener(groupFilterIndex[0], groupFilterIndex[1]);
			
			return null;

		}

		@Override
		public void onPostExecute(Void result) {
			
			// For example, if the work took 120 ms the delay is 500 - 120 = 380 ms; if it took 700
			// ms the delay stays 0.
			int currentTime = (int)(System.currentTimeMillis() - startTime);
			
			float delayDuration = 0;

			if (currentTime < DEFAULT_DELAY_DURATION) {
				
				delayDuration = DEFAULT_DELAY_DURATION - currentTime;
				
			}
			
			filterCategoryStickyListener.stickyListFinishListener(true, delayDuration);

		}

	}
	
}
