/*
 * Builds and positions the on-screen text cursor: a blinking 3-pixel line, three tinted handle
 * images and a paste popup, which addViews puts into one parent. A caller passes begin and end
 * TextCursorInfo to setCursorPosition, which sets the line from the end item's bounds and stores
 * the handle anchor points. It then places the handles and the popup, measuring their sizes on the
 * first layout and caching them in the public width and height fields. The single-tap flag chooses
 * between the middle handle with the blinking line and the two side handles. The popup shows only
 * when the keyboard tab is active and the clipboard has a primary clip, and a main-thread handler
 * fades it out after three seconds.
 */
package com.minovo.nicecam.deco.text;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.minovo.nicecam.R;
import com.minovo.nicecam.deco.KeyboardManager;
import com.minovo.nicecam.util.animation.AnimatorCreator;
import com.minovo.nicecam.util.old.OSVersionException;

/**
 * 텍스트 커서 관련 View를 담당하는 클래스
 */
public class TextCursorViewManager {


    private final int CURSOR_COLOR = Color.CYAN;
    private final int CURSOR_LINE_COLOR = Color.WHITE;
    /**
     * Half of the line width, used to center the line on a character edge: an edge at x=100 gives
     * a line spanning 98.5 to 101.5.
     */
    private final float CURSOR_LINE_HALF_WIDTH = 1.5f;
    private final int CURSOR_LINE_WIDTH = 3;

    // 좌측 커서 핸들러
    public ImageView cursorLeft;

    // 중간 커서 핸들러
    public ImageView cursorMiddle;
    /**
     * Middle handle width in pixels once measured; it stays zero until the first global layout
     * after the views are attached.
     */
    public int cursorMiddleHandlerW = 0;

    // 우측 커서 핸들러
    private ImageView cursorRight;
    /**
     * Side handle size, measured from cursorLeft on the first layout; setCursorHandlerPosition
     * uses the difference between width and height to offset the left and right handles.
     */
    public int cursorSideHandlerH = 0;
    public int cursorSideHandlerW = 0;

    // 커서 바디 라인
    private View cursorLine;

    // 커서 라인 위치
    public RectF lineBounds;

    // 커서 좌측 핸들러 포인트
    private PointF cursorStartPointF;

    // /커서 우측 핸들러 포인트
    private PointF cursorStopPointF;

    // 커서 라인 클링키는 애니메이터
    private ObjectAnimator blinkAnimator;

    // 한 탭 이후 'paste' 팝업 레이아웃
    public LinearLayout popupLayout;

    // PopupLayout에 추가되는 paste 텍스트뷰
    public TextView pastePopUp;

    // longPress, empty place 선택 시 1가지 경우에서만
    // 타이머의 상태에 따라 paste 레이아웃을 숨겨주기 위함
    private boolean isLongPressEmptyPlace = false;

    // 싱글 탭 모드
    private boolean isSingleTapMode = true;

