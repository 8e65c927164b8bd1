/*
 * A full-screen overlay that shows a two-column grid of textures over a background image and
 * slides both up into view and back down. The constructor builds the background, a layered scroll
 * layout with shadow strips and a bottom close button. setListScrollLayoutAdapter must then be
 * called to size the items and attach the adapters. showLayout and hideLayout build and start an
 * AnimatorSet whose listeners switch visibility, block input while running and, on hide, clear the
 * adapter data and the background. Item taps and the close button are forwarded to the OnListener,
 * which must be set before either can happen.
 */
package com.minovo.nicecam.ui.texture;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.ui.JBLayeredScrollLayout;
import com.minovo.nicecam.R;
import com.minovo.nicecam.service.ImageService;
import com.minovo.nicecam.util.animation.AnimationCommon;
import com.minovo.nicecam.util.animation.AnimatorCreator;
import com.minovo.nicecam.util.old.Size;

import java.util.ArrayList;

public class JBTextureListLayout extends RelativeLayout {	
	
	/**
	 * Callbacks to the owner. Closed comes from the close button with false and no completion.
	 * Clicked gets the base position of a tapped item and a completion that releases that item's
	 * forced pressed state. Ended fires last in the hide completion with selectedItem.
	 */
	public interface OnListener {
		void onTextureListLayoutClosed(boolean isSelected, Runnable completion);
		void onTextureListLayoutClicked(int position, Runnable completion);
		void onTextureListLayoutEnded(boolean selected);
	}
	
	private static final String TAG = JBTextureListLayout.class.getSimpleName();
	
	public OnListener onListener = null;
	
	private int scrollItemSpacing = 0;
	private int scrollLayoutWidth = 0;
	
	private JBTextureListHeaderAdapter listHeaderAdapter;
	public JBTextureListScrollAdapter listScrollAdapter;
	
	public ImageView backgroundView;
	
	public JBLayeredScrollLayout listScrollLayout;
	/**
	 * Row index list handed to the scroll layout's setAdapter together with the header adapter and
	 * header height; it holds the single entry 0 added in the constructor.
	 */
	private ArrayList<Integer> listScrollRowIndexes;
	
	/**
	 * Holds the most recently started show or hide set; each call replaces it without cancelling
	 * the previous one.
	 */
	private AnimatorSet listAnimatorSet;
	
	private String name;

	/**
	 * False after showLayout, true once any item is tapped, and reported through
	 * onTextureListLayoutEnded when the hide animation completes.
	 */
	public boolean selectedItem;

	////////////////////////////////////////////////////////////////////////
	//// initiation methods
	////////////////////////////////////////////////////////////////////////
	
	private static final int LAYOUT_COLUMNS_NUM = 2; 	

	public JBTextureListLayout(Context context, String name) {
		super(context);

		this.name = name;

		// Starts hidden; the show animation's start listener makes it visible and the hide
		// completion hides it again.
		this.setVisibility(View.INVISIBLE);
		
		//// background view
		
		RelativeLayout.LayoutParams backgroundViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		backgroundViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		this.backgroundView = new ImageView(this.getContext());
		this.backgroundView.setLayoutParams(backgroundViewLayoutParams);
		this.backgroundView.setAdjustViewBounds(true);
		// FIT_XY stretches the background bitmap to the full view size regardless of its aspect
		// ratio.
		this.backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
		this.addView(backgroundView);
		
		//// properties
		
		int mDisplayWidth = JBDevice.getDisplaySize().width;
		int mDisplayHeight = JBDevice.getDisplaySize().height;
		
		// 90% of the shorter display side; on a 1080x1920 display this gives 972, and the next
		// line leaves 108 as spacing.
		this.scrollLayoutWidth = (int)((float)Math.min(mDisplayWidth, mDisplayHeight)*0.9f);		
		this.scrollItemSpacing = Math.min(mDisplayWidth, mDisplayHeight) - this.scrollLayoutWidth;
		
		//// main layout
		
		RelativeLayout.LayoutParams listLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		////// properties
		
		this.listScrollRowIndexes = new ArrayList<Integer>();
		this.listScrollRowIndexes.add(0);
		
		//// list scroll layout
		
		this.listScrollLayout = new JBLayeredScrollLayout(context);
		this.listScrollLayout.getGridView().setClipToPadding(true);
		this.listScrollLayout.getGridView().setGravity(Gravity.CENTER_HORIZONTAL);
		this.listScrollLayout.getGridView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
		
		// Both shadow strips share this height, 100 converted through JBResource.getPxInt.
		int shadowThickness = JBResource.getPxInt(100);
		
		//// top shadow
		
		RelativeLayout.LayoutParams topShadowViewVieLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, shadowThickness);
		topShadowViewVieLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topShadowViewVieLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				
		ImageView topShadowView = new ImageView(context);
		topShadowView.setLayoutParams(topShadowViewVieLayoutParams);
		topShadowView.setScaleType(ImageView.ScaleType.FIT_XY); 
		Drawable topShadowDrawable = JBResource.getDrawable("shadow_top");
		// Only bitmap drawables support tiling; repeating on X makes the shadow image repeat
		// across the full width instead of being stretched.
		if (topShadowDrawable instanceof BitmapDrawable) {
			((BitmapDrawable)topShadowDrawable).setTileModeX(Shader.TileMode.REPEAT);
		}
		topShadowView.setImageDrawable(topShadowDrawable);

