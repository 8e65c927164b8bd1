/*
 * Builds a rounded card with a left-drifting strip of seven upgrade images above a shop menu row
 * that carries a right-aligned arrow icon. A tap released over the strip and a click on the menu
 * row both end in shopButton, which logs an event and notifies the listener. initViewSize must run
 * before initShopLayout, and startAutoScrolling posts moveScrollView from a Timer to the UI thread
 * until stopAutoScrolling.
 */
package com.minovo.nicecam.setting;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBRoundedLinearLayout;
import com.minovo.nicecam.ui.horizontallistview.HorizontalListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SettingContentShopControl {
	
	private static final String TAG = "Setting_ShopControl";
	
	public interface Listener {
		public void shopControlClicked(SettingContentShopControl shopControl);
	}

	protected Timer scrollTimer;
    protected TimerTask scrollerSchedule;
    protected float bannerScrollPos;
    protected float bannerScrollMax;
    protected int menuFontSize;
    protected int menuSubViewSpacingRight;
    protected int menuLayoutMargin;

	private Listener listener;

	private JBSize<Integer> shopLayoutSize;
	private JBSize<Integer> shopBannerListSize;
	
	private JBSize<Integer> shopButtonMenuSize;
	
	private SettingBannerAdapter shopBannerAdapter;

	public JBRoundedLinearLayout contentLayout;
	private HorizontalListView shopBannerListView;
	private RelativeLayout shopButtonLayout;
	private JBSize<Integer> shopIconSize;
	private JBSize<Integer> shopTextViewSize;
	
	
	public SettingContentShopControl(Context context) {
		initViewSize();
		initShopLayout(context);
	}
		
	public void initViewSize() {
		
		int			settingLayoutWidth;
		
		settingLayoutWidth = SettingContent.getSettingContentLayoutWidth();
		
		shopBannerListSize = new JBSize<Integer>(settingLayoutWidth, (int) JBResource.getDimension("setting_shop_banner_list_height"));
		shopButtonMenuSize = new JBSize<Integer>(settingLayoutWidth, (int) JBResource.getDimension("setting_title_menu_height"));
		// Card height is the banner height plus the menu row height; the margins are added
		// separately when the card params are built.
		shopLayoutSize = new JBSize<Integer>(settingLayoutWidth, shopBannerListSize.height + shopButtonMenuSize.height);
		
		// One length serves both as the square icon size and as the text view height.
		int length = (int) JBResource.getDimension("setting_shop_icon_length");
		shopIconSize = new JBSize<Integer>(length, length);
		shopTextViewSize = new JBSize<Integer>(settingLayoutWidth, length);
		
		menuFontSize = SettingContent.getSettingMenuFontSize();
		menuSubViewSpacingRight = (int) JBResource.getDimension("setting_title_sub_view_spacing_right");
		
		menuLayoutMargin = SettingContent.getSettingMenuLayoutMargin();
	}
	
	private void initShopLayout(Context context) {
		
		RelativeLayout.LayoutParams 	layoutParams;
		
		// Adds menuLayoutMargin twice to match the top and bottom padding set below, leaving
		// exactly shopLayoutSize.height for the two rows.
		layoutParams = new RelativeLayout.LayoutParams(shopLayoutSize.width, shopLayoutSize.height + menuLayoutMargin*2);
		
		contentLayout = new SettingRoundedLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setClipChildren(true);
		contentLayout.setLayoutParams(layoutParams);
		contentLayout.setPadding(0, menuLayoutMargin, 0, menuLayoutMargin);
		
		ArrayList<String> filePaths;
		
		filePaths = new ArrayList<String>();
		filePaths.add("setting/iap_upgrade_01.jpg");
		filePaths.add("setting/iap_upgrade_02.jpg");
		filePaths.add("setting/iap_upgrade_03.jpg");
		filePaths.add("setting/iap_upgrade_04.jpg");
		filePaths.add("setting/iap_upgrade_05.jpg");
		filePaths.add("setting/iap_upgrade_06.jpg");
		filePaths.add("setting/iap_upgrade_07.jpg");

		shopBannerAdapter = new SettingBannerAdapter(context, filePaths);
		// Treats items as squares: e.g. 7 images with a 110 px height make a 770 px wide strip.
		shopBannerListSize.width = shopBannerListSize.height * shopBannerAdapter.getCount();
		layoutParams = new RelativeLayout.LayoutParams(shopBannerListSize.width, shopBannerListSize.height);
		
		shopBannerListView = new HorizontalListView(context);
		shopBannerListView.setAdapter(shopBannerAdapter);
		shopBannerListView.setLayoutParams(layoutParams);
		// Uses the selected state rather than pressed for feedback, and returns true so the UP
		// event reaches this listener.
		shopBannerListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction())
			    {
			        case MotionEvent.ACTION_DOWN:
			        {
			            v.setSelected(true);
			            break;
			        }
			        case MotionEvent.ACTION_UP:
			        {
			            v.setSelected(false);
			            
			            // only count the tap if the finger is released over the banner
			            Rect rect = new Rect();
			            // The visible rect and the raw touch point are both absolute rather than
			            // view-local, so a finger dragged off the strip before release is not
			            // counted.
			            v.getGlobalVisibleRect(rect);
			            if(rect.contains((int)event.getRawX(), (int)event.getRawY()) == true)
			            {
			            	shopButton();
			            }
			            break;
			        }
			    }
				return true;
			}
		});
		// Wrap distance is the adapter's resource width times the seven paths, independent of the
		// list width set above.
		bannerScrollMax = shopBannerAdapter.getResourceSize().width * filePaths.size();
		
		// SettingContent builds the menu row from the shop icon name, title, sizes and flag; this
		// card only adds the click handler and the arrow.
		shopButtonLayout = SettingContent.createMenuLayout(context,
				"setting_shop",
				JBResource.getString("settings_shop"),
				menuFontSize,
				shopButtonMenuSize,
				shopIconSize,
				shopTextViewSize,
				false);		
		shopButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shopButton();
			}
		});
		
		// Arrow uses the icon size, vertically centred and inset from the right edge by
		// menuSubViewSpacingRight.
		layoutParams = new RelativeLayout.LayoutParams(shopIconSize.width, shopIconSize.height);
		layoutParams.setMargins(0, 0, menuSubViewSpacingRight, 0);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		ImageView menuButton = new ImageView(context);
		
		menuButton.setImageDrawable(JBResource.getDrawable("setting_shop_go"));		
		menuButton.setLayoutParams(layoutParams);
		
		shopButtonLayout.addView(menuButton);
		
		contentLayout.addView(shopBannerListView);
		contentLayout.addView(shopButtonLayout);
		
	}
	
	/**
	 * Detaches the adapter before clearing its cache, then empties and nulls the views; later
	 * timer ticks see contentLayout null and skip, but the Timer runs until stopAutoScrolling.
	 */
	public void release() {
		shopBannerListView.setAdapter((ListAdapter) null);
		shopBannerAdapter.clearCache();
		shopButtonLayout.removeAllViews();
		contentLayout.removeAllViews();
		
		contentLayout = null;
		shopBannerListView = null;
		shopBannerAdapter = null;
		shopButtonLayout = null;
		
		listener = null;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Repeat calls do nothing while scrollTimer is set. Every 40 ms the task posts moveScrollView
	 * through the card's parent view, skipping the tick when the card is released or has no View
	 * parent.
	 */
	public void startAutoScrolling() {

		if(scrollTimer == null) {
			scrollTimer = new Timer();

			if (scrollerSchedule != null) {
				scrollerSchedule.cancel();
				scrollerSchedule = null;
			}

			// the timer thread only posts; the scroll itself runs on the UI thread
			scrollerSchedule = new TimerTask() {

				@Override
				public void run() {

					// Local copy, because release can null the field on the UI thread while this
					// timer thread runs.
					JBRoundedLinearLayout layout = contentLayout;
					if (layout == null) 
						return;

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
			scrollTimer.schedule(scrollerSchedule, 40, 40);
		}
	}

	/**
	 * Steps the strip left by JBResource.getPx(0.6f) each tick and resets translationX to 0 once
	 * its distance reaches bannerScrollMax.
	 */
	public void moveScrollView() {
		if(shopBannerListView != null) {
			
			bannerScrollPos = shopBannerListView.getTranslationX() - JBResource.getPx(0.6f);
			// wrap back to the start once the whole banner strip has scrolled past
			if(Math.abs(bannerScrollPos) >= bannerScrollMax) 
				bannerScrollPos = 0f;
						
			shopBannerListView.setTranslationX(bannerScrollPos);
		}
	}

	/**
	 * Cancelling and nulling both lets startAutoScrolling create a new Timer; the strip stays
	 * where it stopped.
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
	 * Shared end point of the strip tap and the menu click: logs the Shop event, then calls the
	 * listener if one is set.
	 */
	public void shopButton() {
		
		JBCLog.logEvent("Settings", JBCLog.getParams("All", "Shop"));
		if(listener != null) {
			listener.shopControlClicked(SettingContentShopControl.this);
		}
	}
	
}
