/*
 * Builds one thumbnail cell for a filter or texture list: a dark frame with a square image and
 * overlay icons, a single-line caption below it, and an optional round badge on the top-right
 * corner. Cell size comes from dimension resources in the constructor and stays fixed. Measuring
 * ignores the parent's specs and reports that size plus the inner padding. Children are measured
 * once in init and placed in onLayout. Alpha changes, immediate or animated, go to the content and
 * the badge together, while refreshView decides per theme and index whether the badge shows.
 */
package com.minovo.nicecam.ui.filter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.privodex.lib.control.inapp.JBCInAppFree;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.ui.text.JBTextAutoResizeLayout;
import com.minovo.nicecam.R;
import com.minovo.nicecam.filter.ThemeObject;

public class JBFilterThumbItemLayout extends ViewGroup {
	private static final String TAG = "ThumbItemLayout";
	private FrameLayout rootLayout, contentLayout;
	public ImageView badgeView;
	public ImageView image;
	public ImageView icon;
	public ImageView listIconImage;
	public JBTextAutoResizeLayout textLayout;

	private int layoutHeight, layoutWidth, textH;
	private int layoutRightPadding, layoutLeftPadding;
	private float contentViewAlpha = 1.0f;
	/**
	 * Added around the cell when measuring; left and top also offset rootLayout in onLayout.
	 */
	private Rect innerPaddingRect = new Rect();
	/**
	 * Static, so one drawable is shared by every instance; its size and colour are set only by the
	 * first instance that creates it.
	 */
	private static ShapeDrawable badgeDrawable;

	private boolean isFilter = true;
	
	public JBFilterThumbItemLayout(Context context, boolean isFilter) {
		super(context);

		this.isFilter = isFilter;

		if(isFilter){
			layoutHeight = (int) context.getResources().getDimension(R.dimen.filter_bot_sub_height);			
			layoutWidth = (int) context.getResources().getDimension(R.dimen.filter_bot_sub_width);
		}else{
			layoutHeight = (int) context.getResources().getDimension(R.dimen.texture_lightleak_thumbnail_list_height);			
			// Texture cells are 65% as wide as they are tall, e.g. a 100px height gives int(65.0)
			// = 65px.
			layoutWidth = (int)(layoutHeight*0.65f);
		}
		textH = (int) context.getResources().getDimension(R.dimen.filter_bot_sub_text_height);

		int padding = (int) context.getResources().getDimension(R.dimen.filter_bot_sub_height_padding);
		// An odd padding puts the extra pixel on the right: 5 gives left 2 and right 3, so
		// getLayoutPadding returns the full 5.
		layoutLeftPadding = padding / 2;
		layoutRightPadding = layoutLeftPadding + padding % 2;

		init(context);
	}

	private void init(Context context) {
		rootLayout = new FrameLayout(context);
		rootLayout.setBackgroundColor(0xFF292929);
		// Children are measured here with exact specs because onMeasure never measures them;
		// onLayout reads these measured sizes.
		rootLayout.measure(MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY));
		addView(rootLayout);

