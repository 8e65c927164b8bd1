/*
 * Runs the text-decoration editing screen: builds a grid-line toggle in the top area and a
 * four-icon sub-menu row at the bottom, then hosts a TextControlView that holds the text items and
 * receives touch, tap, keyboard and cursor callbacks through DecoItemDelegate. A text item is
 * added only after both didShow and the keyboard-height measurement started from willShow have
 * finished, because addTextLayout checks the two flags they set. On apply, every item is drawn
 * onto a copy of the preview bitmap and its TextApplyData is passed on under the "TextData" key.
 * The static processImage later draws that same list onto a full-size image.
 */
package com.minovo.nicecam.action;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.ui.JBCImageButton;
import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.ui.JBTutorialLayout;
import com.minovo.nicecam.R;
import com.minovo.nicecam.deco.DecoItemDelegate;
import com.minovo.nicecam.deco.KeyboardManager;
import com.minovo.nicecam.deco.text.TextApplyData;
import com.minovo.nicecam.deco.text.TextControlView;
import com.minovo.nicecam.deco.text.TextCursorInfo;
import com.minovo.nicecam.deco.text.TextDecoView;
import com.minovo.nicecam.deco.text.TextLineManager;
import com.minovo.nicecam.root.RootControllerViewHolder;
import com.minovo.nicecam.root.delegate.ActionControllerDelegate;
import com.minovo.nicecam.service.ImageService;
import com.minovo.nicecam.util.animation.AnimationCommon;
import com.minovo.nicecam.util.animation.AnimatorCreator;
import com.minovo.nicecam.util.old.Executor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActionTextController extends ActionBaseController implements DecoItemDelegate {

	private final static String TAG = "ActionTextController";

	/**
	 * The declaration order must match the drawables array in createTextSubMenuLayout, because
	 * values() is paired with it by index. REMOVE must stay last, since the trash icon is found
	 * both by its ordinal and as the last entry of subMenuList.
	 */
	public enum TEXT_MENU {
		KEYBOARD,
		STRAIGHTEN,
		COPY,
		REMOVE;

	}

	/**
	 * Static, so its value is shared by every instance; dismiss sets it back to true. While it is
	 * true, cancelling the keyboard closes the controller and back press is not intercepted.
	 */
	public static boolean isFirstAddTextItem = true;
	/**
	 * Preferences key for the saved grid-line choice; setGridLineState reads it with a default of
	 * true.
	 */
	private final String TEXT_GRID_STATE = "TEXT_GRID_STATE";
	public TextControlView decoControlLayout;
	private int bottomSubMenuHeight;
	public ImageView gridLine;

	public SharedPreferences pref;
	public SharedPreferences.Editor editor;

	public JBTutorialLayout tutorialLayout;

	/**
	 * Passes touches to the control view only when it has items. While the control view consumes a
	 * gesture, the guide is drawn from press to release, and the trash icon is highlighted while
	 * the finger is over the bottom sub layout.
	 */
	private View.OnTouchListener controllerTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			float x = event.getX();
			float y = event.getY();

			Rect rect = new Rect();

			// Measured before the empty check so the same rect is used for both the MOVE and UP
			// cases.
			bottomSubLayout.getGlobalVisibleRect(rect);
			if (decoControlLayout.isDecoItemListEmpty()) {
				return false;
			}

			boolean b = decoControlLayout.onTouchAction(event);
			if (b) {

				int a = event.getAction();
				switch (a) {

					case MotionEvent.ACTION_DOWN:
						if (!decoControlLayout.getGridLineDraw()) {
							decoControlLayout.toggleDrawFlag(true);
						}
						break;

					case MotionEvent.ACTION_MOVE:
						if (rect.contains((int) x, (int) y)) {
							// The last sub-menu entry is the trash icon, so it lights up as a drop
							// target.
							subMenuList.get(subMenuList.size() - 1).setSelected(true);
						} else {
							subMenuList.get(subMenuList.size() - 1).setSelected(false);
						}
						break;

					case MotionEvent.ACTION_UP:
						if (decoControlLayout.getGridLineDraw()) {
							decoControlLayout.toggleDrawFlag(false);
						}
						if (rect.contains((int) x, (int) y)) {
							subMenuList.get(subMenuList.size() - 1).setSelected(false);
						}
						break;
					default:
						break;
				}
				return true;
			}
			// An unconsumed gesture clears the guide drawing, and returning false lets the event
			// continue to other views.
			decoControlLayout.toggleDrawFlag(false);

			return false;
		}
	};

	/**
	 * Pressing dims the grid button to 0.5 alpha. Releasing inside its bounds flips the grid
	 * state, sends it to the control view and saves it. When the grid is turned on, it is shown
	 * for 500 ms and then hidden, unless a finger is still down on the control view.
	 */
	private View.OnTouchListener gridListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			float x = event.getX();
			float y = event.getY();

			Rect rect = new Rect();

			// Uses local bounds because event.getX and getY are relative to gridLine itself.
			rect.set(0, 0, gridLine.getWidth(), gridLine.getHeight());

			int a = event.getAction();
			switch (a) {

				case MotionEvent.ACTION_DOWN:
					gridLine.setAlpha(0.5f);
					break;

				case MotionEvent.ACTION_UP:
					if (rect.contains((int) x, (int) y)) {

						boolean isSelected = gridLine.isSelected();
						gridLine.setSelected(!isSelected);
						decoControlLayout.toggleGridLineFlag(!isSelected);

						if (!isSelected) {
							decoControlLayout.toggleDrawFlag(true);

							decoControlLayout.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (!decoControlLayout.getTouchDown()) {
										decoControlLayout.toggleDrawFlag(false);
									}
								}
							}, 500);
						}
						// commit writes synchronously, so setGridLineState on the next willShow
						// reads the new value.
						editor.putBoolean(TEXT_GRID_STATE, !isSelected);
						editor.commit();
					}
					gridLine.setAlpha(1f);
					break;

				case MotionEvent.ACTION_MOVE:
					break;

				case MotionEvent.ACTION_CANCEL:
					gridLine.setAlpha(1f);
					break;

			}

			// Always returns true so this view keeps receiving the gesture through to UP or
			// CANCEL.
			return true;
		}
	};

	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The tag is the TEXT_MENU value set on each icon in createTextSubMenuLayout.
			TEXT_MENU vt = (TEXT_MENU) v.getTag();

			switch (vt) {
				case KEYBOARD:
					toggleKeyboard(true);
					break;

				case STRAIGHTEN:
					JBCLog.logEvent("Text", JBCLog.getParams("TextStraighten", "TextStraighten"));
					decoControlLayout.startDecoStraighten();
					break;

				case COPY:

					JBCLog.logEvent("Text", JBCLog.getParams("TextCopy", "TextCopy"));

					decoControlLayout.startDecoCopy();

					// 튜토리얼 추가
					// 안내에 따라 1 -> 2로 진행 되었을 시에 화면을 띄워 준다.
					if (TextControlView.decoItemList.size() == 2) {
						// Does nothing when tutorialLayout is null, either because the tutorial
						// flag was already saved or because it has already been finalized.
						showTutorial();
					}

					break;

				case REMOVE:
					decoControlLayout.startDecoRemove(false);
					break;

			}

		}

	};

	/**
	 * Filled in TEXT_MENU order, so index 0 is the keyboard icon and the last index is the trash
	 * icon.
	 */
	public ArrayList<ImageView> subMenuList = new ArrayList<ImageView>();

	/**
	 * The tutorial layout is created only while "JBTextTutorial" is unset, which makes every later
	 * showTutorial call a no-op once the tutorial has been closed.
	 */
	public ActionTextController(Context context, RootControllerViewHolder controllerViewHolder, ActionControllerDelegate delegate) {
		super(context, controllerViewHolder, delegate);

		title.add(context.getResources().getString(R.string.text));
		functionTextList.addAll(title);

		// 튜토리얼 관련 변수
		pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		editor = pref.edit();

		// 튜토리얼 상태.
		if (!pref.getBoolean("JBTextTutorial", false)) {

			tutorialLayout = new JBTutorialLayout(context, "layout_text_tutorial", "text_tutorial_exit_button_image_view");

		}

	}

	@Override
	public void setDefaultValues() {
		super.setDefaultValues();

		// Height of one sub-menu row; createTextSubMenuLayout adds it to bottomSubLayoutHeight.
		bottomSubMenuHeight = (int) JBResource.getDimension("text_sub_menu_size");
	}

	@Override
	public void createTopLayout() {
		super.createTopLayout();

		int iconMargin = (int) JBResource.getDimension("text_top_icon_margin");
		RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams((int) JBResource.getDimension("text_top_icon_width"),
				(int) JBResource.getDimension("text_top_icon_height"));
		newParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		newParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		newParams.setMargins(iconMargin, iconMargin, 0, 0);

		// Starts fully transparent, as compare does; toggleTopIconVisible fades both in when the
		// keyboard hides.
		gridLine = new ImageView(context);
		gridLine.setLayoutParams(newParams);
		gridLine.setImageResource(R.drawable.gridline_switch);
		gridLine.setBackgroundResource(R.drawable.top_but_bg_switch);
		gridLine.setOnTouchListener(gridListener);
		gridLine.setAlpha(0f);

		compare.setAlpha(0f);

		// Inserted at compare's index, so gridLine sits just before compare in child order.
		actionLayout.addView(gridLine, actionLayout.indexOfChild(compare));

	}

	@Override
	public void setSubMenuValues() {
		super.setSubMenuValues();

		useCompare = true;
	}

	@Override
	public void addMoreSubLayout() {
		super.addMoreSubLayout();
		createTextSubMenuLayout();
	}

	private void createTextSubMenuLayout() {

		// The increase flows into getResizeTargetSize and setDefaultDecoLayoutValues, so this must
		// run before either of them.
		bottomSubLayoutHeight += bottomSubMenuHeight;

		RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bottomSubMenuHeight);
		LinearLayout subMenuLayout = new LinearLayout(context);
		subMenuLayout.setLayoutParams(newParams);
		subMenuLayout.setOrientation(LinearLayout.HORIZONTAL);
		subMenuLayout.setBackgroundColor(JBResource.getColor("text_sub_menu_layout_bg"));

		Integer[] drawables = {R.drawable.text_text_switch, R.drawable.text_straighten_switch, R.drawable.sticker_copy_switch, R.drawable.text_trash_switch,};
		TEXT_MENU[] binds = TEXT_MENU.values();

		int iconSize = (int) JBResource.getDimension("text_sub_menu_size");
		int marginSide = (int) JBResource.getDimension("text_sub_side_margin");
		int marginIcon = (int) JBResource.getDimension("text_sub_icon_spacing");

		int displayWidth = JBDevice.getDisplaySize().getShortLength();
		// Total width of the icons plus the gaps between them. For example, with 4 icons of 100 px
		// and marginIcon 10, this is 400 + 20 × 3 = 460.
		int allIconWidth = (drawables.length * iconSize) + ((marginIcon * 2) * (drawables.length - 1));
		// Leftover width is shared equally among the n+1 gaps. With marginSide 20 on a 1080 px
		// display: (1080 − (460 + 60)) / 5 = 112. The margins below then add up to 1080, and any
		// remainder from integer division is left unused.
		int iconsSpacing = (displayWidth - (allIconWidth + (marginIcon + marginSide) * 2)) / (drawables.length + 1);

		for (int i = 0; i < drawables.length; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
			JBCImageButton iconImage = new JBCImageButton(context);
			iconImage.setTag(binds[i]);

			if (i == 0) {
				params.setMargins(marginIcon + marginSide + iconsSpacing, 0, marginIcon, 0);
			} else if (i == drawables.length - 1) {
				params.setMargins(marginIcon + iconsSpacing, 0, marginSide + marginIcon + iconsSpacing, 0);
			} else {
				params.setMargins(marginIcon + iconsSpacing, 0, marginIcon, 0);
			}

			iconImage.setLayoutParams(params);
			iconImage.setBackgroundColor(Color.TRANSPARENT);
			iconImage.setImageResource(drawables[i]);
			subMenuLayout.addView(iconImage);

			iconImage.setOnClickListener(itemClickListener);
			if (i == drawables.length - 1) {
				// Long-pressing only the trash icon offers to clear all items.
				iconImage.setOnLongClickListener(trashLongClickListener);
			}

			// Only the keyboard icon starts enabled. The others stay half-transparent until
			// toggleSubMenuEnable(true) runs after a text is applied.
			if (i > 0) {
				iconImage.setClickable(false);
				iconImage.setAlpha(0.5f);
			}

			subMenuList.add(iconImage);
		}

		bottomSubLayout.addView(subMenuLayout);

	}

	/**
	 * Fades compare and gridLine together to fully visible or fully hidden, with 0.3 passed as the
	 * duration; onToggleKeyboardListener calls it with the opposite of the keyboard state.
	 */
	private void toggleTopIconVisible(boolean isBoolean) {

		if (isBoolean) {
			JBAnimator.animateViews(0.3f, new JBAnimator.AnimatorsCallback() {
				@Override
				public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> holders, List<Animator> list) {
					holders.add(JBAnimator.ViewValuesHolder.get(compare, JBAnimator.getAlphaHolder(1.0f)));
					holders.add(JBAnimator.ViewValuesHolder.get(gridLine, JBAnimator.getAlphaHolder(1.0f)));
				}
			}).start();
		} else {
			JBAnimator.animateViews(0.3f, new JBAnimator.AnimatorsCallback() {
				@Override
				public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> holders, List<Animator> list) {
					holders.add(JBAnimator.ViewValuesHolder.get(compare, JBAnimator.getAlphaHolder(0.0f)));
					holders.add(JBAnimator.ViewValuesHolder.get(gridLine, JBAnimator.getAlphaHolder(0.0f)));
				}
			}).start();
		}
	}

	/**
	 * Starts at index 1 so the keyboard icon is never disabled; long-click is switched only on the
	 * trash icon. Disabled icons use 0.6 alpha, while the initial setup uses 0.5.
	 */
	private void toggleSubMenuEnable(boolean isBoolean) {
		float a;
		if (isBoolean) {
			a = 1f;
		} else {
			a = 0.6f;
		}

		for (int i = 1; i < subMenuList.size(); i++) {
			ImageView iv = subMenuList.get(i);

			iv.setAlpha(a);
			iv.setClickable(isBoolean);

			if (i == (subMenuList.size() - 1)) {
				iv.setLongClickable(isBoolean);
			}
		}
	}

	/**
	 * Adds the tutorial over a blurred screenshot of the root layout. Closing it saves the seen
	 * flag and starts the hide; finalizing removes the view and clears the field, so the tutorial
	 * appears at most once per controller.
	 */
	@Override
	public void showTutorial() {
		if (tutorialLayout != null) {

			rootLayout.addView(tutorialLayout);

			tutorialLayout.setBackgroundBitmap(JBImage.getBlurredScreenShot(context, rootLayout, 13, 13, 13, 0.5f));
			tutorialLayout.showTutorial(null);
			tutorialLayout.setOnCloseListener(new JBTutorialLayout.OnCloseListener() {
				@Override
				public void onTutorialClose() {
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean("JBTextTutorial", true);
					editor.commit();

					tutorialLayout.hideTutorial(null);
				}

				@Override
				public void onTutorialFinalize() {
					rootLayout.removeView(tutorialLayout);
					tutorialLayout = null;
				}
			});
		}

	}

	@Override
	public int getResizeTargetSize() {
		// Height left for the image after both bottom bars are taken from the screen height.
		return (displayScreenHeight - bottomSubLayoutHeight - bottomApplyLayoutHeight);
	}

	@Override
	public ArrayList<Animator> changeToMenu(boolean isMenu) {
		ArrayList<Animator> arr = super.changeToMenu(isMenu);

		// A 1 ms duration makes the change effectively instant when leaving the menu.
		long duration = isMenu ? 300 : 1;


		// Translating by the combined height of both bottom bars moves the sub layout fully off
		// screen.
		float end = bottomSubLayout.getHeight() + bottomApplyLayout.getHeight();

		Animator anim = AnimatorCreator.createTranslateYAnimator(bottomSubLayout, 0, end, null);
		anim.setDuration(duration);
		arr.add(anim);

		return arr;
	}

	/**
	 * Runs on each willShow, so every showing builds a fresh TextControlView and attaches this
	 * controller's listener and delegate.
	 */
	private void createImageLayout() {

		decoControlLayout = new TextControlView(context);
		decoControlLayout.setOnDecoDelegate(this);
		decoControlLayout.setOnTouchListener(controllerTouchListener);

		actionLayout.addView(decoControlLayout);

	}

	private void setGridLineState() {

		// Defaults to on when nothing has been saved yet.
		boolean gridLineOn = pref.getBoolean(TEXT_GRID_STATE, true);

		gridLine.setSelected(gridLineOn);
		decoControlLayout.toggleGridLineFlag(gridLineOn);
	}

	private void setDefaultDecoLayoutValues() {

		//UI height
		Rect displayRect = new Rect();
		mainPreviewImage.getGlobalVisibleRect(displayRect);
		// Keeps the preview's visible left, top and right edges but replaces the bottom with the
		// screen height minus both bottom bars, so the editable area stops above them.
		displayRect.bottom = context.getResources().getDisplayMetrics().heightPixels - bottomApplyLayoutHeight - bottomSubLayoutHeight;

		decoControlLayout.setDefaultValues(bottomSubLayoutHeight, new RectF(displayRect), new RectF(mainPreviewAttacher.getDisplayRect()));

	}

	@Override
	public void willShow() {
		super.willShow();
		bottomApplyLayout.setVisibility(View.INVISIBLE);
		bottomSubLayout.setVisibility(View.INVISIBLE);

		createImageLayout();
		setGridLineState();
		toggleKeyboard(true);

	}


	@Override
	public void didShow() {
		super.didShow();
		// Stores the trash icon's screen rect, which addTextLayout passes to addTextItem as the
		// delete target.
		subMenuList.get(TEXT_MENU.REMOVE.ordinal()).getGlobalVisibleRect(trashRect);

		successDidShow = true;
		addTextLayout();

		bottomApplyLayout.setVisibility(View.VISIBLE);
		bottomSubLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void willHide() {
		super.willHide();
		decoControlLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDoubleTapListener(boolean usingBlurBackground, boolean decoCustomMode) {

		// The blurred bitmap is recycled as soon as toggleDecoCustomMode returns, so that call
		// must finish using it before returning.
		Bitmap backgroundImage = null;
		if (decoCustomMode) {
			if (usingBlurBackground) {
				backgroundImage = JBImage.getBlurredScreenShot(context, rootLayout);
			}
			decoControlLayout.toggleDecoCustomMode(true, backgroundImage);
			if (backgroundImage != null) {
				backgroundImage.recycle();
			}
		} else {
			decoControlLayout.toggleDecoCustomMode(false, null);
		}
	}

	@Override
	public void onLongPressListener() {
		decoControlLayout.startDecoLongPress();
	}

	@Override
	public void onRemoveFinishListener() {
		// Disables the other menu icons once the last item is gone.
		if (decoControlLayout.isDecoItemListEmpty()) {
			toggleSubMenuEnable(false);
		}
	}

	@Override
	public void onTextApplyClickListener() {

		// Enables the copy, straighten and trash icons once a text has been applied.
		toggleSubMenuEnable(true);

		// 튜토리얼 추가
		// 안내에 따라 1 -> 2로 진행 되었을 시에 화면을 띄워 준다.
		if (TextControlView.decoItemList.size() == 2) {
			// 사용자 인터랙션 차단
			JBCInteraction.beginIgnoringAllEvents();
			// All input stays blocked until this runnable runs after the 0.7 delay and re-enables
			// it.
			JBThread.runAsync(new Runnable() {
				@Override
				public void run() {
					showTutorial();

					// 사용자 인터랙션 받을 수 있도록 설정.
					JBCInteraction.endIgnoringAllEvents();
				}
			}, 0.7f);
		}

	}

	@Override
	public void onTextCancelClickListener() {
		// Cancelling the very first text while the flag is set leaves the whole text screen.
		if (isFirstAddTextItem) {
			delegate.actionControllerCancel(false);
		}
	}

	@Override
	public void onToggleKeyboardListener(boolean isShow) {
		// Top icons are shown only while the keyboard is hidden.
		toggleTopIconVisible(!isShow);
	}

	@Override
	public void onSingleTapListener() {
		decoControlLayout.onSingleTapListener();
	}

	@Override
	public void onChangeCursorPositionToEditText(int index, int dir, boolean scroll) {
		decoControlLayout.setCursorPosition(index, dir, scroll);
	}

	@Override
	public void onChangeCursorPositionToCursorManager(TextCursorInfo start, TextCursorInfo end, boolean startShow, boolean endShow) {
		decoControlLayout.onTextCursorListener(start, end, startShow, endShow);
	}

	/**
	 * When showing the keyboard, its height is measured first. The callback sets
	 * successKeyboardHeight and calls addTextLayout, so after didShow each measured show adds a
	 * new text item.
	 */
	public void toggleKeyboard(boolean isShowKeyboard) {

		if (isShowKeyboard) {
			decoControlLayout.toggleKeyboard(isShowKeyboard);

			KeyboardManager.getKeyboardHeight(context, rootLayout, decoControlLayout, new Executor() {
				@Override
				public void execute() {
					successKeyboardHeight = true;
					addTextLayout();
				}
			});
			Log.i("toggleKeyboard", "isTurnOn : " + isShowKeyboard);
		} else {
			decoControlLayout.toggleKeyboard(isShowKeyboard);
			Log.i("toggleKeyboard", "isTurnOn : " + isShowKeyboard);
		}
	}

	public boolean successKeyboardHeight = false;
	private boolean successDidShow = false;

	/**
	 * Runs only after both the keyboard height and didShow are ready. The layout is added before
	 * the default area values are set, and the item is created with the trash rect before edit
	 * mode is turned on.
	 */
	public void addTextLayout() {

		if (successKeyboardHeight && successDidShow) {
			decoControlLayout.addTextLayout();
			setDefaultDecoLayoutValues();
			decoControlLayout.addTextItem(trashRect);
			decoControlLayout.toggleDecoCustomMode(true, null);

		}
	}

	@Override
	public void onCompareIn() {
		super.onCompareIn();

		// Hides the text overlay while the original image is being compared.
		decoControlLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onCompareOut() {
		super.onCompareOut();

		decoControlLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClickCancel() {

		// With no items there is nothing to lose, so the screen cancels without asking.
		if (decoControlLayout.isDecoItemListEmpty()) {
			super.onClickCancel();
			return;
		}

		delegate.actionControllerCancelWithDialog(null,
				context.getString(R.string.discard_message),
				context.getString(R.string.ok),
				context.getString(R.string.cancel)
		);
	}

	@Override
	public void onClickApply() {
		// An empty list cancels the action. Otherwise each item is logged, captured as
		// TextApplyData and drawn onto a copy of the preview, which then replaces the service's
		// preview.
		super.onClickApply();

		// 텍스트 입력이 되어있지 않을 경우엔, Off 처리.
		if (TextControlView.decoItemList.isEmpty()) {
			delegate.actionControllerCancel(true);
			return;
		}
		decoControlLayout.setVisibility(View.INVISIBLE);

		ImageService shared = ImageService.sharedInstance();

		// 현재 바탕이미지를 씌운 텍스트 버전의 이미지 생성.
		Bitmap previewBackupBitmap = previewBitmapInfo.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		Canvas backupCanvas = new Canvas(previewBackupBitmap);

		ArrayList<TextApplyData> textDataList = new ArrayList<TextApplyData>();

		for (int i = 0; i < TextControlView.decoItemList.size(); i++) {

			//subView 정보 가져오기
			TextDecoView subView = (TextDecoView) TextControlView.decoItemList.get(i);
			// Turned off before reading item data, so guide lines do not stay on the item.
			subView.setGuideLineOff();

			TextLineManager textLineManager = subView.getTextLineManager();

			// Keeps the text before the first dot, for example "Sans.ttf" gives "Sans".
			JBCLog.logEvent("Text", JBCLog.getParams("FontName", textLineManager.getFontName().split("\\.")[0]));

			// Uppercase ARGB hex without leading zeros, for example -65536 gives "#FFFF0000".
			JBCLog.logEvent("Text", JBCLog.getParams("FontColor", "#" +
					Integer.toHexString(textLineManager.getTextColor()).toUpperCase()));
			if (textLineManager.isShadow()) {
				JBCLog.logEvent("Text", JBCLog.getParams("ShadowColor",
						textLineManager.isShadowSoft() ? "#" + Integer.toHexString(textLineManager.getTextShadowSoftPaint().getColor()).toUpperCase()
								: "#" + Integer.toHexString(textLineManager.getTextShadowSolidPaint().getColor()).toUpperCase()));

				if (textLineManager.isShadowSoft()) {
					JBCLog.logEvent("Text", JBCLog.getParams("FontStyle", "SoftShadow"));
				} else {
					JBCLog.logEvent("Text", JBCLog.getParams("FontStyle", "SolidShadow"));
				}
			}

			if (textLineManager.isStroke()) {
				JBCLog.logEvent("Text", JBCLog.getParams("StrokeColor", "#" +
						Integer.toHexString(textLineManager.getTextStrokePaint().getColor()).toUpperCase()));
				JBCLog.logEvent("Text", JBCLog.getParams("FontStyle", "Stroke"));
			}

			if (textLineManager.getLetterSpacingProgress() != 0) {
				JBCLog.logEvent("Text", JBCLog.getParams("FontStyle", "CharacterSpacing"));
			}

			if (textLineManager.getLineSpacingProgress() != 0) {
				JBCLog.logEvent("Text", JBCLog.getParams("FontStyle", "LineSpacing"));
			}

			// A progress value of 100 is full opacity, so only other values are logged.
			if (textLineManager.getTextOpacityProgress() != 100) {
				JBCLog.logEvent("Text", JBCLog.getParams("FontStyle", "Opacity"));
			}

			JBCLog.logEvent("Text", JBCLog.getParams("FontStyle", subView.getAlign().asFlurryValueString()));

			if (textLineManager.getLineCount() > 1) {
				JBCLog.logEvent("Text", JBCLog.getParams("InputTextType", "MultiLine"));
			} else {
				JBCLog.logEvent("Text", JBCLog.getParams("InputTextType", "OneLine"));
			}

			//정보 참조
			TextDecoView.TEXT_ALIGN align = subView.getAlign();
			RectF limitRect = subView.getPictureRect();
			RectF textRectInfo = subView.getDefaultRect();
			RectF itemRectInfo = subView.getItemRect();
			PointF translateInfo = subView.getItemTranslatePoint();

			float resizeRotateValue = subView.getItemScale();
			float rotateVaule = subView.getItemRotation();

			//데이터 넣어서 list에 넣기
			TextApplyData data = new TextApplyData();
			// Stores a clone, so the applied data is a separate object from the item's live
			// manager.
			data.setTextLineManager(subView.getTextLineManager().clone());
			data.setTextAlign(align);
			data.setPictureRect(limitRect);
			data.setDefaultItemRect(textRectInfo);
			data.setItemRect(itemRectInfo);
			data.setItemScale(resizeRotateValue);
			data.setItemRotation(rotateVaule);
			data.setTranslatePoint(translateInfo);

			textDataList.add(data);

			// save and restore keep any canvas transform set for one item from affecting the next
			// item.
			backupCanvas.save();
			TextApplyData.drawTextToCanvas(backupCanvas, data);
			backupCanvas.restore();

		}

		// 이미지 서비스 미리보기 이미지 변경.
		shared.setPreviewBitmapInfo(JBImage.createBitmapInfoWithBitmap(previewBackupBitmap));

		// 선언된 arrayList 및 값들을 맵에 추가해서 이미지텍스트 보내기.
		HashMap<String, Object> map = createActionInfoAndProcessMap(progressValueList);
		map.put("TextData", textDataList);

		delegate.actionControllerDidOK(map);

	}

	public static JBBitmapInfo processImage(Context context, JBBitmapInfo filterBitmapInfo, HashMap<String, Object> processMap) {

		// The entry is removed from the map so it is not carried further. An empty list returns a
		// plain copy of the input.
		ArrayList<TextApplyData> textDataList = (ArrayList<TextApplyData>) processMap.remove("TextData");
		if (textDataList.isEmpty())
			return JBImage.Copy(filterBitmapInfo);

		Bitmap resultBitmap = filterBitmapInfo.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(resultBitmap);

		// Items are drawn in list order, so later items end up on top.
		for (int i = 0; i < textDataList.size(); i++) {
			TextApplyData data = textDataList.get(i);
			TextApplyData.drawTextToCanvas(canvas, data);
		}

		return JBImage.createBitmapInfoWithBitmap(resultBitmap);
	}

	@Override
	public boolean onBackPressed() {
		// Checks run in order: a running animation swallows the key, a dismissed screen passes it
		// on, an open tutorial closes first, and only a non-empty, non-first edit asks for
		// confirmation.
		if (AnimationCommon.isAnimationWorking) {
			return true;
		}

		if (isDismiss) {
			return false;
		}

		if (tutorialLayout != null && tutorialLayout.isShown()) {
			tutorialLayout.hideTutorial(null);
			return true;
		}

		if (isFirstAddTextItem) {
			return false;
		}

		if (decoControlLayout.isDecoItemListEmpty()) {
			return false;
		}

		delegate.actionControllerCancelWithDialog(null,
				context.getString(R.string.discard_message),
				context.getString(R.string.ok),
				context.getString(R.string.cancel)
		);

		return true;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		Log.d("test", "TEXT dismiss");
		// Resets the static flag so the next text session starts fresh.
		isFirstAddTextItem = true;
		decoControlLayout.dismiss();
	}

	/**
	 * Asks for confirmation before removing every item with animation. Returning true marks the
	 * long press as handled.
	 */
	private View.OnLongClickListener trashLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {

			delegate.actionControllerCreateDialog(context.getString(R.string.clear), context.getString(R.string.clear_message),
					context.getString(R.string.ok), context.getString(R.string.cancel), new Executor() {
						@Override
						public void execute() {
							decoControlLayout.removeAllDecoWithAnimation();
						}
					}, null);

			return true;
		}
	};

	/**
	 * Filled in didShow and used as the drag-to-delete target.
	 */
	private Rect trashRect = new Rect();

}
