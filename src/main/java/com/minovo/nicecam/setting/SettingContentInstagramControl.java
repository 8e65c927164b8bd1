/*
 * Builds a rounded vertical card with three stacked rows: a strip of seven asset images that
 * drifts left on its own, a logo row showing the upper-cased app name plus INSTAGRAM, and a
 * hashtag row with a description and the app tag. The constructor must size everything in
 * initViewSize before initInstagramLayout builds views from those sizes. Touching the strip or the
 * logo row reports instagramUserClicked, and touching the hashtag row reports instagramTagClicked;
 * both log an analytics event first. A Timer posts moveScrollView to the UI thread between
 * startAutoScrolling and stopAutoScrolling.
 */
package com.minovo.nicecam.setting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBStateList;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBRoundedLinearLayout;
import com.minovo.nicecam.ui.horizontallistview.HorizontalListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SettingContentInstagramControl {
	
	private final int INSTAGRAM_DESC_TEXT_COLOR = Color.parseColor("#5b6369");
	private final int INSTAGRAM_HASH_TAG_TEXT_COLOR = Color.parseColor("#3fb2de");
	/**
	 * Callbacks fired on ACTION_UP by the touch listeners below; each receives this control as its
	 * argument.
	 */
	public interface Listener {
		public void instagramUserClicked(SettingContentInstagramControl instagramControl);
		public void instagramTagClicked(SettingContentInstagramControl instagramControl);
	}
	
    /**
     * A non-null scrollTimer is what marks scrolling as running; both fields are set only between
     * startAutoScrolling and stopAutoScrolling.
     */
    protected Timer scrollTimer;
    protected TimerTask scrollerSchedule;
    /**
     * Last translationX written by moveScrollView; bannerScrollMax is the travel distance at which
     * it wraps back to zero.
     */
    protected float bannerScrollPos;
    protected float bannerScrollMax;
    /**
     * Read from SettingContent at sizing time and used as extra space below the card.
     */
    protected int menuLayoutMargin;

	public Listener listener;

	private JBSize<Integer> instagramLayoutSize;
	private JBSize<Integer> instagramBannerListSize;
	private int instagramBannerListSpacingTop;	
	
	private JBSize<Integer> instagramButtonMenuSizeSize;
	
	private SettingContentInstagramBannerAdapter instagramBannerAdapter;

	public RelativeLayout instagramMainButtonLayout;
	private JBSize<Integer> instagramMainViewSize;	
	private int instagramMainTextSize;
	
	private JBSize<Integer> instagramHashTagLayoutSize;
	private JBSize<Integer> instagramHashTagTextLayoutSize;
	private int instagramHashTagDescTextSize;
	private int instagramHashTagTextSize;

	public JBRoundedLinearLayout instagramLayout;
	
	public HorizontalListView instagramBannerListView;

	public final String uppercaseTag = "ROOKIECAM";
	public final String OFFICIAL_HASHTAG = "example_account";

	
	/**
	 * Sizing must run first: initInstagramLayout unboxes every JBSize field set there and would
	 * throw on a null one.
	 */
	public SettingContentInstagramControl(Context context) {
		initViewSize();
		initInstagramLayout(context);
	}
		
	/**
	 * Reads each dimension from named resources through JBResource and casts it to int, which
	 * drops fractional pixels; every row width is the shared setting content width.
	 */
	public void initViewSize() {
		
		int			settingLayoutWidth;
		
		settingLayoutWidth = SettingContent.getSettingContentLayoutWidth();
		
		instagramButtonMenuSizeSize = new JBSize<Integer>(settingLayoutWidth, (int) JBResource.getDimension("setting_shop_menu_height"));
		
		instagramLayoutSize = new JBSize<Integer>(settingLayoutWidth, (int) JBResource.getDimension("setting_instagram_layout_height"));

		// This width is provisional; initInstagramLayout overwrites it once the image count is
		// known.
		instagramBannerListSize = new JBSize<Integer>(settingLayoutWidth, (int) JBResource.getDimension("setting_instagram_banner_item_layout_length"));
		instagramBannerListSpacingTop = (int) JBResource.getDimension("setting_instagram_banner_spacing");
		
		instagramMainViewSize = new JBSize<Integer>((int) JBResource.getDimension("setting_instagram_main_view_width"), (int) JBResource.getDimension("setting_instagram_main_view_height"));
		instagramMainTextSize = (int) JBResource.getDimension("setting_instagram_main_text_size");
		
		instagramHashTagLayoutSize = new JBSize<Integer>(settingLayoutWidth, (int) JBResource.getDimension("setting_instagram_hashtag_layout_height"));
		instagramHashTagTextLayoutSize = new JBSize<Integer>(settingLayoutWidth, (int) JBResource.getDimension("setting_instagram_hashtag_text_layout_height"));
		instagramHashTagDescTextSize = (int) JBResource.getDimension("setting_instagram_hashtag_desc_text_size");
		instagramHashTagTextSize = (int) JBResource.getDimension("setting_instagram_hashtag_text_size");
		
		menuLayoutMargin = SettingContent.getSettingMenuLayoutMargin();
	}
	
	private void initInstagramLayout(Context context) {
		
		RelativeLayout.LayoutParams 	layoutParams;
		
		// Height includes menuLayoutMargin, and the matching bottom padding below leaves exactly
		// instagramLayoutSize.height for the rows.
		layoutParams = new RelativeLayout.LayoutParams(instagramLayoutSize.width, instagramLayoutSize.height + menuLayoutMargin);
		
		instagramLayout = new SettingRoundedLayout(context);
		instagramLayout.setOrientation(LinearLayout.VERTICAL);
		// Clipping keeps the translated banner strip from drawing outside the card.
		instagramLayout.setClipChildren(true);
		instagramLayout.setLayoutParams(layoutParams);
		instagramLayout.setPadding(0, 0, 0, menuLayoutMargin);
		
		ArrayList<String> filePaths;
		
		// Asset paths of the seven banner images; their count drives both the strip width and the
		// wrap distance.
		filePaths = new ArrayList<String>();
		filePaths.add("setting/instagram_01.jpg");
		filePaths.add("setting/instagram_02.jpg");
		filePaths.add("setting/instagram_03.jpg");
		filePaths.add("setting/instagram_04.jpg");
		filePaths.add("setting/instagram_05.jpg");
		filePaths.add("setting/instagram_06.jpg");
		filePaths.add("setting/instagram_07.jpg");

		instagramBannerAdapter = new SettingContentInstagramBannerAdapter(context, filePaths);
		// Strip width treats items as squares: item length times item count, e.g. 7 images at 120
		// px give an 840 px wide list.
		instagramBannerListSize.width = instagramBannerListSize.height * instagramBannerAdapter.getCount();
		
		// Height adds the top and bottom spacing that setPadding applies next, so items keep the
		// full item length.
		layoutParams = new RelativeLayout.LayoutParams(instagramBannerListSize.width, instagramBannerListSize.height + instagramBannerListSpacingTop*2);
		
		instagramBannerListView = new HorizontalListView(context);
		instagramBannerListView.setLayoutParams(layoutParams);
		instagramBannerListView.setAdapter(instagramBannerAdapter);
		instagramBannerListView.setPadding(0, instagramBannerListSpacingTop, 0, instagramBannerListSpacingTop);
		// Shares buttonTouchListener with the logo row, so touching the strip acts as a tap on the
		// Instagram button.
		instagramBannerListView.setOnTouchListener(buttonTouchListener);
		
		Drawable instagramBannerListViewBackground = JBStateList.getColorStateList(0,
				Color.WHITE,
				Color.WHITE,
				Color.argb(255, 229, 229, 229));
		
		// setBackground exists only from API 16 (Jelly Bean); older devices need the deprecated
		// setBackgroundDrawable.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
			instagramBannerListView.setBackground(instagramBannerListViewBackground);
		} else{
			instagramBannerListView.setBackgroundDrawable(instagramBannerListViewBackground);
		}
		
		// Wrap distance is the adapter's resource width times the path count, not the list width
		// computed above; e.g. a 100 px resource width and 7 paths wrap after 700 px of travel.
		bannerScrollMax = instagramBannerAdapter.getResourceSize().width * filePaths.size();

		layoutParams = new RelativeLayout.LayoutParams(instagramButtonMenuSizeSize.width, instagramButtonMenuSizeSize.height);
		
		instagramMainButtonLayout = new RelativeLayout(context);
		instagramMainButtonLayout.setId(JBFeature.generateViewId());
		instagramMainButtonLayout.setLayoutParams(layoutParams);
		instagramMainButtonLayout.setOnTouchListener(buttonTouchListener);
		
		Drawable instagramMainButtonLayoutBackground = JBStateList.getColorStateList(0,
				Color.WHITE,
				Color.WHITE,
				Color.argb(255, 229, 229, 229));
		
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
			instagramMainButtonLayout.setBackground(instagramMainButtonLayoutBackground);
		} else{
			instagramMainButtonLayout.setBackgroundDrawable(instagramMainButtonLayoutBackground);
		}
		
		// The logo and the title are both given this same params object, so they share one centred
		// box and the text draws over the image.
		layoutParams = new RelativeLayout.LayoutParams(instagramMainViewSize.width, instagramMainViewSize.height);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		ImageView menuButtonlogo = new ImageView(context);
		menuButtonlogo.setBackgroundResource(JBResource.getId("drawable", "setting_insta_but"));
		menuButtonlogo.setLayoutParams(layoutParams);
		
		TextView titleTextView = new TextView(context);
		titleTextView.setText((JBResource.getString("app_name") + " " + "INSTAGRAM").toUpperCase());
		
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, instagramMainTextSize);
		titleTextView.setTextColor(Color.WHITE);
		titleTextView.setGravity(Gravity.CENTER);
		titleTextView.setLayoutParams(layoutParams);
		
		View lineView = SettingContent.createLineView(context);
		// The cast requires createLineView to give the line RelativeLayout params;
		// ALIGN_PARENT_BOTTOM then pins it to the bottom edge of the logo row.
		layoutParams = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		instagramMainButtonLayout.addView(menuButtonlogo);
		instagramMainButtonLayout.addView(titleTextView);
		instagramMainButtonLayout.addView(lineView);
		
		// LinearLayout params because this row's parent is the vertical instagramLayout, unlike
		// the inner views that sit in RelativeLayouts.
		LinearLayout.LayoutParams hashTagLayoutParams = new LinearLayout.LayoutParams(instagramHashTagLayoutSize.width, instagramHashTagLayoutSize.height);
		
		RelativeLayout instagramHashTagLayout = new RelativeLayout(context);
		instagramHashTagLayout.setId(JBFeature.generateViewId());
		instagramHashTagLayout.setLayoutParams(hashTagLayoutParams);
		instagramHashTagLayout.setGravity(Gravity.CENTER);
		// Only this row carries tagTouchListener; its text views set no listeners, so touches on
		// them reach this row.
		instagramHashTagLayout.setOnTouchListener(tagTouchListener);
		
		Drawable instagramHashTagLayoutBackground = JBStateList.getColorStateList(0,
				Color.WHITE,
				Color.WHITE,
				Color.argb(255, 229, 229, 229));
		
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
			instagramHashTagLayout.setBackground(instagramHashTagLayoutBackground);
		} else{
			instagramHashTagLayout.setBackgroundDrawable(instagramHashTagLayoutBackground);
		}
		
		layoutParams = new RelativeLayout.LayoutParams(instagramHashTagTextLayoutSize.width, instagramHashTagTextLayoutSize.height);
		
		RelativeLayout instagramHashTagTextLayout = new RelativeLayout(context);
		instagramHashTagTextLayout.setId(JBFeature.generateViewId());
		instagramHashTagTextLayout.setLayoutParams(layoutParams);
		instagramHashTagTextLayout.setGravity(Gravity.CENTER);
		
		// Description is pinned to the top and the tag to the bottom of the inner box, each full
		// width with centred text.
		layoutParams = new RelativeLayout.LayoutParams(instagramHashTagTextLayoutSize.width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		TextView instructionTextView = new TextView(context);
		instructionTextView.setId(JBFeature.generateViewId());
		instructionTextView.setText(JBResource.getString("settings_instagram_more"));
		instructionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, instagramHashTagDescTextSize);
		instructionTextView.setTextColor(INSTAGRAM_DESC_TEXT_COLOR);
		instructionTextView.setGravity(Gravity.CENTER);
		instructionTextView.setLayoutParams(layoutParams);

		layoutParams = new RelativeLayout.LayoutParams(instagramHashTagTextLayoutSize.width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				
		TextView tagTextView = new TextView(context);
		// A hash sign followed by the app tag name from JBFeature, upper-cased.
		tagTextView.setText("#" + JBFeature.getAppTagName().toUpperCase());
		tagTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, instagramHashTagTextSize);
		tagTextView.setTextColor(INSTAGRAM_HASH_TAG_TEXT_COLOR);
		tagTextView.setGravity(Gravity.CENTER);
		tagTextView.setLayoutParams(layoutParams);
		
		instagramHashTagTextLayout.addView(instructionTextView);
		instagramHashTagTextLayout.addView(tagTextView);
		
		instagramHashTagLayout.addView(instagramHashTagTextLayout);

		// Adding order is the on-screen order in the vertical card: banner strip, logo row,
		// hashtag row.
		instagramLayout.addView(instagramBannerListView);
		instagramLayout.addView(instagramMainButtonLayout);
		instagramLayout.addView(instagramHashTagLayout);

	}
	
	/**
	 * Detaches the adapter before clearing its cache, then empties the card and logo row and nulls
	 * the views; later timer ticks see the null instagramLayout and return early, but the Timer
	 * itself keeps running until stopAutoScrolling.
	 */
	public void release() {
		instagramBannerListView.setAdapter((ListAdapter) null);
		instagramBannerAdapter.clearCache();
		instagramLayout.removeAllViews();
		instagramMainButtonLayout.removeAllViews();

		instagramMainButtonLayout = null;
		instagramBannerListView = null;
		instagramLayout = null;
		
		listener = null;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Repeat calls do nothing while scrollTimer is set. A fresh Timer is made each start because a
	 * cancelled java.util.Timer cannot schedule again.
	 */
	public void startAutoScrolling() {

		if (scrollTimer == null) {
			scrollTimer = new Timer();

			// Cancels any task left from an earlier run before replacing it.
			if (scrollerSchedule != null) {
				scrollerSchedule.cancel();
				scrollerSchedule = null;
			}

			// the timer thread only posts; the scroll itself runs on the UI thread
			scrollerSchedule = new TimerTask() {

				@Override
				public void run() {

					// Reads the field into a local once, since release on the UI thread can null
					// it while this runs on the timer thread.
					JBRoundedLinearLayout layout = instagramLayout;
					if (layout == null) 
						return;

					// Posting goes through the card's parent view; while the card has no View
					// parent the tick is skipped and the strip stays still.
					ViewParent layoutParent = layout.getParent();
					if (layoutParent != null) {
						if (layoutParent instanceof View) {
							View view = (View) layoutParent;
							view.post(new Runnable() {
								@Override
								public void run() {
									moveScrollView();
								}
							});
						}
					}
				}
			}; 
			// First tick after 40 ms, then every 40 ms, about 25 steps per second.
			scrollTimer.schedule(scrollerSchedule, 40, 40);
		}
	}

	/**
	 * Each call moves the strip left by the amount JBResource.getPx(0.6f) returns, starting from
	 * its current translationX. With bannerScrollMax 700 and a step of 1, a position of -699.5
	 * becomes -700.5, whose absolute value reaches 700, so the strip jumps back to 0 instead.
	 */
	public void moveScrollView() {
		if(instagramBannerListView != null) {
			
			bannerScrollPos = instagramBannerListView.getTranslationX() - JBResource.getPx(0.6f);
			// wrap back to the start once the whole banner strip has scrolled past
			if(Math.abs(bannerScrollPos) >= bannerScrollMax) 
				bannerScrollPos = 0f;
						
			instagramBannerListView.setTranslationX(bannerScrollPos);
		}
	}

	/**
	 * Cancels and nulls both so startAutoScrolling can build fresh ones; the strip keeps its
	 * current translationX, and calling this while stopped does nothing.
	 */
	public void stopAutoScrolling() {
		if (scrollTimer != null) {
			scrollTimer.cancel();
			scrollTimer = null;
		}
		if (scrollerSchedule != null) {
			scrollerSchedule.cancel();
			scrollerSchedule = null;
		}
	}
	
    /**
     * Attached to both the banner strip and the logo row, so it sets the pressed state on both
     * together, whichever one was touched.
     */
    private View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				
				instagramMainButtonLayout.setPressed(true);
				instagramBannerListView.setPressed(true);
				
				break;
			}
			// Clears the pressed state, logs the InstagramHome event and then notifies the
			// listener, wherever the finger was lifted.
			case MotionEvent.ACTION_UP: {
				
				instagramMainButtonLayout.setPressed(false);
				instagramBannerListView.setPressed(false);
				
				JBCLog.logEvent("Settings", JBCLog.getParams("All", "InstagramHome"));
				if(listener != null) {
					listener.instagramUserClicked(SettingContentInstagramControl.this);
				}				
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				instagramMainButtonLayout.setPressed(false);
				instagramBannerListView.setPressed(false);
		      break;
		    }
			default:
				break;
			}
			
			// Returning true claims the gesture at ACTION_DOWN; otherwise Android would not
			// deliver the later UP or CANCEL to this listener.
			return true;
		}
	};
	
    /**
     * Same pattern as buttonTouchListener, but it presses only the touched view, the hashtag row,
     * and reports instagramTagClicked after logging InstagramHashTag.
     */
    private View.OnTouchListener tagTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {

				view.setPressed(true);

				break;
			}
			case MotionEvent.ACTION_UP: {

				view.setPressed(false);

				JBCLog.logEvent("Settings", JBCLog.getParams("All", "InstagramHashTag"));
				if(listener != null) {
					listener.instagramTagClicked(SettingContentInstagramControl.this);
				}			

				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				view.setPressed(false);
				break;
			}
			default:
				break;
			}

			return true;
		}
	};

}
