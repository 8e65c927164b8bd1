/*
 * Builds the "Others" section of the settings screen: a vertical layout holding a title and three
 * tappable rows (rate, tell a friend, notifications), the last of which carries a switch. The
 * constructor computes sizes first, then builds the views from them, then syncs the switch with
 * the notification state, because each step reads fields the previous one sets. Each row tap logs
 * an event and forwards to the registered Listener. The notification row and its switch share one
 * handler, which flips the setting through JBNotification and reports Key.NOTIFICATION. release()
 * tears down the views and drops the listener, after which taps still log but notify no one.
 */
package com.minovo.nicecam.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.gl.capture.manager.JBGLCaptureStoreManager;
import com.privodex.lib.others.JBNotification;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

/**
 * 세팅 메인 화면 컨트롤
 *
 */
public class SettingContentButtonControl {

	private SharedPreferences pref;

	/**
	 * Receives row events; every callback site checks it for null, so it may be left unset or
	 * cleared by release().
	 */
	public Listener listener;
	public LinearLayout contentLayout;

	/**
	 * The width comes from SettingContent; the height starts as WRAP_CONTENT and is replaced with
	 * a computed pixel height once the rows have been added.
	 */
	private JBSize<Integer> layoutSize;
	private JBSize<Integer> contentSize;
	private JBSize<Integer> contentIconSize;
	private JBSize<Integer> contentTextViewSize;

	protected int menuLayoutMargin;
	protected int menuSubViewSpacingRight;
	protected int menuFontSize;

	private RelativeLayout rateUsButton;
	private RelativeLayout tellFriendButton;
	private RelativeLayout notificationButton;

	/**
	 * Lives inside notificationButton; its on flag is the value the click handler saves as the
	 * notification setting.
	 */
	public SettingSwitch notificationSwitch;

	/**
	 * 세팅 메인 화면 컨트롤 생성자
	 *
	 * @param context 컨트롤 생성 Context
	 */
	public SettingContentButtonControl(Context context) {
		pref = PreferenceManager.getDefaultSharedPreferences(context);

		// Order matters: initSettingButtonLayout reads contentSize and the menu metrics set here,
		// and initToggleOns needs notificationSwitch, which exists only after the layout is built.
		initViewSize();
		initSettingButtonLayout(context);
		initToggleOns();
	}