		//// bottom shadow
		
		RelativeLayout.LayoutParams bottomShadowViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, shadowThickness);
		bottomShadowViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomShadowViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				
		ImageView bottomShadowView = new ImageView(context);
		bottomShadowView.setLayoutParams(bottomShadowViewLayoutParams);
		bottomShadowView.setScaleType(ImageView.ScaleType.FIT_XY);

		Drawable bottomShadowDrawable = JBResource.getDrawable("shadow_bottom");
		if (bottomShadowDrawable instanceof BitmapDrawable) {
			((BitmapDrawable)bottomShadowDrawable).setTileModeX(Shader.TileMode.REPEAT);
		}
		bottomShadowView.setImageDrawable(bottomShadowDrawable);
		
		//// bottom button
		
		int cancelButtonPadding = (int)context.getResources().getDimension(R.dimen.filter_list_close_button_bottom_padding);
		int cancelButtonWidth = (int)context.getResources().getDimension(R.dimen.filter_list_close_button_width);
		int cancelButtonHeight = (int)context.getResources().getDimension(R.dimen.filter_list_close_button_height);

		// The view is two button heights plus the bottom padding tall; with top padding of one
		// button height and bottom padding of cancelButtonPadding, the drawable is left a band
		// exactly one button height tall at the bottom.
		RelativeLayout.LayoutParams bottomButtonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (cancelButtonHeight*2 + cancelButtonPadding));
		bottomButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		Drawable cancelDrawable = JBResource.getDrawable("bottom_close");
		ImageView bottomButtonView = new ImageView(context);
		bottomButtonView.setLayoutParams(bottomButtonLayoutParams);
		bottomButtonView.setPadding(0, cancelButtonHeight, 0, cancelButtonPadding);
		cancelDrawable.setBounds(0, 0, cancelButtonWidth, cancelButtonHeight);
		bottomButtonView.setImageDrawable(cancelDrawable);
		bottomButtonView.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				JBTextureListLayout.this.onCloseButtonClick();
			}
		});

		//// add

		this.listScrollLayout.getMiddleLayout().addView(topShadowView);
		this.listScrollLayout.getTopLayout().addView(bottomShadowView);
		this.listScrollLayout.getTopLayout().addView(bottomButtonView);
		
		this.addView(listScrollLayout);
	}
	
	public void setOnListener(OnListener onListener) {
		this.onListener = onListener;
	}

	////////////////////////////////////////////////////////////////////////
	//// view controller
	////////////////////////////////////////////////////////////////////////

	//// setting methods

	public void setBackgroundBitmap(Bitmap backgroundBitmap) {

		this.backgroundView.setImageBitmap(backgroundBitmap);
	}

	/**
	 * Item geometry depends on phone or tablet and on the camera preview's aspect ratio;
	 * topPadding is passed straight to the adapter's init.
	 */
	public void setListScrollLayoutAdapter(int topPadding) {
		
		Size previewSize = ImageService.sharedInstance().getPreviewSize();

		//// set attributes

		int listItemWidth, listItemSpacing, listItemBottomPadding;
		
		int mDisplayWidth = JBDevice.getDisplaySize().width;
		
		if (JBDevice.getScreenType().isPhone()) {
			listItemWidth = JBResource.getPxInt(132.0f);
			listItemSpacing = JBResource.getPxInt(22.0f);
			listItemBottomPadding = JBResource.getPxInt(66.0f);
		} else {
			listItemWidth = JBResource.getPxInt(220.0f);
			listItemSpacing = JBResource.getPxInt(26.0f);
			listItemBottomPadding = JBResource.getPxInt(78.0f);
		}

		int listHeaderHeight;
		if (JBDevice.getScreenType().isPhone()) {
			listHeaderHeight = JBResource.getPxInt(49.0f);
		} else {
			listHeaderHeight = JBResource.getPxInt(80.0f);
		}

		// Keeps the preview's height-to-width ratio at the chosen item width; e.g. a 720x960
		// preview with a 132 px item width gives 960 * 132/720 = 176.
		int listItemHeight = (int)((float)(Integer)previewSize.height * ((float)listItemWidth/(float)(Integer)previewSize.width));

		// free width split per (columns + 1) gaps minus split per columns
		int listItemPadding = (int)(((float)mDisplayWidth - (float)listItemWidth * (float)LAYOUT_COLUMNS_NUM) / (float)(LAYOUT_COLUMNS_NUM + 1)
				- ((float)mDisplayWidth - (float)listItemWidth * (float)LAYOUT_COLUMNS_NUM) / (float)LAYOUT_COLUMNS_NUM);
		// The expression above equals free/3 - free/2 = -free/6, truncated, then doubled. For
		// example, with display width 1080 and item width 264, free = 552, so the result is -92 *
		// 2 = -184, which becomes the grid's horizontal spacing.
		listItemPadding = listItemPadding * (LAYOUT_COLUMNS_NUM);

		//// set properties
		
		this.listScrollLayout.setClipToPadding(false);
		
		//// set components

		if (this.listScrollAdapter == null) {
			this.listScrollAdapter = new JBTextureListScrollAdapter(this.getContext(), this.name);
		}
		
		if (this.listHeaderAdapter == null) {
			this.listHeaderAdapter = new JBTextureListHeaderAdapter(this.name);
		}

		// The adapters are created only on the first call; every call re-runs init and setAdapter
		// with freshly computed sizes.
		this.listScrollAdapter.init(listItemWidth, listItemHeight, listItemSpacing, listItemBottomPadding, LAYOUT_COLUMNS_NUM, topPadding);
		this.listScrollLayout.setAdapter(this.listScrollAdapter, this.listHeaderAdapter, listHeaderHeight, this.listScrollRowIndexes, LAYOUT_COLUMNS_NUM);
		
		listScrollLayout.getGridView().setHorizontalSpacing(listItemPadding);	
		// A transparent selector suppresses the grid's own tap highlight; the pressed look is
		// driven by setForcePressed in the item click handler.
		listScrollLayout.getGridView().setSelector(new ColorDrawable(0x00000000));
		listScrollLayout.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				JBTextureListLayout.this.onListScrollLayoutItemClick(parent, view, position, id);
			}
		});
	}
	///////////////////////////////////////////////////////////////////////
	//// animation
	////////////////////////////////////////////////////////////////////////

	private ArrayList<Animator> getShowAnimatorList() {
		ArrayList<Animator> animatorList = new ArrayList<Animator>();

		// Both views start one measured height below their place and slide to 0. If the layout has
		// not been measured yet, the height is 0 and nothing visibly moves.
		Animator listScrollLayoutAnimator = AnimatorCreator.createTranslateYAnimator(this.listScrollLayout, this.getMeasuredHeight(), 0, null);
		Animator backgroundViewAnimator = AnimatorCreator.createTranslateYAnimator(this.backgroundView, this.getMeasuredHeight(), 0, null);

		// Both animators run 400 ms and are played together, so the list and background move as
		// one.
		listScrollLayoutAnimator.setDuration(400);
		backgroundViewAnimator.setDuration(400);

		animatorList.add(listScrollLayoutAnimator);
		animatorList.add(backgroundViewAnimator);
		
		return animatorList;
	}

	public AnimatorSet getShowLayoutAnimatorSet(final int selectedIndex, final Runnable completion) {

		AnimatorSet showLayoutAnimatorSet = new AnimatorSet();
		showLayoutAnimatorSet.playTogether(getShowAnimatorList());

		showLayoutAnimatorSet.addListener(new JBAnimator.AnimationListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				Log.i(TAG, "showLayout onAnimationStart");

				// Input stays blocked from the start of the slide until after the completion has
				// run.
				JBCInteraction.beginIgnoringAllEvents();

				JBTextureListLayout.this.setVisibility(View.VISIBLE);
				// Made visible and scrolled to selectedIndex at the start, so the grid is already
				// positioned while it slides in.
				JBTextureListLayout.this.scrollToPosition(selectedIndex);
			}

			@Override
			public void onAnimationCompleted(Animator animation) {
				Log.i(TAG, "showLayout onAnimationCompleted");

				////// call the completed's run
				if (completion != null) {
					completion.run();
				}

				// Re-enabled only after the completion, so anything the completion starts runs
				// before user input is accepted again.
				JBCInteraction.endIgnoringAllEvents();
			}
		});

		return showLayoutAnimatorSet;
	}
	
	private ArrayList<Animator> getHideAnimatorList() {
		ArrayList<Animator> animatorList = new ArrayList<Animator>();
		
		Animator listScrollLayoutAnimator = AnimatorCreator.createTranslateYAnimator(this.listScrollLayout, 0, this.getMeasuredHeight(), null);
		Animator backgroundViewAnimator = AnimatorCreator.createTranslateYAnimator(this.backgroundView, 0, this.getMeasuredHeight(), null);

		listScrollLayoutAnimator.setDuration(400);
		backgroundViewAnimator.setDuration(400);
		
		animatorList.add(listScrollLayoutAnimator);
		animatorList.add(backgroundViewAnimator);
		
		return animatorList;		
	}

	public AnimatorSet getHideLayoutAnimatorSet(final Runnable completion) {
		
		AnimatorSet hideLayoutAnimatorSet = new AnimatorSet();
		hideLayoutAnimatorSet.playTogether(this.getHideAnimatorList());
		
		hideLayoutAnimatorSet.addListener(new JBAnimator.AnimationListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				Log.i(TAG, "hideLayout onAnimationStart");

				JBCInteraction.beginIgnoringAllEvents();
			}

			@Override
			public void onAnimationCompleted(Animator animation) {
				Log.i(TAG, "hideLayout onAnimationCompleted");

				// Order on hide: hide the view, restore input, clear the adapter data and the
				// scroll layout's adapter, drop the background bitmap, run the completion, then
				// notify onTextureListLayoutEnded.
				JBTextureListLayout.this.setVisibility(View.INVISIBLE);

				JBCInteraction.endIgnoringAllEvents();

				if (JBTextureListLayout.this.listScrollAdapter != null) {
					JBTextureListLayout.this.listScrollAdapter.clear();
				}
				JBTextureListLayout.this.listScrollLayout.clearAdapter();

				JBTextureListLayout.this.backgroundView.setImageBitmap(null);
				
				////// call the completed's run
				if (completion != null) {
					completion.run();
				}

				if (JBTextureListLayout.this.onListener != null) {
					JBTextureListLayout.this.onListener.onTextureListLayoutEnded(JBTextureListLayout.this.selectedItem);
				}
			}
		});
		
		return hideLayoutAnimatorSet;
	}
	
	////////////////////////////////////////////////////////////////////////
	//// button clicked methods
	////////////////////////////////////////////////////////////////////////

	public void onCloseButtonClick() {
		// Requires onListener to be set; reports no selection and passes no completion.
		this.onListener.onTextureListLayoutClosed(false, null);
	}


	////////////////////////////////////////////////////////////////////////
	//// grid view item clicked methods
	////////////////////////////////////////////////////////////////////////

	public void onListScrollLayoutItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Taps are dropped while AnimationCommon.isAnimationWorking is set, so a show or hide in
		// progress cannot be interrupted by a selection.
		if (!AnimationCommon.isAnimationWorking) {

			// The raw grid position is mapped through getBasePosition before it reaches the
			// listener.
			int basePosition = this.listScrollLayout.getBasePosition(position);
			
			// Recorded before the listener call so the later Ended callback reports that a texture
			// was chosen.
			this.selectedItem = true;

			final JBTextureListItemView listItemView = (JBTextureListItemView)view;
			// The item stays pressed and shows progress until the listener runs the completion
			// below. Only the pressed state is undone there; the progress bar is not touched.
			listItemView.setForcePressed(true);
			listItemView.progressBar.startProgress();

			this.onListener.onTextureListLayoutClicked(basePosition, new Runnable() {

				@Override
				public void run() {
					
					listItemView.setForcePressed(false);
				}
			});
		}		
	}
		
	////////////////////////////////////////////////////////////////////////
	//// out methods
	////////////////////////////////////////////////////////////////////////
	
	public void cacheVisibleViewCount(int visibleViewCount, final Runnable completion) {
		// The bound is inclusive, so up to visibleViewCount + 1 items are cached starting at 0,
		// capped by the adapter count; e.g. visibleViewCount 6 with 4 items caches 0 to 3.
		for (int i=0; i<=visibleViewCount && i<this.listScrollAdapter.getCount(); i++) {
			this.listScrollAdapter.cacheBitmap(i);
		}

		if (completion != null) {
			// The completion is not run inline; it is deferred through JBThread.runAsync with a
			// 0.01 argument, after the caching calls have returned.
			JBThread.runAsync(new Runnable() {
				@Override
				public void run() {
					completion.run();
				}
			}, 1.0f/100.0f);
		}
	}

	public void cacheVisibleViews(int sourceHeight, final Runnable completion) {
		int visibleItemsMax;

		int positionFirstItem = this.listScrollLayout.getFirstVisibleBasePosition();
		
		// Rows that fit in sourceHeight, floored, times two for the two columns; e.g. 1920 / 176 =
		// 10.9, which becomes 10 and then 20.
		visibleItemsMax = (int) ((float) sourceHeight / this.listScrollAdapter.getItemHeight()) * 2;
		
		// Clamps the count so the last cached index is at most count - 1; e.g. 15 items with the
		// first visible at 3 gives 11, caching 3 to 14.
		if ( visibleItemsMax > (this.listScrollAdapter.getCount() - 1 - positionFirstItem) ) {
			visibleItemsMax = this.listScrollAdapter.getCount() - 1 - positionFirstItem;
		}
		for (int i=positionFirstItem; i<=positionFirstItem + visibleItemsMax; i++) {
			this.listScrollAdapter.cacheBitmap(i);
		}

		if (completion != null) {
			JBThread.runAsync(new Runnable() {

				@Override
				public void run() {
					completion.run();
				}
			}, 1.0f/100.0f);
		}
	}
	
	public void showLayout(final int selectedIndex, final Runnable completion) {
		// Cleared on every show so a previous session's selection is not reported again.
		this.selectedItem = false;

		this.listAnimatorSet = this.getShowLayoutAnimatorSet(selectedIndex, completion);
		this.listAnimatorSet.start();
	}
	
	public void hideLayout(final Runnable completion) {
		this.listAnimatorSet = this.getHideLayoutAnimatorSet(completion);
		this.listAnimatorSet.start();
	}
	
	public void scrollToPosition(int position) {
		// setSelection jumps to the position at once; smoothScrollToPositionFromTop with offset 0
		// and duration 0 then aligns that item to the top edge.
		this.listScrollLayout.getGridView().setSelection(position);
		this.listScrollLayout.getGridView().smoothScrollToPositionFromTop(position, 0, 0);
	}
	
}