    /**
     * Forwards taps on the paste text to the delegate; in the shown code only pastePopUp registers
     * this listener.
     */
    private View.OnClickListener popUpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == pastePopUp) {
                delegate.onTextPopUpClickListener();
            }
        }
    };

    // emptyPlace를 LongPress하는 경우 paste 팝업 레이아웃이 나타났다가 사라지는 딜레이 핸들러
    private Handler popUp_FadeInHandler = new Handler(Looper.getMainLooper());

    // paste 팝업 애니메이션
    public Animator popUpAnimator;

    // paste 팝업 레이아웃 높이
    public int popupLayoutH = 0;

    // paste 팝업 레이아웃 넓이
    public int popupLayoutW = 0;

    /**
     * Area the paste popup is kept inside: the full display width, and the display height minus
     * the keyboard height as read once at construction.
     */
    private RectF textScrollBounds;

    /**
     * Receives paste taps; it is assigned after the views are built, which works because it is
     * read only when the paste text is clicked.
     */
    public TextMenuManagerDelegate delegate;

    public TextCursorViewManager(Context context, TextMenuManagerDelegate delegate) {

        // The views must exist before toggleCursorViewVisibility hides them, so they are created
        // first.
        createCursorResource(context);
        toggleCursorViewVisibility(false);

        setTextScrollBounds(context);

        this.delegate = delegate;
    }

    private void setTextScrollBounds(Context context) {

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        textScrollBounds = new RectF(0, 0,
                metrics.widthPixels, metrics.heightPixels - KeyboardManager.getKeyboardHeight());
    }

    private void createCursorResource(Context context) {

        // 커서 바디 라인
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(CURSOR_LINE_WIDTH,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        cursorLine = new View(context);
        cursorLine.setLayoutParams(params);
        cursorLine.setBackgroundColor(CURSOR_LINE_COLOR);
        cursorLine.setId(JBFeature.generateViewId());
        cursorLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        cursorLine.setVisibility(View.INVISIBLE);
        // Line alpha runs from 0 to 1 over 900 ms and back again, forever; it is started only in
        // single-tap mode and cancelled whenever the cursor moves or hides.
        blinkAnimator = (ObjectAnimator) AnimatorCreator.createAlphaAnimator(cursorLine, 0, 1, null);
        blinkAnimator.setDuration(900);
        blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
        blinkAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        // One params object is shared by all three handles, each sized to wrap its drawable.
        RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // 커서 핸들러
        cursorLeft = new ImageView(context);
        cursorLeft.setLayoutParams(paramsImage);
        cursorLeft.setImageResource(R.drawable.text_select_handle_left_mtrl_alpha);

        cursorMiddle = new ImageView(context);
        cursorMiddle.setLayoutParams(paramsImage);
        cursorMiddle.setImageResource(R.drawable.text_select_handle_middle_mtrl_alpha);

        cursorRight = new ImageView(context);
        cursorRight.setLayoutParams(paramsImage);
        cursorRight.setImageResource(R.drawable.text_select_handle_right_mtrl_alpha);

        // 커서 Drawable, View 색상 변경
        cursorLeft.setColorFilter(CURSOR_COLOR);
        cursorMiddle.setColorFilter(CURSOR_COLOR);
        cursorRight.setColorFilter(CURSOR_COLOR);

        lineBounds = new RectF();
        cursorStartPointF = new PointF();
        cursorStopPointF = new PointF();

        // paste 팝업 레이아웃
        RelativeLayout.LayoutParams params_Popup = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        popupLayout = new LinearLayout(context);
        popupLayout.setLayoutParams(params_Popup);
        popupLayout.setOrientation(LinearLayout.HORIZONTAL);
        popupLayout.setBackgroundResource(R.drawable.text_edit_paste_window);

        // paste 팝업 텍스트 뷰
        LinearLayout.LayoutParams params_TextView = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 0);

        pastePopUp = new TextView(context);
        pastePopUp.setLayoutParams(params_TextView);
        pastePopUp.setText(JBResource.getString("text_paste"));
        pastePopUp.setTextColor(Color.BLACK);
        pastePopUp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Padding here is in pixels, not dp.
        pastePopUp.setPadding(15, 15, 15, 15);
        pastePopUp.setOnClickListener(popUpClickListener);

        popupLayout.addView(pastePopUp);

        // Fade-out from alpha 1 to 0 over 400 ms; on end the popup is set INVISIBLE, so
        // togglePopUpLayout resets alpha to 1 before showing it again.
        popUpAnimator =
                AnimatorCreator.createAlphaAnimator(popupLayout, 1, 0, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        popupLayout.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
        popUpAnimator.setDuration(400);
    }


    // ************************************* //
    //
    //  커서 핸들러 및 라인 뷰 생성/ 삭제/ 위치 세팅
    //
    // ************************************* //

    public void addViews(ViewGroup parent) {

        // Adding order sets drawing order, so the line draws over the handles and the popup draws
        // over everything.
        parent.addView(cursorLeft);
        parent.addView(cursorMiddle);
        parent.addView(cursorRight);
        parent.addView(cursorLine);
        parent.addView(popupLayout);
    }

    public void removeViews() {

        // All five views share the parent that addViews gave them, so the left handle's parent
        // stands for all of them; nothing happens if they were never added, and removeViewInLayout
        // does not request a new layout pass.
        ViewGroup parent = (ViewGroup) cursorLeft.getParent();

        if (parent != null) {
            parent.removeViewInLayout(cursorLeft);
            parent.removeViewInLayout(cursorMiddle);
            parent.removeViewInLayout(cursorRight);
            parent.removeViewInLayout(cursorLine);
            parent.removeViewInLayout(popupLayout);
        }
    }

    // 커서 핸들러 및 라인 뷰 위치 설정
    public void setCursorPosition(TextCursorInfo beginInfo, TextCursorInfo endInfo,
                                  boolean isSingleTapMode, boolean isLongPressEmptyPlace) {


        // A long press on empty space keeps the current popup state; every other cursor move hides
        // the popup first.
        if(!isLongPressEmptyPlace) {
            togglePopUpLayout(false);
        }

        // Drops any pending fade and stops blinking so that the visibility call at the end starts
        // from a fresh state.
        popUp_FadeInHandler.removeCallbacks(runnable);
        blinkAnimator.cancel();

        // Both flags are stored for toggleCursorViewVisibility, which reads them when it is called
        // at the end of this method.
        this.isSingleTapMode = isSingleTapMode;
        this.isLongPressEmptyPlace = isLongPressEmptyPlace;

        // The line follows the end item only; beginInfo supplies just the left handle's anchor.
        RectF selectedBounds = endInfo.getSelectedItemBounds();

        RectF beginCursorBounds = beginInfo.getCursorBounds(isSingleTapMode);
        RectF endCursorBounds = endInfo.getCursorBounds(isSingleTapMode);

        // FRONT puts the line on the item's left edge, and any other area puts it on the right
        // edge; both spread CURSOR_LINE_HALF_WIDTH to each side.
        if(endInfo.getCursorAreaIndex() == TextCursorInfo.TEXT_CURSOR_AREA_INDEX.FRONT) {
            cursorLine.setX(selectedBounds.left - CURSOR_LINE_HALF_WIDTH);
            lineBounds.set(selectedBounds.left - CURSOR_LINE_HALF_WIDTH,
                    selectedBounds.top,
                    selectedBounds.left + CURSOR_LINE_HALF_WIDTH,
                    selectedBounds.bottom);

        }
        else { // if CURSOR_AREA_INDEX.BACK
            cursorLine.setX(selectedBounds.right - CURSOR_LINE_HALF_WIDTH);
            lineBounds.set(
                    selectedBounds.right - CURSOR_LINE_HALF_WIDTH,
                    selectedBounds.top,
                    selectedBounds.right + CURSOR_LINE_HALF_WIDTH,
                    selectedBounds.bottom);
        }

        // The left handle anchors at the top-right of the begin cursor bounds, and the right and
        // middle handles anchor at the top-left of the end cursor bounds.
        cursorStartPointF.set(beginCursorBounds.right, beginCursorBounds.top);
        cursorStopPointF.set(endCursorBounds.left, endCursorBounds.top);

        ViewGroup.LayoutParams params = cursorLine.getLayoutParams();
        // Line height is truncated to whole pixels, so bounds 40.7 high give a 40-pixel line.
        params.height = (int) lineBounds.height();
        cursorLine.setLayoutParams(params);
        cursorLine.setY(lineBounds.top);


        setCursorPosition();
        toggleCursorViewVisibility(true);
    }

    /**
     * Places both kinds of handle and the popup. When a cached size is still zero, a one-shot
     * global layout listener measures the view after layout and places it then; otherwise
     * placement happens at once.
     */
    private void setCursorPosition() {

        // 커서 핸들러 위치 설정
        if (cursorSideHandlerW == 0) {
            cursorMiddle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    // Removed at once so the measurement runs only on the first layout.
                    OSVersionException.removeOnGlobalLayoutListener(cursorMiddle, this);

                    cursorMiddleHandlerW = cursorMiddle.getWidth();
                    setCursorHandlerPosition(false);
                }
            });
        } else {
            setCursorHandlerPosition(false);
        }

        if (cursorMiddleHandlerW == 0) {
            cursorLeft.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    OSVersionException.removeOnGlobalLayoutListener(cursorLeft, this);

                    cursorSideHandlerW = cursorLeft.getWidth();
                    cursorSideHandlerH = cursorLeft.getHeight();
                    setCursorHandlerPosition(true);
                }
            });
        } else {
            setCursorHandlerPosition(true);
        }


        if (popupLayoutW == 0) {
            popupLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    OSVersionException.removeOnGlobalLayoutListener(popupLayout, this);

                    popupLayoutW = popupLayout.getWidth();
                    popupLayoutH = popupLayout.getHeight();

                    // Centers the popup above the line: with a line center of 300 and a popup 200
                    // wide and 80 high, the raw position is (200, top - 80) before clamping.
                    PointF mapPointF = clmapingPastPosition(lineBounds.centerX() - (popupLayoutW / 2),
                            lineBounds.top - popupLayoutH);


                    popupLayout.setX(mapPointF.x);
                    popupLayout.setY(mapPointF.y);
                }
            });
        } else {

            float pasteX = lineBounds.centerX() - (popupLayoutW / 2);
            float pasteY = lineBounds.top - popupLayoutH;

            PointF mapPointF = clmapingPastPosition(pasteX, pasteY);

            popupLayout.setX(mapPointF.x);
            popupLayout.setY(mapPointF.y);
        }
    }

    /**
     * Clamps the popup horizontally to textScrollBounds: with a 1080-wide area and a 200-wide
     * popup, x=950 becomes 880 and x=-20 becomes 0. If the popup would rise above the top edge, it
     * moves below the line by the middle handle's height.
     */
    public PointF clmapingPastPosition(float x, float y) {

        PointF mapPointF = new PointF(x, y);

        // 스크롤 제일 좌측에 있는 경우
        if (x < textScrollBounds.left)
            mapPointF.x = textScrollBounds.left;

            // 스크롤 제일 우측에 있는 경우
        else if (x + popupLayoutW > textScrollBounds.right)
            mapPointF.x = textScrollBounds.right - popupLayoutW;

        // 팝업 레이어가 화면 밖으로 나가는 경우 핸들러 아래 뷰 위치시킴
        if (y < textScrollBounds.top)
            mapPointF.y = lineBounds.bottom + cursorMiddle.getHeight();

        return mapPointF;
    }

    /**
     * True centers the middle handle under the line using integer halving, so width 41 and center
     * 100 give x=80. False places the side handles from their anchors: with width 60 and height
     * 40, padding is 10, the left handle goes to start.x - 50 and the right to stop.x - 10.
     */
    public void setCursorHandlerPosition(boolean isAxis) {

        // isAxis = true 인 경우 중간 커서 핸들러, false 인 경우 좌, 우측 커서 핸들러
        if (isAxis) {
            cursorMiddle.setX(lineBounds.centerX() - (cursorMiddleHandlerW / 2));
            cursorMiddle.setY(cursorStopPointF.y);
        } else {
            int padding = (cursorSideHandlerW - cursorSideHandlerH) / 2;

            cursorLeft.setX(cursorStartPointF.x
                    - (cursorSideHandlerH + ((cursorSideHandlerW - cursorSideHandlerH) / 2)));
            cursorLeft.setY(cursorStartPointF.y);

            cursorRight.setX(cursorStopPointF.x - padding);
            cursorRight.setY(cursorStopPointF.y);
        }
    }

    /**
     * Hiding turns off every cursor view and the popup, while showing picks views by
     * isSingleTapMode; in both cases any pending popup fade is dropped first.
     */
    public void toggleCursorViewVisibility(boolean visible) {

        popUp_FadeInHandler.removeCallbacks(runnable);

        if (!visible) {

            cursorLeft.setVisibility(View.INVISIBLE);
            cursorMiddle.setVisibility(View.INVISIBLE);
            cursorRight.setVisibility(View.INVISIBLE);
            blinkAnimator.cancel();
            cursorLine.setVisibility(View.INVISIBLE);
            popupLayout.setVisibility(View.INVISIBLE);

        } else {

            if (isSingleTapMode) {

                cursorLeft.setVisibility(View.INVISIBLE);
                cursorMiddle.setVisibility(View.VISIBLE);
                cursorRight.setVisibility(View.INVISIBLE);

                cursorLine.setVisibility(View.VISIBLE);
                blinkAnimator.start();


                // 한 탭 이후 'paste' 팝업
                if (isLongPressEmptyPlace) {
                    togglePopUpLayout(true);
                }

            } else {

                cursorLeft.setVisibility(View.VISIBLE);
                cursorMiddle.setVisibility(View.INVISIBLE);
                cursorRight.setVisibility(View.VISIBLE);

                // Selection mode shows no blinking line and no popup.
                blinkAnimator.cancel();
                cursorLine.setVisibility(View.INVISIBLE);
                popupLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Hides the popup when asked to, or when the keyboard tab is not the active tab. It shows the
     * popup only if the clipboard has a primary clip, and otherwise changes nothing; both branches
     * that act clear isLongPressEmptyPlace.
     */
    public void togglePopUpLayout(boolean isVisible) {

        if (!isVisible || TextMenuManager.textTabMenu != TextMenuManager.TEXT_TAB.TAB_KEYBOARD) {

            isLongPressEmptyPlace = false;
            popUp_FadeInHandler.removeCallbacks(runnable);
            popupLayout.clearAnimation();
            popupLayout.setVisibility(View.INVISIBLE);

        } else if (TextClipboardInfo.sharedInstance(null).hasPrimaryClip()) {

            isLongPressEmptyPlace = false;
            popupLayout.clearAnimation();
            // The fade ends at alpha 0, so each show starts opaque again.
            popupLayout.setAlpha(1);
            popupLayout.setVisibility(View.VISIBLE);
            // After 3000 ms the runnable starts the 400 ms fade, so the popup stays visible about
            // 3.4 seconds in all.
            popUp_FadeInHandler.postDelayed(runnable, 3000);
        }
    }

    /**
     * A single shared runnable, so every removeCallbacks call can cancel the pending fade.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            popUpAnimator.start();
        }
    };
}