	/**
	 * 뷰 사이즈 설정
	 */
	public void initViewSize() {
		int contentLayoutWidth = SettingContent.getSettingContentLayoutWidth();

		this.layoutSize = new JBSize<Integer>(contentLayoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Every row uses this fixed height, which is also the value the container height
		// calculation multiplies.
		this.contentSize = new JBSize<Integer>(contentLayoutWidth, (int) JBResource.getDimension("setting_shop_menu_height"));

		int contentIconLength = (int) JBResource.getDimension("setting_shop_icon_length");
		this.contentIconSize = new JBSize<Integer>(contentIconLength, contentIconLength);
		// The text area spans the full row width but is only as tall as the icon.
		this.contentTextViewSize = new JBSize<Integer>(contentLayoutWidth, contentIconLength);

		this.menuLayoutMargin = SettingContent.getSettingMenuLayoutMargin();
		this.menuSubViewSpacingRight = SettingContent.getSettingSubViewSpacingRight();
		this.menuFontSize = SettingContent.getSettingMenuFontSize();
	}

	/**
	 * 세팅 뷰 레이아웃 초기화
	 *
	 * @param context 컨트롤 생성 Context
	 */
	private void initSettingButtonLayout(Context context) {

		this.contentLayout = new LinearLayout(context);
		this.contentLayout.setOrientation(LinearLayout.VERTICAL);
		this.contentLayout.setClipChildren(true);

		RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// These margins are raw pixel values, unlike the row sizes, which come from dimension
		// resources.
		titleLayoutParams.topMargin = 24;
		titleLayoutParams.bottomMargin = 21;
		titleLayoutParams.leftMargin = 20;

		TextView titleTextView = new TextView(context);

		titleTextView.setText("Others");
		// The font is loaded from the app's assets each time a control is constructed.
		titleTextView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf"));
		titleTextView.setTextColor(Color.parseColor("#333333"));
		titleTextView.setTextSize(13);
		titleTextView.setLayoutParams(titleLayoutParams);

		this.contentLayout.addView(titleTextView);

		// All three rows are built with the same sizes and font; only the icon resource name and
		// the label string differ.
		this.rateUsButton = SettingContent.createMenuLayout(context, "setting_rate"
				, JBResource.getString("settings_rate_us"), this.menuFontSize,
				contentSize, contentIconSize, contentTextViewSize, true);

		this.tellFriendButton = SettingContent.createMenuLayout(context, "setting_friend"
				, JBResource.getString("settings_tell_a_friend"), this.menuFontSize,
				contentSize, contentIconSize, contentTextViewSize, true);


		this.notificationButton = SettingContent.createMenuLayout(context, "setting_noti"
				, JBResource.getString("settings_notifications"), this.menuFontSize,
				contentSize, contentIconSize, contentTextViewSize, true);


		this.notificationSwitch = new SettingSwitch(context);
		((RelativeLayout.LayoutParams) notificationSwitch.getLayoutParams()).setMargins(0, 0, this.menuSubViewSpacingRight, 0);
		((RelativeLayout.LayoutParams) notificationSwitch.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		((RelativeLayout.LayoutParams) notificationSwitch.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);

		this.notificationButton.addView(this.notificationSwitch);

		this.rateUsButton.setOnClickListener(this.rateUsButtonClickListener);

		this.tellFriendButton.setOnClickListener(this.tellFriendButtonClickListener);

		// The row and the switch get different listeners, but the row's listener only forwards to
		// the switch's, so tapping either one behaves the same.
		this.notificationButton.setOnClickListener(this.notificationButtonClickListener);
		this.notificationSwitch.setOnClickListener(this.notificationSwitchClickListener);

		this.contentLayout.addView(this.rateUsButton);
		this.contentLayout.addView(this.tellFriendButton);
		this.contentLayout.addView(this.notificationButton);

		// getChildCount() includes the title TextView, so four children are counted; with a row
		// height of 100 px and a margin of 20 px this gives 4 × 100 + 20 = 420 px.
		this.layoutSize.height = (this.contentLayout.getChildCount() * contentSize.height) + this.menuLayoutMargin;

		RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(this.layoutSize.width, this.layoutSize.height);

		this.contentLayout.setLayoutParams(contentLayoutParams);
		// The bottom padding matches the margin added to the height above, leaving that extra
		// space empty below the last row.
		this.contentLayout.setPadding(0, 0, 0, this.menuLayoutMargin);

	}

	/**
	 * 알림 사용 유무 설정
	 */
	public void initToggleOns() {
		// Sets the switch from the current JBNotification state so that it matches the saved
		// setting when the screen opens.
		notificationSwitch.changeEnableStateWithAnimate(false,
				JBNotification.isNotificationEnable());
			}

	/**
	 * 컨트롤 리소스 해제
	 */
	public void release() {
		// Each row is emptied separately, because removing the rows from the container does not
		// clear their own children.
		this.contentLayout.removeAllViewsInLayout();
		this.rateUsButton.removeAllViewsInLayout();
		this.tellFriendButton.removeAllViewsInLayout();
		this.notificationButton.removeAllViewsInLayout();
		// With the listener gone, any later click only logs.
		this.listener = null;
	}

	/**
	 * 이벤트 리스너
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * 핸들러
	 */

	private View.OnClickListener notificationButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Passing the switch as the view keeps the toggle logic in one handler for both tap
			// targets.
			notificationSwitchClickListener.onClick(notificationSwitch);
			}
	};

	public View.OnClickListener notificationSwitchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			JBCLog.logEvent("Settings", JBCLog.getParams("All", "Notifications"));

			// Toggles by selecting the opposite of the current on state; the next line saves on as
			// it reads after this call.
			notificationSwitch.setSelected(!notificationSwitch.on);

			// Writes the new state through JBNotification, together with the notifications XML
			// asset path.
			JBNotification.setNotificationEnable(notificationSwitch.on, "xml/notifications.xml");

			// Reports the change with Key.NOTIFICATION, so the owner can react without inspecting
			// the switch.
			if(listener != null)
				listener.buttonControlChanged(SettingContentButtonControl.this,
						JBGLCaptureStoreManager.Key.NOTIFICATION);
		}
	};

	private View.OnClickListener rateUsButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            JBCLog.logEvent("Settings", JBCLog.getParams("All", "RateUs"));

            // The tapped row view is passed along with this control.
            if(listener != null)
                listener.reviewClicked(SettingContentButtonControl.this, v);
        }
    };

	private View.OnClickListener tellFriendButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            JBCLog.logEvent("Settings", JBCLog.getParams("All", "TellFriend"));

            if(listener != null)
                listener.tellFriendClicked(SettingContentButtonControl.this, v);
        }
    };



	/**
	 * 이벤트 리스너
	 */
	public interface Listener {
		/**
		 * Each callback receives the control itself, so one implementer can serve several controls
		 * and tell them apart.
		 */
		public void reviewClicked(SettingContentButtonControl control, View view);
		public void tellFriendClicked(SettingContentButtonControl control, View view);
		public void sendAppInfoClicked(SettingContentButtonControl control, View view);
		public void supportFeedbackClicked(SettingContentButtonControl control, View view);

		public void tutorialClicked(SettingContentButtonControl control, View view);
		public void buttonControlChanged(SettingContentButtonControl control, JBGLCaptureStoreManager.Key key);
	}

}