		contentLayout = new FrameLayout(context);
		contentLayout.measure(MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY));
		rootLayout.addView(contentLayout);

		// initialize image
		image = new ImageView(context);
		// Square, width by width, filling the top of the cell.
		image.measure(MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY));
		image.setScaleType(ScaleType.CENTER_CROP);

		int textLeftRightPad = (int) (layoutWidth*0.05f);

		// initialize text layout
		textLayout = new JBTextAutoResizeLayout(context);
		// The caption takes the height left under the square image, layoutHeight minus
		// layoutWidth.
		textLayout.measure(MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(layoutHeight - layoutWidth, MeasureSpec.EXACTLY));
		textLayout.setPadding(textLeftRightPad, 0, textLeftRightPad, 0);
		textLayout.setId(JBFeature.generateViewId());

		textLayout.textView.setIncludeFontPadding(false);
		textLayout.textView.setSingleLine();
		textLayout.textView.setTextColor(0xFFFFFFFF);
		textLayout.textView.setGravity(Gravity.CENTER);
		textLayout.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, JBResource.getDimension("filter_bot_sub_text_size"));
		textLayout.textView.setTypeface(Typeface.create("sans-serif", 0));
		// Bold look comes from the fake-bold paint flag on a normal-weight sans-serif face.
		textLayout.textView.setPaintFlags(textLayout.textView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);

		
		// initialize list icon image
		listIconImage = new ImageView(context);
		int listImgH = layoutWidth;
		
		// In filter mode the list icon reaches textH below the square image as well.
		if(isFilter){
			listImgH += textH;
		}
		

		listIconImage.measure(MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(listImgH, MeasureSpec.EXACTLY));
		listIconImage.setImageResource(R.drawable.fx_filterlist);
		listIconImage.setScaleType(ScaleType.CENTER);
		listIconImage.setVisibility(View.INVISIBLE);

		// initialize icon
		icon = new ImageView(context);
		icon.measure(MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY));
		icon.setScaleType(ScaleType.CENTER);
		icon.setImageResource(R.drawable.fx_thumb_on);

		// The caption sits in rootLayout, not contentLayout, so alpha set on the content leaves
		// the caption unchanged.
		rootLayout.addView(textLayout);
		contentLayout.addView(this.image);
		contentLayout.addView(icon);
		contentLayout.addView(listIconImage);

		// the badge starts fully transparent
		if (!JBCInAppFree.getFreedForKey("Filter")) {
			int length = getBadgeLength();
			if (badgeDrawable == null) {
				OvalShape shape = new OvalShape();
				badgeDrawable = new ShapeDrawable(shape);
				badgeDrawable.setIntrinsicWidth(length);
				badgeDrawable.setIntrinsicHeight(length);
				badgeDrawable.getPaint().setColor(getPointColor());
				badgeDrawable.getPaint().setStyle(Paint.Style.FILL);
				badgeDrawable.getPaint().setAntiAlias(true);
			}

			badgeView = new ImageView(context);
			badgeView.measure(MeasureSpec.makeMeasureSpec(length, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(length, MeasureSpec.EXACTLY));
			badgeView.setMinimumWidth(length);
			badgeView.setMinimumHeight(length);
			badgeView.setImageDrawable(badgeDrawable);
			badgeView.setAlpha(0.f);

			addView(badgeView);
		}

		refreshMeasure();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		refreshMeasure();
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// Child positions are recomputed only when this view's bounds change.
		if (changed) {
			int left = innerPaddingRect.left;
			int top = innerPaddingRect.top;
			int right = left + layoutWidth;
			int bottom = top + layoutHeight;

			rootLayout.layout(left, top, right, bottom);
			contentLayout.layout(0, 0, layoutWidth, layoutHeight);
			
			// The caption's top edge is the root's measured width, which is where the square image
			// ends.
			textLayout.layout(0, rootLayout.getMeasuredWidth(),
					rootLayout.getMeasuredWidth(),
					rootLayout.getMeasuredHeight());
			image.layout(0, 0, contentLayout.getMeasuredWidth(),
					contentLayout.getMeasuredWidth());
			icon.layout(0,0,icon.getMeasuredWidth(),icon.getMeasuredHeight());
			listIconImage.layout(0,0,listIconImage.getMeasuredWidth(),listIconImage.getMeasuredHeight());

			if (badgeView != null) {
				int length = getBadgeLength();
				int halfLength = length / 2;
				// Centres the badge on the root's top-right corner, e.g. length 8, right 100, top
				// 10 gives 96..104 by 6..14, so half of it spills into the inner padding.
				badgeView.layout(right - halfLength, top - halfLength, right - halfLength + length, top - halfLength + length);
			}
		}
	}

	/**
	 * Duration is in seconds and is converted to milliseconds (0.25 gives 250). The set is
	 * returned unstarted, and the stored alpha read by getContentViewAlpha is left unchanged.
	 */
	public Animator getContentViewAlphaAnimator(float duration, float alpha) {
		AnimatorSet set = new AnimatorSet();

		ObjectAnimator anim = JBAnimator.getObjectAnimator(contentLayout, true, JBAnimator.getAlphaHolder(alpha));
		anim.setDuration((long) (duration * 1000));

		if (badgeView != null) {
			ObjectAnimator badgeAnim = JBAnimator.getObjectAnimator(badgeView, true, JBAnimator.getAlphaHolder(alpha));
			badgeAnim.setDuration((long) (duration * 1000));
			set.playTogether(anim, badgeAnim);
		} else {
			set.playTogether(anim);
		}

		return set;
	}

	/**
	 * Records the alpha so getContentViewAlpha can return it, then applies it to the content and
	 * the badge.
	 */
	public void setContentViewAlpha(float alpha) {
		contentViewAlpha = alpha;
		contentLayout.setAlpha(alpha);

		if (badgeView != null) {
			badgeView.setAlpha(alpha);
		}
	}

	/**
	 * Only the measured size is refreshed here; children move in onLayout, which acts only when
	 * this view's bounds change.
	 */
	public void setInnerPadding(int left, int top, int right, int bottom) {
		innerPaddingRect.left = left;
		innerPaddingRect.top = top;
		innerPaddingRect.right = right;
		innerPaddingRect.bottom = bottom;

		refreshMeasure();
	}

	public void setContentBackgroundColor(int color) {
		contentLayout.setBackgroundColor(color);
	}

	/**
	 * Recomputed on each call from JBResource rather than cached, so measuring and layout use the
	 * same value.
	 */
	private int getBadgeLength() {
		return JBResource.getPxInt(8.0f);
	}

	public float getContentViewAlpha() {
		return contentViewAlpha;
	}

	/**
	 * Equals the padding dimension read in the constructor.
	 */
	public int getLayoutPadding() {
		return layoutLeftPadding + layoutRightPadding;
	}

	/**
	 * Does nothing when no badge was created. Otherwise the badge is GONE, not INVISIBLE, when
	 * hidden.
	 */
	public void refreshView(ThemeObject item, int index) {
		if (badgeView == null) {
			return;
		}

		// badge only for free-review themes whose filters are still locked, within the filter count
		if (item.isFreeReview() && !JBCInAppFree.getFreedForKey("Filter")
				&& index < item.getFilterCount()) {
			badgeView.setVisibility(View.VISIBLE);
		} else {
			badgeView.setVisibility(View.GONE);
		}
	}

	/**
	 * Fixed cell size plus padding, e.g. a 65x100 cell with 2px on each side gives 69x104; called
	 * from the constructor, onMeasure and setInnerPadding.
	 */
	public void refreshMeasure() {
		int width = layoutWidth + innerPaddingRect.left + innerPaddingRect.right;
		int height = layoutHeight + innerPaddingRect.top + innerPaddingRect.bottom;

		setMeasuredDimension(width, height);
	}

	/**
	 * Fill colour for the shared badge drawable; it is read only when that drawable is first
	 * created.
	 */
	private static int getPointColor() {
		return 0xFF3FB1DC;
	}
}
