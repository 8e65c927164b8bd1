/*
 * Runs the sticker editing screen over a photo preview. A category panel supplies stickers; each
 * becomes a JBTransformView placed on a StickerCanvas laid over a plain copy of the preview image.
 * Canvas touches go to the selected sticker, and a four-button sub menu straightens, copies or
 * removes it. Dragging a sticker below the top of the bottom bar drops it into the trash. The
 * color panel edits opacity, shadow and tint. On apply, every sticker in the `stickers` list is
 * drawn into a bitmap through a matrix, and the static `processImage` repeats that drawing on
 * another bitmap. The `stickers` list order doubles as stacking order, and `selectedSticker` is
 * the target that touches, menu buttons and the color panel all act on.
 */
package com.minovo.nicecam.action;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBSeekBar;
import com.privodex.lib.ui.JBTutorialLayout;
import com.privodex.lib.ui.text.JBTextLabel;
import com.privodex.lib.ui.transformView.JBStickerItemView;
import com.privodex.lib.ui.transformView.JBTransformControlButton;
import com.privodex.lib.ui.transformView.JBTransformView;
import com.minovo.nicecam.R;
import com.minovo.nicecam.deco.LoadDecoResource;
import com.minovo.nicecam.deco.sticker.StickerCanvas;
import com.minovo.nicecam.deco.sticker.StickerCategoryLayout;
import com.minovo.nicecam.deco.sticker.StickerColorControl;
import com.minovo.nicecam.deco.sticker.StickerItemInfo;
import com.minovo.nicecam.root.RootControllerViewHolder;
import com.minovo.nicecam.root.delegate.ActionControllerDelegate;
import com.minovo.nicecam.service.ImageService;
import com.minovo.nicecam.util.animation.AnimatorCreator;
import com.minovo.nicecam.util.old.Executor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Implements the four delegate interfaces so that the category panel, the color panel, each
 * sticker view and each sticker's corner buttons all call back into this one controller, which
 * owns the shared sticker list and selection.
 */
public class ActionStickerController extends ActionBaseController implements
        StickerCategoryLayout.StickerCategoryDelegate,
        StickerColorControl.RKStickerColorControlDelegate,
        JBTransformView.JBTransformViewTouchDelegate,
        JBTransformControlButton.JBTransformControlButtonTouchDelegate {

    private static final String TAG = "ActionStickerController";
    /**
     * Preference key for the grid-line switch; `setGridLineState` reads it with a default of true,
     * and the grid button listener writes it on every toggle.
     */
    private final String STICKER_GRID_STATE = "STICKER_GRID_STATE";
    private StickerCategoryLayout stickerCategoryLayout;
    /**
     * Null until `createCanvasLayout` runs at the end of the `didShow` resize animation, so
     * anything that touches it must run after that point.
     */
    public StickerCanvas canvas;
    public RelativeLayout canvasLayout;
    /**
     * Blurred screenshot shown behind the category panel; it is recycled before each new capture
     * and again in `dismiss`, so only one capture is held at a time.
     */
    private Bitmap capture;
    private ImageView previewImageView;

    /**
     * The sticker that touches, sub menu buttons and the color panel act on; null when nothing is
     * hit or no sticker exists, in which case the menu click listener falls back to the last
     * sticker in the list.
     */
    public JBTransformView selectedSticker;

    public StickerColorControl colorControl;
    public ImageView gridButton;
    public JBTextLabel noticeLabel;

    /**
     * Order is the stacking order, with the last entry topmost: hit testing scans from the end, a
     * single tap moves a sticker to the end, a long press moves it to the front, and apply draws
     * in list order so later entries paint over earlier ones.
     */
    public ArrayList<JBTransformView> stickers = new ArrayList<>();
    /**
     * Filled in enum order CATEGORY, STRAIGHTEN, COPY, REMOVE, so several places use the last
     * index to mean the trash button.
     */
    public ArrayList<ImageView> subMenuList = new ArrayList<>();

    public SharedPreferences pref;
    /**
     * One shared editor taken from `pref`; the grid listener writes through it and commits
     * immediately.
     */
    public SharedPreferences.Editor editor;
    /**
     * Created only while the "JBStickerTutorial" flag is unset, and set back to null once the
     * tutorial finishes, so `showTutorial` shows it at most once per controller.
     */
    public JBTutorialLayout tutorialLayout;

    /**
     * Height of the sticker icon row, read in `setDefaultValues` and added to the inherited bottom
     * sub layout height when the row is built.
     */
    private int bottomSubMenuHeight;

    /**
     * Attached to both `canvasLayout` and `canvas`, so a touch on either reaches the same logic;
     * it always returns true to keep receiving the rest of the gesture.
     */
    private View.OnTouchListener canvasTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // While the color panel is up, canvas touches are consumed but ignored, so a sticker
            // cannot be moved underneath the panel.
            if(colorControl.getVisibility() == View.INVISIBLE){
                // Masking with 0xff drops the pointer index bits; secondary-finger down and up
                // actions match no case and only reach the forwarding step below.
                switch(event.getAction()&0xff){

                    // 한손가락 터치
                    case MotionEvent.ACTION_DOWN:
                        // Picks the topmost sticker under the finger, or sets the selection to
                        // null when nothing is hit, so the selection follows each new touch.
                        checkTouchTransformView(event.getX(), event.getY());

                        if(selectedSticker != null) {
                            // The grid is drawn only while a sticker is being held; UP and CANCEL
                            // turn it off again.
                            canvas.setIsGridOn(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(selectedSticker != null){
                            // Corner control buttons are hidden for the duration of the drag and
                            // restored on UP or CANCEL.
                            if(selectedSticker.getControl()) {
                                selectedSticker.setControl(false, true, false);
                            }

                            // The test compares screen coordinates: the sticker centre, which is
                            // held in canvas coordinates, is shifted by the canvas screen position
                            // and then compared with the top edge of the bottom sub layout.
                            Rect mViewBounds = new Rect();
                            bottomSubLayout.getGlobalVisibleRect(mViewBounds);

                            int[] canvasPosition = new int[2];
                            canvas.getLocationOnScreen(canvasPosition);

                            PointF centerPoint = new PointF(selectedSticker.getViewCenter().x + canvasPosition[0], selectedSticker.getViewCenter().y + canvasPosition[1]);

                            // A centre at or above the bar top leaves the trash unhighlighted. For
                            // example, with the bar top at 1700, the canvas on screen at y=200 and
                            // the sticker centre at y=1550, the screen y is 1750, so the trash
                            // button lights up.
                            if(mViewBounds.top >= centerPoint.y) {
                                subMenuList.get(subMenuList.size()-1).setSelected(false);
                            }
                            else {
                                subMenuList.get(subMenuList.size()-1).setSelected(true);
                            }
                        }
                        break;
                    // 마지막 손가락 움직임 멈춤
                    case MotionEvent.ACTION_UP:

                        // Restores clipping, which the forwarding step turns off while a gesture
                        // is in progress so a dragged sticker can be drawn outside the canvas
                        // bounds.
                        canvasLayout.setClipChildren(true);
                        canvas.setIsGridOn(false);

                        if(selectedSticker != null) {
                            if(!selectedSticker.getControl()) {
                                selectedSticker.setControl(true, true, true);
                            }

                            Rect mViewBounds = new Rect();
                            bottomSubLayout.getGlobalVisibleRect(mViewBounds);

                            int[] canvasPosition = new int[2];
                            canvas.getLocationOnScreen(canvasPosition);

                            PointF centerPoint = new PointF(selectedSticker.getViewCenter().x + canvasPosition[0], selectedSticker.getViewCenter().y + canvasPosition[1]);

                            // The same screen-space test as in MOVE, but on release: a centre
                            // below the bar top removes the sticker with the fly-to-trash
                            // animation.
                            if(mViewBounds.top < centerPoint.y) {

                                removeStickerAnimated(selectedSticker, null);
                                // Cleared immediately so the forwarding step below skips this
                                // event; the removal animation's end handler later selects the new
                                // topmost sticker.
                                selectedSticker = null;

                                subMenuList.get(subMenuList.size()-1).setSelected(false);
                            }
                        }

                        break;
                    // Cancel restores clipping, the grid and the controls but never removes the
                    // sticker, even if it sits over the bar.
                    case MotionEvent.ACTION_CANCEL:

                        canvasLayout.setClipChildren(true);
                        canvas.setIsGridOn(false);

                        if(selectedSticker != null && !selectedSticker.getControl()) {
                            selectedSticker.setControl(true, true, true);
                        }
                        break;
                }

                // Passes the event on to the sticker's own touch handling and gesture detector,
                // which perform the move, scale and rotate and detect taps that come back through
                // the delegate methods.
                if(selectedSticker != null){

                    // This compares the unmasked action, so only a plain last-finger UP or CANCEL
                    // skips turning clipping off.
                    if(event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL){
                        canvasLayout.setClipChildren(false);
                    }

                    selectedSticker.onTouchEvent(event);
                    selectedSticker.getGestureDetector().onTouchEvent(event);
                }
            }

            return true;
        }
    };

    /**
     * Used for every corner button except the top-right one; it feeds only the button's gesture
     * detector, whose taps arrive in `controlButtonSingleTap`.
     */
    private View.OnTouchListener controlButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            ((JBTransformControlButton)v).getGestureDetector().onTouchEvent(event);

            return true;
        }
    };

    /**
     * Registers the screen title and the two seek bar captions in the base lists, then opens
     * preferences, which the tutorial check needs before any view is built.
     */
    public ActionStickerController(Context context, RootControllerViewHolder viewHolder, ActionControllerDelegate actionControllerDelegate){
        super(context, viewHolder, actionControllerDelegate);

        title.add(context.getResources().getString(R.string.sticker));

        functionTextList.add(context.getResources().getString(R.string.sticker_opacity));
        functionTextList.add(context.getResources().getString(R.string.sticker_shadow));

        // Mode 0 is Context.MODE_PRIVATE.
        pref = context.getSharedPreferences("pref", 0);
        editor = pref.edit();

        if(!pref.getBoolean("JBStickerTutorial", false)) {
            tutorialLayout = new JBTutorialLayout(context, "layout_sticker_tutorial", "sticker_tutorial_exit_button_image_view");
        }
    }

    /**
     * Hides compare, apply and the sub layout until the `didShow` resize animation ends, and adds
     * the grid button and the value label on top of the base layout.
     */
    @Override
    public void createTopLayout() {
        super.createTopLayout();

        compare.setVisibility(View.INVISIBLE);
        bottomApplyLayout.setVisibility(View.INVISIBLE);
        bottomSubLayout.setVisibility(View.INVISIBLE);

        int topMargin = (int) JBResource.getDimension("top_icon_spacing");

        RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams((int) JBResource.getDimension("top_icon_width"),(int) JBResource.getDimension("top_icon_height"));
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        topLayoutParams.setMargins(topMargin, topMargin, 0, 0);

        gridButton =new ImageView(context);
        gridButton.setLayoutParams(topLayoutParams);
        gridButton.setImageResource(R.drawable.gridline_switch);
        gridButton.setOnClickListener(gridListener);
        gridButton.setBackgroundResource(R.drawable.top_but_bg_switch);
        gridButton.setVisibility(View.INVISIBLE);

        // Inserting at the compare button's index places the grid button just before it among the
        // children, so it is drawn beneath compare.
        actionLayout.addView(gridButton, actionLayout.indexOfChild(compare) );

        noticeLabel = new JBTextLabel(context);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)(textViewSize * 1.25f));
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);

        noticeLabel.setLayoutParams(layoutParams2);
        noticeLabel.setTextSize(textViewSize);
        noticeLabel.setTextColor(Color.WHITE);
        noticeLabel.setShadowDp(1.5f, Color.BLACK);
        // The label sits above both bottom bars. For example, 1920 screen px − 200 sub layout − 40
        // gap − 150 apply gives y=1530; this height includes the icon row only if the sub menu has
        // already been built.
        noticeLabel.setY(context.getResources().getDisplayMetrics().heightPixels - bottomSubLayoutHeight - textPositionGapY - this.bottomApplyLayoutHeight);

        actionLayout.addView(noticeLabel);
    }

    /**
     * Runs from `willShow`; making this controller the delegate routes sticker picks to
     * `stickerCategoryItemClickListener` and cancels to `stickerCategoryCancelListener`.
     */
    private void createCategoryLayout()
    {
        stickerCategoryLayout = new StickerCategoryLayout(context);
        stickerCategoryLayout.setOnStickerCategoryDelegate(this);

        actionLayout.addView(stickerCategoryLayout);
    }

    /**
     * Builds the four-icon row. It needs `bottomSubMenuHeight` from `setDefaultValues` first;
     * otherwise the row is added with zero height.
     */
    private void createStickerSubMenuLayout(){

        bottomSubLayoutHeight += bottomSubMenuHeight;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomSubMenuHeight);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Each icon is tagged with `StickerMenu.values()[i]`, so this order must match the enum
        // order.
        Integer[] iconList = {R.drawable.sticker_sticker_switch, R.drawable.text_straighten_switch, R.drawable.sticker_copy_switch, R.drawable.text_trash_switch};

        StickerMenu[] iconTypeList = StickerMenu.values();
        
        int imageSize = (int) JBResource.getDimension("sticker_sub_menu_size");
        int sideMargin = (int) JBResource.getDimension("sticker_sub_side_margin");
        int spacing = (int) JBResource.getDimension("sticker_sub_icon_spacing");
        int shortLength = JBDevice.getDisplaySize().getShortLength();
        int totalIconSize = imageSize*iconList.length + 2*spacing*(iconList.length-1); // 아이콘 spacing까지 더한 값

        // Leftover width after both side margins, an extra spacing on each side and all icons. For
        // example, short side 1080, icon 100, side margin 20, spacing 10: total = 400 + 60 = 460,
        // leftover = 1080 − 520 = 560, split into five gaps of 112.
        int marginBetweenImage = shortLength - (sideMargin + spacing + totalIconSize + sideMargin + spacing);

        for (int i = 0; i < iconList.length; i++) {

            LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);

            ImageView imageView = new ImageView(context);

            imageView.setTag(iconTypeList[i]);

            // With the numbers above, the first icon gets margins 142/10, the middle icons 122/10
            // and the last icon 122/142, which sum back to exactly 1080 across the row, apart from
            // integer division remainders.
            if(i == 0){
                imageViewLayoutParams.setMargins(sideMargin + spacing + marginBetweenImage/(iconList.length+1), 0, spacing, 0);
            }
            else if(i == iconList.length-1){
                imageViewLayoutParams.setMargins(spacing + marginBetweenImage/(iconList.length+1), 0, sideMargin + spacing + marginBetweenImage/(iconList.length+1), 0);
            }
            else {
                imageViewLayoutParams.setMargins(spacing + marginBetweenImage/(iconList.length+1), 0, spacing, 0);
            }

            imageView.setLayoutParams(imageViewLayoutParams);
            imageView.setImageResource(iconList[i]);
            imageView.setOnClickListener(itemClickListener);

            linearLayout.addView(imageView);

            // Only the last icon, the trash, gets a long press, which asks to clear every sticker.
            if(i == iconList.length-1){
                imageView.setOnLongClickListener(trashLongClickListener);
            }

            subMenuList.add(imageView);
        }

        bottomSubLayout.addView(linearLayout);
    }

    /**
     * Swaps the main preview for a plain ImageView holding the same drawable and lays a same-sized
     * container and sticker canvas over it; the canvas stays invisible until the first sticker is
     * picked.
     */
    public void createCanvasLayout() {

        RelativeLayout.LayoutParams layoutParams = getImageViewLayoutParams();

        mainPreviewImage.setVisibility(View.INVISIBLE);

        previewImageView = new ImageView(context) ;
        previewImageView.setImageDrawable(mainPreviewAttacher.getImageView().getDrawable());
        previewImageView.setLayoutParams(layoutParams);

        canvasLayout = new RelativeLayout(context);
        canvasLayout.setLayoutParams(layoutParams);
        canvasLayout.setOnTouchListener(canvasTouchListener);

        // Copies only the width and height, not the layout rules of the shared parameters.
        RelativeLayout.LayoutParams canvasLayoutparams = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);

        canvas = new StickerCanvas(context, new Rect(0, 0, canvasLayoutparams.width, canvasLayoutparams.height));
        canvas.setOnTouchListener(canvasTouchListener);
        canvas.setLayoutParams(canvasLayoutparams);
        canvas.setClipChildren(false);
        canvas.setVisibility(View.INVISIBLE);

        // Both views are inserted at the category panel's index, the preview second, so the
        // stacking ends up preview, canvas container, category panel.
        int stickerIndex = actionLayout.indexOfChild(stickerCategoryLayout);

        actionLayout.addView(canvasLayout, stickerIndex);
        actionLayout.addView(previewImageView, stickerIndex);
        actionLayout.setClipChildren(false);

        canvasLayout.addView(canvas);

        // Removing and re-adding the text view makes it the last child, so it draws above the new
        // canvas.
        actionLayout.removeView(textView);
        actionLayout.addView(textView);

        // Posted so it runs after a layout pass, when `canvasLayout` has its measured size.
        canvasLayout.post(new Runnable() {
            @Override
            public void run() {
                setMainPreviewImageLayoutParams(canvasLayout);
            }
        });
    }

    /**
     * Full-screen color panel, kept invisible until `showColorViewAnimated`; while it is visible,
     * the canvas touch listener ignores input.
     */
    private void createColorControl(){

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        colorControl = new StickerColorControl(context);
        colorControl.setLayoutParams(layoutParams);
        colorControl.setDelegate(this);
        colorControl.setVisibility(View.INVISIBLE);

        actionLayout.addView(colorControl);
    }

    /**
     * Hooks the sticker icon row into the base sub layout construction.
     */
    @Override
    public void addMoreSubLayout() {
        super.addMoreSubLayout();

        createStickerSubMenuLayout();
    }

    @Override
    public void setDefaultValues() {
        super.setDefaultValues();

        bottomSubMenuHeight = (int) JBResource.getDimension("sticker_sub_menu_size");
    }

    /**
     * Turns on the compare button, whose press and release arrive at `onCompareIn` and
     * `onCompareOut`.
     */
    @Override
    public void setSubMenuValues() {
        super.setSubMenuValues();

        useCompare = true;
    }

    /**
     * A grid state that was never saved reads as on.
     */
    public void setGridLineState() {

        boolean onState = pref.getBoolean(STICKER_GRID_STATE, true);

        canvas.setIsGridEnabled(onState);
        gridButton.setSelected(onState);
    }

    /**
     * Height the preview is resized to: the screen height minus the bottom sub layout and the
     * apply bar.
     */
    @Override
    public int getResizeTargetSize() {
        return displayScreenHeight - bottomSubLayoutHeight - this.bottomApplyLayoutHeight;
    }

    /**
     * Returns {x, y, width, height} of the drawable fitted with CENTER into a box as wide as the
     * view and `getResizeTargetSize` tall, or four zeros when there is no view or drawable. For
     * example, a 1000×1500 drawable in a 1080×1500 box keeps scale 1.0 and is offset 40 px, giving
     * {40, 0, 1000, 1500}.
     */
    public int[] getBitmapPositionInsideImageView(ImageView imageView) {
        int[] ret = new int[4];

        if (imageView == null || imageView.getDrawable() == null) {
            return ret;
        }

        // Get image matrix values and place them in an array
        float[] f = new float[9];
        Matrix matrix = new Matrix();
        RectF rect = new RectF(0, 0, imageView.getWidth(), getResizeTargetSize());
        Drawable d = imageView.getDrawable();
        int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        matrix.setRectToRect(new RectF(0, 0, w, h), rect, Matrix.ScaleToFit.CENTER);
        matrix.getValues(f);

        // Extract the scale values using the constants (if aspect ratio maintained, scaleX == scaleY)
        final float scaleX = f[Matrix.MSCALE_X];
        final float scaleY = f[Matrix.MSCALE_Y];

        // Get image dimensions
        int origW = d.getIntrinsicWidth();
        int origH = d.getIntrinsicHeight();

        // Calculate the actual dimensions
        final int actW = Math.round(origW * scaleX);
        final int actH = Math.round(origH * scaleY);

        final float translateX = f[Matrix.MTRANS_X];
        final float translateY = f[Matrix.MTRANS_Y];

        // Calculate image start position
        int imgViewX = (int) translateX;
        int imgViewY = (int) translateY;

        ret[0] = imgViewX;
        ret[1] = imgViewY;

        ret[2] = actW;
        ret[3] = actH;

        return ret;
    }

    /**
     * Offset of the canvas container inside `actionLayout`, found by subtracting the two screen
     * positions.
     */
    private PointF getCanvasPosition() {

        int[] rootCoord = new int[2];
        int[] canvasCoord = new int[2];

        actionLayout.getLocationOnScreen(rootCoord);
        canvasLayout.getLocationOnScreen(canvasCoord);

        return new PointF(canvasCoord[0] - rootCoord[0], canvasCoord[1] - rootCoord[1]);
    }

    /**
     * Canvas centre in `actionLayout` coordinates; width and height are halved with integer
     * division.
     */
    private PointF getCanvasCenter() {

        PointF canvasPosition = getCanvasPosition();

        return new PointF(canvasPosition.x + canvasLayout.getWidth()/2, canvasPosition.y + canvasLayout.getHeight()/2);
    }

    /**
     * Maps a point from `origin`'s coordinates to `target`'s coordinates through screen positions.
     * For example, origin at screen (0,300), target at (0,100) and point (50,50) give (50,250).
     */
    public PointF convertPoint(PointF orignPoint, View origin, View target) {

        int[] originCoord = new int[2];
        int[] targetCoord = new int[2];

        origin.getLocationOnScreen(originCoord);
        target.getLocationOnScreen(targetCoord);

        return new PointF(originCoord[0] - targetCoord[0] + orignPoint.x,
                originCoord[1] - targetCoord[1] + orignPoint.y);
    }

    /**
     * Expects screen coordinates, since each item's rectangle comes from `getGlobalVisibleRect`;
     * every item is deselected first, so at most the items containing the point end up selected.
     */
    private void checkTouchSubMenuItem(float x, float y){

        Rect mViewBounds = new Rect();

        for (int i = 0; i < subMenuList.size(); i++) {
            subMenuList.get(i).getGlobalVisibleRect(mViewBounds);

            subMenuList.get(i).setSelected(false);
            if (mViewBounds.contains((int)x, (int)y)) {
                subMenuList.get(i).setSelected(true);
            }
        }
    }

    /**
     * Scanning from the end of the list means that when stickers overlap, the topmost one wins.
     */
    public void checkTouchTransformView(float x, float y) {

        for (int i = stickers.size()-1; i >= 0 ; i--) {
            JBTransformView transformView = stickers.get(i);

            if(transformView.checkTouchObject(x, y)) {
                selectedSticker = transformView;
                return;
            }
        }

        selectedSticker = null;
    }

    /**
     * The category panel and color panel must exist before the base `willShow` and before `show`
     * opens the panel.
     */
    @Override
    public void willShow() {
        createCategoryLayout();

        createColorControl();

        super.willShow();
    }

    /**
     * Waits briefly, then captures a blurred background and shows the category panel through
     * `toggleCategoryLayout` with blur on.
     */
    @Override
    public void show() {
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                toggleCategoryLayout(false, true);
            }
        }, 0.35f);
    }

    /**
     * The base `didShow` runs at once, while the resize and canvas creation run after a delay.
     * Code that needs `canvas` or `canvasLayout` must therefore wait for the animation end
     * handler.
     */
    @Override
    public void didShow() {
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {

                // Shrinks the main preview to the target height over 100 ms; only when that ends
                // are the hidden bars revealed and the canvas built on the resized preview.
                Animator animator = createResizeAnimator(mainPreviewImage, mainPreviewImage.getHeight(), getResizeTargetSize());
                animator.setDuration(100);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        gridButton.setVisibility(View.VISIBLE);
                        compare.setVisibility(View.VISIBLE);
                        bottomApplyLayout.setVisibility(View.VISIBLE);
                        bottomSubLayout.setVisibility(View.VISIBLE);

                        createCanvasLayout();

                        setGridLineState();
                    }
                });

                animator.start();
            }
        }, 0.5f);

        super.didShow();


    }

    /**
     * Only hides the sticker overlays and brings back the main preview; the sticker views stay
     * attached.
     */
    @Override
    public void willHide() {
        super.willHide();

        mainPreviewImage.setVisibility(View.VISIBLE);

        gridButton.setVisibility(View.INVISIBLE);

        canvasLayout.setVisibility(View.INVISIBLE);
        canvas.setVisibility(View.INVISIBLE);
        previewImageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Called once a second sticker exists, whether it was added or copied; does nothing after the
     * tutorial has been finalized.
     */
    @Override
    public void showTutorial() {
        if(tutorialLayout != null) {
            rootLayout.addView(tutorialLayout);

            tutorialLayout.setBackgroundBitmap(JBImage.getBlurredScreenShot(context, rootLayout, 13, 13, 13, 0.5f));

            tutorialLayout.showTutorial(null);

            tutorialLayout.setOnCloseListener(new JBTutorialLayout.OnCloseListener() {
                @Override
                public void onTutorialClose() {
                    // A local editor that shadows the field; commit writes the flag synchronously,
                    // so the tutorial is not created again by the next controller.
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("JBStickerTutorial", true);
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

    /**
     * `didShow` is posted rather than called, so it runs on a later pass of the main loop after
     * `willShow` and `show` return.
     */
    @Override
    public void changeToActionFromMenu() {
        willShow();
        show();

        this.actionLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                didShow();
            }
        }, 0);
    }

    /**
     * Adds a slide of the bottom sub layout down by its own height plus the apply bar height. When
     * animation is off, the duration is 1 ms so the result still goes through the returned
     * animator list.
     */
    @Override
    public ArrayList<Animator> changeToMenu(boolean animation) {
        ArrayList<Animator> animatorList = super.changeToMenu(animation);

        long duration;

        // This is the duration of the sub menu slide only.
        if(animation) {
            duration = 300;
        }
        else {
            duration = 1;
        }

        Animator subMenuAnimator = AnimatorCreator.createTranslateYAnimator(bottomSubLayout, 0, bottomSubLayout.getHeight() + bottomApplyLayout.getHeight(), null);
        subMenuAnimator.setDuration(duration);
        animatorList.add(subMenuAnimator);

        return animatorList;
    }

    /**
     * With blur, the old capture is recycled before a new screenshot replaces it and the panel is
     * brought to front; without blur, the panel is always closed with no animation, whatever `on`
     * says.
     */
    public void toggleCategoryLayout(boolean on, boolean useBlur){
        if(useBlur){

            if(capture != null){
                capture.recycle();
                capture = null;
            }

            capture = JBImage.getBlurredScreenShot(context, rootLayout, 13, 13, 13, 0.5f);

            stickerCategoryLayout.bringToFront();
            stickerCategoryLayout.setBackgroundBitmap(capture);

            stickerCategoryLayout.toggleLayoutState(on, true);
        }
        else{
            stickerCategoryLayout.toggleLayoutState(false, false);
        }
    }

    /**
     * A disabled button is dimmed to 0.6 alpha and made unclickable; only the trash button also
     * has its long press toggled.
     */
    private void refreshSubMenuButton(int index, boolean on){
        if(on){
            subMenuList.get(index).setAlpha(1.0f);
        }
        else{
            subMenuList.get(index).setAlpha(0.6f);
        }

        subMenuList.get(index).setClickable(on);

        if(subMenuList.get(index).getTag() == StickerMenu.REMOVE){
            subMenuList.get(index).setLongClickable(on);
        }
    }

    /**
     * Every button except CATEGORY is enabled only while a sticker is selected; the trash
     * highlight left by a drag is cleared as well.
     */
    public void refreshFunctionBar(){

        for (int i = 0; i < subMenuList.size(); i++) {
            if(subMenuList.get(i).getTag() != StickerMenu.CATEGORY){
                Log.i(TAG, subMenuList.get(i).getTag().toString());
                refreshSubMenuButton(i, selectedSticker != null);
            }
        }

        subMenuList.get(subMenuList.size()-1).setSelected(false);
    }

    /**
     * Flips the canvas grid, mirrors the state into the button and saves it, so the choice
     * persists into later sessions.
     */
    private View.OnClickListener gridListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            canvas.setIsGridEnabled(!canvas.getIsGridEnabled());

            gridButton.setSelected(canvas.getIsGridEnabled());

            editor.putBoolean(STICKER_GRID_STATE, canvas.getIsGridEnabled());
            editor.commit();
        }
    };

    /**
     * When nothing is selected, the topmost sticker (last in the list) becomes the target, so
     * straighten, copy and remove still act on a sticker after a tap on empty canvas.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(selectedSticker == null){
                if(stickers.size() > 0){
                    selectedSticker = stickers.get(stickers.size()-1);
                }
            }
            StickerMenu tag = (StickerMenu)view.getTag();

            switch (tag){

                case CATEGORY:
                    toggleCategoryLayout(true, true);
                    break;
                case STRAIGHTEN:
                    JBCLog.logEvent("Sticker", JBCLog.getParams("StickerStraighten", "StickerStraighten"));
                    straightenSticker();
                    break;
                case COPY:
                    JBCLog.logEvent("Sticker", JBCLog.getParams("StickerCopy", "StickerCopy"));
                    copySticker();
                    break;
                case REMOVE:

                    // Trash with no stickers at all does nothing; otherwise input is blocked until
                    // the removal animation ends.
                    if(selectedSticker == null) {
                        break;
                    }
                    JBCInteraction.beginIgnoringAllEvents();
                    removeStickerAnimated(selectedSticker, new Runnable() {
                        @Override
                        public void run() {
                            JBCInteraction.endIgnoringAllEvents();
                        }
                    });

                    break;
            }
        }
    };


    /**
     * Creates a sticker view at the canvas centre, sized so its width is a third of the screen's
     * short side, appends it as topmost and selects it. For example, a short side of 1080 and an
     * item width of 500 give a scale of 0.333 × 1080 / 500 ≈ 0.719 and a view rectangle about 359
     * px wide.
     */
    public JBTransformView addSticker(int categoryIndex, int stickerIndex){

        StickerItemInfo stickerItemInfo = new StickerItemInfo(context, categoryIndex, stickerIndex);

        float standardSize = 0.333f;

        float scale = standardSize * JBDevice.getDisplaySize().getShortLength() / (float)stickerItemInfo.getItemRect().width();

        JBTransformView transformView = new JBTransformView(context, new Rect(0, 0, (int)(stickerItemInfo.getItemRect().width() * scale), (int)(stickerItemInfo.getItemRect().height() * scale) ), stickerItemInfo.getBitmap(), stickerItemInfo.getBlurBitmap());
        // The layout parameters use the unscaled item size; the scaled size goes into the view
        // rectangle above.
        transformView.setLayoutParams(new ViewGroup.LayoutParams(stickerItemInfo.getItemRect().width(), stickerItemInfo.getItemRect().height()));
        transformView.setJBTransformViewTouchDelegate(this);
        transformView.setStickerIndex(categoryIndex, stickerIndex);
        // Top-left opens the color panel and bottom-left mirrors the sticker; both are handled in
        // `controlButtonSingleTap`.
        transformView.addControlViewAtPosition(JBTransformControlButton.JBTransformControlButtonPosition.JBTransformControlButtonTopLeft, "preview_color");
        transformView.addControlViewAtPosition(JBTransformControlButton.JBTransformControlButtonPosition.JBTransformControlButtonBottomLeft, "preview_flip");

        ArrayList<JBTransformControlButton> controlButtonList = transformView.getControlButtons();
        for (JBTransformControlButton button : controlButtonList) {
            button.setDelegate(this);

            // The top-right button is left with whatever touch handling the sticker view gives it;
            // all others go through `controlButtonTouchListener`.
            if(button.getTag() != JBTransformControlButton.JBTransformControlButtonPosition.JBTransformControlButtonTopRight) {
                button.setOnTouchListener(controlButtonTouchListener);
            }
        }

        // Uses the canvas size, so the canvas must already be laid out, which holds once `didShow`
        // has finished.
        transformView.setViewCenter(new PointF(canvas.getWidth()/2, canvas.getHeight()/2));

        transformView.refreshViewTransform();

        canvas.addView(transformView);
        stickers.add(transformView);

        selectedSticker = transformView;

        refreshFunctionBar();

        return transformView;
    }

    /**
     * Input is blocked for the whole animation and released only in the final end handler, which
     * also resets the stored angle.
     */
    public void straightenSticker(){

        if(selectedSticker != null){

            JBCInteraction.beginIgnoringAllEvents();

            // An already straight sticker gets a short wiggle instead: rotation value 3, then −6,
            // then 0 over 0.1, 0.2 and 0.1 seconds.
            if(selectedSticker.getViewAngle() == 0) {
                final Animator shortAnimator = JBAnimator.animateViews(
                        0.1f,
                        new JBAnimator.AnimatorsCallback() {
                            @Override
                            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolderList, List<Animator> additionalAnimatorList) {
                                viewValuesHolderList.add(JBAnimator.getVVH(selectedSticker, JBAnimator.getPropertyHolder(JBAnimator.Property.ROTATION, 3)));
                            }
                        });
                shortAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        final Animator longAnimator = JBAnimator.animateViews(
                                0.2f,
                                new JBAnimator.AnimatorsCallback() {
                                    @Override
                                    public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolderList, List<Animator> additionalAnimatorList) {
                                        viewValuesHolderList.add(JBAnimator.getVVH(selectedSticker, JBAnimator.getPropertyHolder(JBAnimator.Property.ROTATION, -6)));
                                    }
                                });
                        longAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {

                                final Animator shortAnimator2 = JBAnimator.animateViews(
                                        0.1f,
                                        new JBAnimator.AnimatorsCallback() {
                                            @Override
                                            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolderList, List<Animator> additionalAnimatorList) {
                                                viewValuesHolderList.add(JBAnimator.getVVH(selectedSticker, JBAnimator.getPropertyHolder(JBAnimator.Property.ROTATION, 0)));
                                            }
                                        });
                                shortAnimator2.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {

                                        JBCInteraction.endIgnoringAllEvents();
                                        selectedSticker.resetAngle();
                                    }
                                });
                                shortAnimator2.start();
                            }
                        });
                        longAnimator.start();
                    }
                });
                shortAnimator.start();
            }
            else {

                // A tilted sticker turns the short way back to 0 in 0.1 seconds.
                Animator shortAnimator = JBAnimator.animateView(selectedSticker, 0.10f, new JBAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> additionalAnimationList) {

                        additionalAnimationList.add(JBAnimator.getRotationHolderShortWay(selectedSticker.getViewAngle(), 0f));
                    }
                });
                shortAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        JBCInteraction.endIgnoringAllEvents();
                        selectedSticker.resetAngle();
                    }
                });
                shortAnimator.start();
            }
        }
    }

    /**
     * Clones the selected sticker, appends the clone as topmost and selected with its controls
     * hidden, then nudges it to a random nearby spot while it pulses in size. Input stays blocked
     * until the move and first zoom finish.
     */
    public void copySticker() {
        if(selectedSticker != null){

            JBCInteraction.beginIgnoringAllEvents();

            final JBTransformView transformView = new JBTransformView(context, selectedSticker);
            transformView.setLayoutParams(new ViewGroup.LayoutParams(selectedSticker.getViewRect().width(), selectedSticker.getViewRect().height()));
            transformView.setJBTransformViewTouchDelegate(this);
            transformView.setStickerIndex(selectedSticker.getCategoryIndex(), selectedSticker.getStickerIndex());
            transformView.addControlViewAtPosition(JBTransformControlButton.JBTransformControlButtonPosition.JBTransformControlButtonTopLeft, "preview_color");
            transformView.addControlViewAtPosition(JBTransformControlButton.JBTransformControlButtonPosition.JBTransformControlButtonBottomLeft, "preview_flip");

            ArrayList<JBTransformControlButton> controlButtonList = transformView.getControlButtons();
            for (JBTransformControlButton button : controlButtonList) {
                button.setDelegate(this);

                if(button.getTag() != JBTransformControlButton.JBTransformControlButtonPosition.JBTransformControlButtonTopRight) {
                    button.setOnTouchListener(controlButtonTouchListener);
                }
            }

            stickers.add(transformView);
            canvas.addView(transformView);
            transformView.refreshViewTransform();

            // The original loses its controls so only the copy shows them once its animation ends.
            selectedSticker.setControl(false);

            selectedSticker = transformView;

            selectedSticker.setControl(false);

            refreshFunctionBar();

            Random random = new Random();

            int max = JBResource.getPxInt(60);

            // Offsets are drawn in [0, max) and then centred. For example, with max 120 the range
            // becomes −60 to 59; a draw of −10 is pushed to −40 and 12 to 42, while exactly 0
            // stays 0 because neither branch matches.
            int randX = random.nextInt(max);
            int randY = random.nextInt(max);


            randX -= max/2;
            randY -= max/2;

            // keep the copy at least a quarter of the range away from the original
            if(Math.abs(randX) < max/4) {
                if(randX < 0) {
                    randX -= max/4;
                }
                if(randX > 0) {
                    randX += max/4;
                }
            }

            if(Math.abs(randY) < max/4) {

                if(randY < 0) {
                    randY -= max/4;
                }
                if(randY > 0) {
                    randY += max/4;
                }
            }

            float newX = transformView.getViewCenter().x + (float)randX;
            float newY = transformView.getViewCenter().y + (float)randY;

            // Clamps the target centre into the canvas, so the copy's centre never leaves the
            // visible area, even if the edges do.
            if(newX <= 0) {
                newX = 0;
            }

            if(newY <= 0) {
                newY = 0;
            }

            if(newX >= canvas.getWidth()) {
                newX = canvas.getWidth();
            }

            if(newY >= canvas.getHeight()) {
                newY = canvas.getHeight();
            }

            final float toX = newX;
            final float toY = newY;

            final float oldViewScale = transformView.getViewScale();

            AnimatorSet animatorSet = new AnimatorSet();
            final Animator moveAnimator = JBAnimator.animateView(transformView, 0.4f, new JBAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> additionalAnimationList) {

                    // `selectedSticker` is already the copy here, so these offsets use the copy's
                    // own rectangle.
                    additionalAnimationList.add(JBAnimator.getTranslationXHolder(toX - selectedSticker.getViewRect().width()/2));
                    additionalAnimationList.add(JBAnimator.getTranslationYHolder(toY - selectedSticker.getViewRect().height()/2));
                }
            });

            final Animator zoom1Animator = JBAnimator.animateView(transformView, 0.2f, new JBAnimator.AnimatorCallback() {
                @Override
                public void animatorAnimateView(View view, List<PropertyValuesHolder> additionalAnimationList) {

                    // Grows the copy by 0.2 above its scale alongside the move; the end handler
                    // then shrinks it back and only then commits the new centre to the view's
                    // model.
                    additionalAnimationList.add(JBAnimator.getScaleXHolder(oldViewScale + 0.2f));
                    additionalAnimationList.add(JBAnimator.getScaleYHolder(oldViewScale + 0.2f));
                }
            });
            zoom1Animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    final Animator zoom2Animator = JBAnimator.animateView(transformView, 0.2f, new JBAnimator.AnimatorCallback() {
                        @Override
                        public void animatorAnimateView(View view, List<PropertyValuesHolder> additionalAnimationList) {

                            additionalAnimationList.add(JBAnimator.getScaleXHolder(oldViewScale));
                            additionalAnimationList.add(JBAnimator.getScaleYHolder(oldViewScale));
                        }
                    });
                    zoom2Animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {

                            transformView.setViewCenter(new PointF(toX, toY));
                            transformView.refreshViewTransform();

                            transformView.setControl(true);
                        }
                    });
                    zoom2Animator.start();
                }
            });

            animatorSet.playTogether(moveAnimator, zoom1Animator);
            // Fires when the 0.4 s move and the first 0.2 s zoom finish, which can be before the
            // second zoom completes.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    transformView.launchHideTimer();

                    if(stickers.size() == 2) {
                        showTutorial();
                    }

                    JBCInteraction.endIgnoringAllEvents();
                }
            });
            animatorSet.start();
        }

    }

    /**
     * Moves the sticker from the canvas into `actionLayout` at the same screen spot, flies it to
     * the trash centre while shrinking it to 0.01, and then discards it and selects the new
     * topmost sticker. With a null view or no trash button it returns without running
     * `completion`.
     */
    public void removeStickerAnimated(final JBTransformView transformView, final Runnable completion) {

        if(transformView != null) {
            ImageView removeButton = null;

            for (ImageView imageView: subMenuList) {
                if(imageView.getTag() == StickerMenu.REMOVE) {
                    removeButton = imageView;
                }
            }

            if(removeButton != null) {
                // Both points are taken before the reparenting, because translation inside
                // `actionLayout` is measured in that layout's coordinates.
                PointF fromPoint = convertPoint(transformView.getViewCenter(), canvas, actionLayout);
                final PointF toPoint = convertPoint(new PointF(removeButton.getWidth()/2, removeButton.getHeight()/2), removeButton, actionLayout);

                canvas.removeView(transformView);

                // Outside the canvas the view is placed only by its plain View scale and
                // translation, so these are set from the sticker's own values to avoid a jump.
                transformView.setScaleX(transformView.getViewScale());
                transformView.setScaleY(transformView.getViewScale());

                transformView.setTranslationX(fromPoint.x - transformView.getViewRect().width()/2);
                transformView.setTranslationY(fromPoint.y - transformView.getViewRect().height()/2);

                actionLayout.addView(transformView);

                Animator downAnimator = JBAnimator.animateView(transformView, 0.25f, new JBAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> additionalAnimationList) {

                        additionalAnimationList.add(JBAnimator.getTranslationXHolder(toPoint.x - transformView.getViewRect().width()/2));
                        additionalAnimationList.add(JBAnimator.getTranslationYHolder(toPoint.y - transformView.getViewRect().height()/2));
                        additionalAnimationList.add(JBAnimator.getScaleXHolder(0.01f));
                        additionalAnimationList.add(JBAnimator.getScaleYHolder(0.01f));
                    }
                });
                downAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // Removes each corner button from the canvas so no control buttons are
                        // left behind after the sticker goes.
                        for (int i = 0; i < transformView.getControlButtons().size(); i++) {
                            canvas.removeView((View) transformView.getControlButtons().get(i));
                        }

                        actionLayout.removeView(transformView);

                        stickers.remove(transformView);

                        transformView.dismiss();

                        // The new selection is the topmost remaining sticker, shown with its
                        // controls; with none left, the menu buttons are disabled by the refresh.
                        if(stickers.size() > 0){
                            selectedSticker = stickers.get(stickers.size()-1);

                            selectedSticker.setControl(true, false, true);
                        }
                        else{
                            selectedSticker = null;
                        }

                        refreshFunctionBar();

                        if(completion != null) {
                            completion.run();
                        }

                    }
                });
                downAnimator.setInterpolator(JBAnimator.Interpolator.get(JBAnimator.Interpolator.EaseType.EaseOut, JBAnimator.Interpolator.CurveType.Cubic));
                downAnimator.start();
            }
        }
    }

    /**
     * The clear-all version of `removeStickerAnimated`: all stickers fly to the trash together,
     * and only after the combined animation ends are they detached, dismissed and dropped from the
     * list.
     */
    public void removeStickersAnimatedWithCompletion(final Runnable completion) {

        JBCInteraction.beginIgnoringAllEvents();

        ArrayList<Animator> downAnimators = new ArrayList<>();

        ImageView removeButton = null;

        for (ImageView imageView: subMenuList) {
            if(imageView.getTag() == StickerMenu.REMOVE) {
                removeButton = imageView;
            }
        }

        if(removeButton != null) {
            for (final JBTransformView transformView : stickers) {
                PointF fromPoint = convertPoint(transformView.getViewCenter(), canvas, actionLayout);
                // The trash centre is the same for every sticker; it is recomputed inside the
                // loop.
                final PointF toPoint = convertPoint(new PointF(removeButton.getWidth()/2, removeButton.getHeight()/2), removeButton, actionLayout);

                float oldScale = transformView.getViewScale();

                canvas.removeView(transformView);

                transformView.setScaleX(oldScale);
                transformView.setScaleY(oldScale);

                transformView.setTranslationX(fromPoint.x - transformView.getViewRect().width()/2);
                transformView.setTranslationY(fromPoint.y - transformView.getViewRect().height()/2);

                actionLayout.addView(transformView);

                Animator downAnimator = JBAnimator.animateView(transformView, 0.25f, new JBAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View view, List<PropertyValuesHolder> additionalAnimationList) {

                        additionalAnimationList.add(JBAnimator.getTranslationXHolder(toPoint.x - transformView.getViewRect().width()/2));
                        additionalAnimationList.add(JBAnimator.getTranslationYHolder(toPoint.y - transformView.getViewRect().height()/2));
                        additionalAnimationList.add(JBAnimator.getScaleXHolder(0.01f));
                        additionalAnimationList.add(JBAnimator.getScaleYHolder(0.01f));
                    }
                });

                downAnimators.add(downAnimator);
            }

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(downAnimators);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    for (JBTransformView transformView : stickers) {

                        for (JBTransformControlButton button : transformView.getControlButtons()) {
                            canvas.removeView(button);
                        }

                        actionLayout.removeView(transformView);

                        transformView.dismiss();
                    }

                    // Removing the list from itself empties it.
                    stickers.removeAll(stickers);

                    selectedSticker = null;

                    refreshFunctionBar();

                    if(completion != null) {
                        completion.run();
                    }

                    JBCInteraction.endIgnoringAllEvents();
                }
            });
            animatorSet.start();
        }
    }

    /**
     * A long press on the trash asks for confirmation and, if accepted, clears every sticker;
     * returning true keeps a normal click from also firing.
     */
    private View.OnLongClickListener trashLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            delegate.actionControllerCreateDialog(context.getString(R.string.clear), context.getString(R.string.clear_message), context.getString(R.string.ok), context.getString(R.string.cancel), new Executor() {
                @Override
                public void execute() {
                    removeStickersAnimatedWithCompletion(null);
                }
            }, null);

            return true;
        }
    };


    /**
     * The first pick makes the canvas visible; the bars are brought to front so they stay above
     * it, and the new sticker is added before the panel closes.
     */
    @Override
    public void stickerCategoryItemClickListener(int categoryIndex, int stickerIndex) {

        canvas.setVisibility(View.VISIBLE);

        bottomApplyLayout.bringToFront();
        compare.bringToFront();
        gridButton.bringToFront();

        final JBTransformView transformView = addSticker(categoryIndex, stickerIndex);

        toggleCategoryLayout(false, false);

        // The new sticker is hidden briefly and then shown with a fresh transform, so it first
        // appears already placed.
        transformView.setVisibility(View.INVISIBLE);

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {

                transformView.setVisibility(View.VISIBLE);
                transformView.refreshViewTransform();
            }
        }, 0.1f);

        // Input stays blocked from here until the zoom-in-out ends, which runs after a 0.3 s
        // delay.
        JBCInteraction.beginIgnoringAllEvents();

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {

                transformView.animateWithType(JBTransformView.JBTransformViewAnimationType.JBTransformViewAnimationZoomInOut, new Runnable() {
                    @Override
                    public void run() {

                        transformView.launchHideTimer();

                        if(stickers.size() == 2) {
                            showTutorial();
                        }

                        JBCInteraction.endIgnoringAllEvents();
                    }
                });
            }
        }, 0.3f);

    }

    /**
     * Closes the panel, and tells the delegate only when the panel was not opened to return to the
     * filter controller.
     */
    @Override
    public void stickerCategoryCancelListener() {
        stickerCategoryLayout.toggleLayoutState(false, false);

        if(!stickerCategoryLayout.isReturnToFilterController()) {
            delegate.actionControllerStickerCategoryCancel();
        }
    }

    /**
     * Top-left opens the color panel and bottom-left mirrors the sticker. Each path blocks input,
     * and a caught exception ends the block so input is not left disabled.
     */
    @Override
    public void controlButtonSingleTap(JBTransformControlButton controlButton){

        if(controlButton.getTag() == JBTransformControlButton.JBTransformControlButtonPosition.JBTransformControlButtonTopLeft){ // 컬러
            if(selectedSticker != null){

                try {
                    JBCInteraction.beginIgnoringAllEvents();

                    showColorViewAnimated(new Runnable() {
                        @Override
                        public void run() {

                            JBCInteraction.endIgnoringAllEvents();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();

                    JBCInteraction.endIgnoringAllEvents();
                }
            }
        }
        else if(controlButton.getTag() == JBTransformControlButton.JBTransformControlButtonPosition.JBTransformControlButtonBottomLeft){ // 좌우 반전
            if(selectedSticker != null){

                try {
                    JBCInteraction.beginIgnoringAllEvents();

                    Animator animator = JBAnimator.animateView(selectedSticker.getStickerItemView(), 0.2f, new JBAnimator.AnimatorCallback() {
                        @Override
                        public void animatorAnimateView(View view, List<PropertyValuesHolder> additionalAnimationList) {

                            // Negating the item view's current X scale mirrors it either way; the
                            // flip flag used when drawing the final image is toggled only at the
                            // end.
                            additionalAnimationList.add(JBAnimator.getScaleXHolder(selectedSticker.getStickerItemView().getScaleX()*-1));
                        }
                    });
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {

                            selectedSticker.setFlip(!selectedSticker.getFlip());

                            JBCInteraction.endIgnoringAllEvents();
                        }
                    });
                    animator.start();
                } catch (Exception e) {
                    e.printStackTrace();

                    JBCInteraction.endIgnoringAllEvents();
                }
            }
        }
    }

    /**
     * Pulses the tapped sticker with clipping off, then raises it in both the view stack and the
     * list so that hit testing and drawing order agree.
     */
    @Override
    public void transformViewSingleTapConfirmed(final JBTransformView transformView){
        canvasLayout.setClipChildren(false);

        transformView.animateWithType(JBTransformView.JBTransformViewAnimationType.JBTransformViewAnimationZoomInOut, null, null, new Runnable() {
            @Override
            public void run() {

                JBThread.runAsync(new Runnable() {
                    @Override
                    public void run() {

                        transformView.launchHideTimer();
                    }
                }, 0.05f);

                canvasLayout.setClipChildren(true);

                transformView.bringToFront();

                transformView.refreshViewTransform();

                // Moving the sticker to the end of the list makes it topmost for hit testing and
                // apply.
                stickers.remove(transformView);
                stickers.add(transformView);
            }
        });
    }

    /**
     * Opens the color panel after a 0.3 s delay for `selectedSticker`, the sticker the canvas
     * touch has just selected, with input blocked until the panel is shown.
     */
    @Override
    public void transformViewDoubleTap(JBTransformView transformView) {

        JBCInteraction.beginIgnoringAllEvents();

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {

                showColorViewAnimated(new Runnable() {
                    @Override
                    public void run() {

                        JBCInteraction.endIgnoringAllEvents();
                    }
                });
            }
        }, 0.3f);
    }

    /**
     * Sends the pressed sticker to the back: the other sticker views are passed to the animation,
     * and partway through, the pressed sticker is re-inserted just above the index
     * `getAboveCanvasViewIndex` returns and moved to the front of the list.
     */
    @Override
    public void transformViewLongPress(final JBTransformView transformView) {

        ArrayList<View> viewList = new ArrayList<>();

        for (int i = 0; i < canvas.getChildCount(); i++) {
            if(canvas.getChildAt(i) instanceof JBTransformView && canvas.getChildAt(i) != transformView) {
                viewList.add(canvas.getChildAt(i));
            }
        }

        transformView.animateWithType(JBTransformView.JBTransformViewAnimationType.JBTransformViewAnimationZoomInOutWithoutViews, viewList, new Runnable() {
            @Override
            public void run() {

                int targetIndex = canvas.getAboveCanvasViewIndex();

                canvas.removeView(transformView);
                canvas.addView(transformView, targetIndex+1);

                stickers.remove(transformView);
                stickers.add(0, transformView);
            }
        }, new Runnable() {
            @Override
            public void run() {

                transformView.launchHideTimer();
            }
        });
    }

    /**
     * Requires a selected sticker. The sticker's transform is cached, the sticker is lifted into
     * `actionLayout` at its on-screen spot, and it animates to the canvas centre at scale 1.5 and
     * angle 0 while the blurred background fades in and the bottom controls slide up.
     */
    public void showColorViewAnimated(final Runnable completion) {

        colorControl.bringToFront();

        if(noticeLabel != null){
            noticeLabel.bringToFront();
        }

        // The sliders start from the sticker's current opacity and shadow values.
        colorControl.setOpacitySeekBarValue(selectedSticker.getStickerItemView().getAlpha());
        colorControl.setShadowSeekBarValue(selectedSticker.getStickerItemView().getShadowAlpha());

        // Saves centre, scale and angle so `hideColorViewAnimated` can put the sticker back
        // exactly.
        selectedSticker.cacheViewValues();

        final PointF stickerPoint = convertPoint(selectedSticker.getViewCenter(), canvas, actionLayout);
        final PointF canvasCenter = getCanvasCenter();

        final float oldScale = selectedSticker.getViewScale();

        // The sticker is hidden while the blurred screenshot is taken, so the sticker is not baked
        // into the background.
        selectedSticker.setVisibility(View.INVISIBLE);

        colorControl.setBackgroundBitmap(JBImage.getBlurredScreenShot(context, rootLayout, 13, 13, 13, 0.5f));
        colorControl.getControlBackgroundImageView().setAlpha(0);
        colorControl.setVisibility(View.VISIBLE);

        selectedSticker.setScaleX(oldScale);
        selectedSticker.setScaleY(oldScale);

        selectedSticker.setTranslationX(stickerPoint.x-selectedSticker.getViewRect().width()/2);
        selectedSticker.setTranslationY(stickerPoint.y-selectedSticker.getViewRect().height()/2);

        canvas.removeView(selectedSticker);
        actionLayout.addView(selectedSticker);

        selectedSticker.setVisibility(View.VISIBLE);

        selectedSticker.setControl(false);

        final Animator scaleAnimatior = JBAnimator.animateView(selectedSticker, 0.4f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> additionalAnimationList) {
                additionalAnimationList.add(JBAnimator.getTranslationXHolder(canvasCenter.x - selectedSticker.getViewRect().width()/2.0f));
                additionalAnimationList.add(JBAnimator.getTranslationYHolder(canvasCenter.y - selectedSticker.getViewRect().height()/2.0f));
                additionalAnimationList.add(JBAnimator.getScaleXHolder(1.5f));
                additionalAnimationList.add(JBAnimator.getScaleYHolder(1.5f));
                additionalAnimationList.add(JBAnimator.getRotationHolderShortWay(selectedSticker.getViewAngle(), 0));
            }
        });

        final Animator alphaAnimatior = JBAnimator.animateView(colorControl.getControlBackgroundImageView(), 0.4f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> additionalAnimationList) {
                additionalAnimationList.add(JBAnimator.getAlphaHolder(1));
            }
        });

        final Animator translateAnimator = JBAnimator.animateView(colorControl.getBottomLayout(), 0.4f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> additionalAnimationList) {
                additionalAnimationList.add(JBAnimator.getTranslationYHolder(colorControl.getBottomLayout().getHeight(), 0));
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleAnimatior, alphaAnimatior, translateAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // `completion` runs before the centre, scale and angle are committed to the
                // sticker's model.
                if(completion != null) {
                    completion.run();
                }

                selectedSticker.setViewCenter(canvasCenter);
                selectedSticker.setViewScale(1.5f);
                selectedSticker.setViewAngle(0);
                selectedSticker.refreshViewTransform();
            }
        });
        animatorSet.start();
    }

    /**
     * Reverses `showColorViewAnimated` using the cached values. It then reinserts the sticker into
     * the canvas at list index plus one, or appends it when it is the last (topmost) entry.
     */
    private void hideColorViewAnimated(final Runnable completion) {

        final PointF centerPoint = convertPoint(selectedSticker.getCacheCenter(), canvas, actionLayout);

        final Animator scaleAnimatior = JBAnimator.animateView(selectedSticker, 0.4f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> additionalAnimationList) {
                additionalAnimationList.add(JBAnimator.getTranslationXHolder(centerPoint.x - selectedSticker.getViewRect().width()/2));
                additionalAnimationList.add(JBAnimator.getTranslationYHolder(centerPoint.y - selectedSticker.getViewRect().height()/2));
                additionalAnimationList.add(JBAnimator.getScaleXHolder(selectedSticker.getCacheViewScale()));
                additionalAnimationList.add(JBAnimator.getScaleYHolder(selectedSticker.getCacheViewScale()));
                // Starts the short-way rotation from the view's current rotation rather than the
                // model angle, since the sticker was animated to 0 while shown.
                additionalAnimationList.add(JBAnimator.getRotationHolderShortWay(selectedSticker.getRotation(), selectedSticker.getCacheViewAngle()));
            }
        });

        final Animator alphaAnimatior = JBAnimator.animateView(colorControl.getControlBackgroundImageView(), 0.4f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> additionalAnimationList) {
                additionalAnimationList.add(JBAnimator.getAlphaHolder(0));
            }
        });

        final Animator translateAnimator = JBAnimator.animateView(colorControl.getBottomLayout(), 0.4f, new JBAnimator.AnimatorCallback() {
            @Override
            public void animatorAnimateView(View view, List<PropertyValuesHolder> additionalAnimationList) {
                additionalAnimationList.add(JBAnimator.getTranslationYHolder(colorControl.getBottomLayout().getHeight()));
            }
        });


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleAnimatior, alphaAnimatior, translateAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                colorControl.setVisibility(View.INVISIBLE);

                actionLayout.removeView(selectedSticker);

                int index = stickers.indexOf(selectedSticker);
                if(index < stickers.size() - 1) {
                    canvas.addView(selectedSticker, index+1);
                }
                else {
                    canvas.addView(selectedSticker);
                }

                selectedSticker.setViewCenter(selectedSticker.getCacheCenter());
                selectedSticker.setViewAngle(selectedSticker.getCacheViewAngle());
                selectedSticker.setViewScale(selectedSticker.getCacheViewScale());
                selectedSticker.refreshViewTransform();

                if(completion != null) {
                    completion.run();
                }
            }
        });
        animatorSet.start();
    }

    /**
     * Blocks input during the hide animation; clipping is restored and input released at its end.
     */
    @Override
    public void stickerColorControlClosed(StickerColorControl colorControl) {

        JBCInteraction.beginIgnoringAllEvents();

        hideColorViewAnimated(new Runnable() {
            @Override
            public void run() {

                canvasLayout.setClipChildren(true);

                JBCInteraction.endIgnoringAllEvents();
            }
        });
    }

    @Override
    public void onStartTrackingTouch(StickerColorControl colorControl, JBSeekBar seekBar) {

    }

    /**
     * Hides the value label by making it transparent rather than removing it; the next change
     * replaces it anyway.
     */
    @Override
    public void onStopTrackingTouch(StickerColorControl colorControl, JBSeekBar seekBar, boolean isInitValueChange) {

        if(noticeLabel != null) {
            noticeLabel.setAlpha(0.0f);
        }
    }

    /**
     * Maps the slider fraction 0..1 to alpha 0..255 and shows the value rounded down to a multiple
     * of the inherited interval. For example, a fraction of 0.537 gives 53.7; with an interval of
     * 5, the label shows 53 − 3 = 50.
     */
    @Override
    public void onProgressChanged(StickerColorControl colorControl, JBSeekBar seekBar, float scale, int progress, boolean fromUser) {

        JBStickerItemView itemView = selectedSticker.getStickerItemView();

        float seekBarValue = 100.0f * scale;
        int seekBarValueInt = (int)seekBarValue - (int)(seekBarValue%seekBarValueInterval);

        String title = "";

        if(seekBar == colorControl.getOpacitySeekBar()){
            itemView.setAlpha(scale*255.0f);
            title = JBResource.getString("sticker_opacity");
        }
        else if(seekBar == colorControl.getShadowSeekBar()){
            itemView.setShadowAlpha(scale*255.0f);
            title = JBResource.getString("sticker_shadow");
        }

        // Builds a fresh, fully opaque label for every change, replacing the previous one.
        showNoticeWithString(false);

        noticeLabel.setText(title+ " " +String.valueOf(seekBarValueInt));
    }

    /**
     * Opacity resets to the slider maximum and full alpha 255; shadow resets to 0. The reset label
     * fades in and out.
     */
    @Override
    public void onSeekBarReset(StickerColorControl colorControl, JBSeekBar seekbar) {
        JBStickerItemView itemView = selectedSticker.getStickerItemView();

        showNoticeWithString(true);

        noticeLabel.setText(JBResource.getString("reset").toUpperCase());

        if(seekbar == colorControl.getOpacitySeekBar()){

            seekbar.setProgress(seekbar.getMax());
            itemView.setAlpha(255);
        }
        else if( seekbar == colorControl.getShadowSeekBar()){

            seekbar.setProgress(0);
            itemView.setShadowAlpha(0);
        }
    }

    @Override
    public void simpleColorPickerChanged(StickerColorControl colorControl, int color) {
        JBStickerItemView itemView = selectedSticker.getStickerItemView();
        itemView.setColor(color);
    }

    /**
     * Each call removes the current label and makes a new one at the fixed position. The animated
     * form fades in over 200 ms, waits 700 ms and fades out over 200 ms; the plain form stays
     * opaque until hidden.
     */
    private void showNoticeWithString(boolean withAnimation){
        hideNotice();

        final JBTextLabel textLabel = new JBTextLabel(context);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)(textViewSize * 1.25f));
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);

        textLabel.setLayoutParams(layoutParams2);
        textLabel.setTextSize(textViewSize);
        textLabel.setTextColor(Color.WHITE);
        textLabel.setShadowDp(1.5f, Color.BLACK);
        textLabel.setY(context.getResources().getDisplayMetrics().heightPixels - bottomSubLayoutHeight - textPositionGapY - this.bottomApplyLayoutHeight);

        noticeLabel = textLabel;
        actionLayout.addView(noticeLabel);

        if(withAnimation) {
            textLabel.setTextSize(JBResource.getDimension("capture_label_notice_text_size"));
            textLabel.setTextColor(Color.WHITE);
            textLabel.setAlpha(0);

            Animator animator1 = JBAnimator.getObjectAnimator(noticeLabel, JBAnimator.Property.ALPHA, 0, 1);
            animator1.setDuration(200);
            Animator animator2 = JBAnimator.getObjectAnimator(noticeLabel, JBAnimator.Property.ALPHA, 1, 0);
            animator2.setDuration(200);
            animator2.setStartDelay(700);
            animator2.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);

                    // Clears the field only if no newer label has replaced this one in the
                    // meantime.
                    if (noticeLabel == textLabel) {
                        noticeLabel = null;
                    }
                }
            });

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animator1).before(animator2);
            animatorSet.start();
        }
        else {
            noticeLabel.setAlpha(1);
        }
    }

    public void hideNotice() {

        if(noticeLabel != null) {
            actionLayout.removeView(noticeLabel);
            noticeLabel = null;
        }
    }

    /**
     * While compare is held, the sticker canvas is hidden so the bare photo shows.
     */
    @Override
    public void onCompareIn() {
        super.onCompareIn();

        canvas.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onCompareOut() {
        super.onCompareOut();

        canvas.setVisibility(View.VISIBLE);
    }

    /**
     * Leaving with no stickers needs no confirmation; otherwise the delegate shows a discard
     * dialog.
     */
    @Override
    public void onClickCancel() {

        if(stickers.isEmpty()) {
            delegate.actionControllerCancel(false);
        }
        else {
            delegate.actionControllerCancelWithDialog(null ,context.getString(R.string.discard_message), context.getString(R.string.ok), context.getString(R.string.cancel));
        }
    }

    /**
     * Copies the preview into a mutable bitmap and draws every sticker in list order, shadow first
     * and then the sticker. It then installs the result as the new preview and hands the sticker
     * list and canvas size on for `processImage`.
     */
    @Override
    public void onClickApply(){
        super.onClickApply();

        Bitmap insertImage = previewBitmapInfo.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        ImageService imageService = ImageService.sharedInstance();

        // This local Canvas shadows the `canvas` field, which is why the sticker canvas is reached
        // through `this.canvas` below.
        Canvas canvas = new Canvas(insertImage);

        for (int i = 0; i < stickers.size(); i++) {
            JBTransformView store = stickers.get(i);

            canvas.save();
            Drawable sticker = store.getStickerItemView().getResDrawable();
            // The ratio scales canvas coordinates to preview pixels. For example, a preview 2160
            // wide over a 1080-wide canvas gives 2, so a centre at (300,400) with view scale 1.2
            // lands at (600,800) with scale 2.4.
            float imageWidthRatio = (float) imageService.getPreviewSize().width / this.canvas.getWidth();
            float imageHeightRatio = imageWidthRatio;

            float angle = store.getViewAngle();

            float scaleX = imageWidthRatio * store.getViewScale();

            if(store.getFlip()) {
                scaleX *= -1;
            }
            float scaleY = imageHeightRatio * store.getViewScale();

            int sx = sticker.getBounds().centerX();
            int sy = sticker.getBounds().centerY();

            float tx = store.getViewCenter().x * imageWidthRatio;
            float ty = store.getViewCenter().y * imageHeightRatio;

            // Matrix order: move the drawable's centre to the origin, scale (a negative X mirrors
            // a flipped sticker), rotate about the origin, then move to the scaled view centre.
            Matrix matrix = new Matrix();
            matrix.setTranslate(-sx, -sy);
            matrix.postScale(scaleX, scaleY, 0, 0);
            matrix.postRotate(angle, 0, 0);
            matrix.postTranslate(tx, ty);
            canvas.setMatrix(matrix);

            RectF rect = new RectF(store.getViewRect().left, store.getViewRect().top, store.getViewRect().right, store.getViewRect().bottom);

            if(store.getStickerItemView().getShadowAlpha() > 0) {
                Drawable blur = store.getStickerItemView().getResBlurDrawable();

                LoadDecoResource.loadDecoResourceSetBounds(sticker, blur, rect, null, null);

                blur.setAlpha((int) store.getStickerItemView().getShadowAlpha());
                // The blurred copy is multiplied with opaque black at the shadow alpha, so it
                // draws as a dark shadow under the sticker.
                blur.setColorFilter(0xff000000, PorterDuff.Mode.MULTIPLY);
                blur.draw(canvas);
            }
            else {
                LoadDecoResource.loadDecoResourceSetBounds(sticker, null, rect, null, null);
            }

            sticker.draw(canvas);
            canvas.restore();
        }

        imageService.setPreviewBitmapInfo(JBImage.createBitmapInfoWithBitmap(insertImage));

        JBSize pictureSize = new JBSize(this.canvas.getWidth(), this.canvas.getHeight());

        HashMap<String, Object> processMap = createActionInfoAndProcessMap(progressValueList);
        processMap.put("StickerData", stickers);
        processMap.put("PictureSize", pictureSize);

        delegate.actionControllerDidOK(processMap);
    }

    /**
     * Static replay of the apply drawing on another bitmap. It takes the "StickerData" and
     * "PictureSize" entries out of the map and returns an unchanged copy when there are no
     * stickers.
     */
    public static JBBitmapInfo processImage(Context context, JBBitmapInfo bitmapInfo, HashMap<String, Object> processDataMap) {

        ArrayList<JBTransformView> stickers = (ArrayList<JBTransformView>) processDataMap.remove("StickerData");
        JBSize pictureSize = (JBSize) processDataMap.remove("PictureSize");

        if(stickers.isEmpty()){
            return JBImage.Copy(bitmapInfo);
        }

        Bitmap insertImage = bitmapInfo.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(insertImage);

        for (int i = 0; i < stickers.size(); i++) {
            canvas.save();

            JBTransformView store = stickers.get(i);
            Drawable sticker = store.getStickerItemView().getResDrawable();

            // Width and height ratios are computed separately against the canvas size saved on
            // apply. For example, a 4000 px wide bitmap over a 1080 px canvas gives about 3.70.
            float imageWidthRatio = (float)bitmapInfo.getWidth() / ((Integer) pictureSize.width);
            float imageHeightRatio = (float)bitmapInfo.getHeight() / ((Integer) pictureSize.height);

            float angle = store.getViewAngle();

            float scaleX = imageWidthRatio * store.getViewScale();

            if(store.getFlip()) {
                scaleX *= -1;
            }
            float scaleY = imageHeightRatio * store.getViewScale();

            int sx = sticker.getBounds().centerX();
            int sy = sticker.getBounds().centerY();

            float tx = store.getViewCenter().x * imageWidthRatio;
            float ty = store.getViewCenter().y * imageHeightRatio;

            Matrix matrix = new Matrix();
            matrix.setTranslate(-sx, -sy);
            matrix.postScale(scaleX, scaleY, 0, 0);
            matrix.postRotate(angle, 0, 0);
            matrix.postTranslate(tx, ty);
            canvas.setMatrix(matrix);

            RectF rect = new RectF(store.getViewRect().left, store.getViewRect().top, store.getViewRect().right, store.getViewRect().bottom);

            if(store.getStickerItemView().getShadowAlpha() > 0) {
                Drawable blur = store.getStickerItemView().getResBlurDrawable();

                LoadDecoResource.loadDecoResourceSetBounds(sticker, blur, rect, null, null);

                blur.setAlpha((int) store.getStickerItemView().getShadowAlpha());
                blur.setColorFilter(0xff000000, PorterDuff.Mode.MULTIPLY);
                blur.draw(canvas);
            }
            else {
                LoadDecoResource.loadDecoResourceSetBounds(sticker, null, rect, null, null);
            }

            sticker.draw(canvas);
            canvas.restore();
        }

        return JBImage.createBitmapInfoWithBitmap(insertImage);
    }

    @Override
    public boolean isImmediatelyShow() {
        return false;
    }

    /**
     * Handled in priority order: tutorial, category panel, color panel, then a discard dialog when
     * stickers exist. It returns false when already dismissed or when there is nothing to discard,
     * so the caller handles the press.
     */
    @Override
    public boolean onBackPressed() {

        if(isDismiss) {
            return false;
        }

        if(tutorialLayout != null && tutorialLayout.isShown()){
            tutorialLayout.hideTutorial(null);
            return true;
        }

        if(stickerCategoryLayout.isShown()) {

            // Returning to the filter controller only closes the panel; otherwise the delegate is
            // told the category pick was cancelled.
            if(stickerCategoryLayout.isReturnToFilterController()) {
                toggleCategoryLayout(false, false);
            }
            else {
                stickerCategoryLayout.toggleLayoutState(false, false);
                delegate.actionControllerStickerCategoryCancel();
            }

            return true;
        }

        if(colorControl.getVisibility() == View.VISIBLE) {
            JBCInteraction.beginIgnoringAllEvents();

            hideColorViewAnimated(new Runnable() {
                @Override
                public void run() {

                    JBCInteraction.endIgnoringAllEvents();
                }
            });

            return true;
        }

        if(stickers.isEmpty()) {
            return false;
        }
        else {
            delegate.actionControllerCancelWithDialog(null ,context.getString(R.string.discard_message), context.getString(R.string.ok), context.getString(R.string.cancel));

            return true;
        }
    }

    /**
     * Recycles the category background capture once and nulls it, so a second call does nothing.
     */
    private void removeBlurBitmap(){
        if(capture != null){
            capture.recycle();
            capture = null;
        }
    }

    /**
     * Releases the category panel, the canvas and the captured bitmap before the base class
     * dismisses.
     */
    @Override
    public void dismiss() {
        stickerCategoryLayout.dismiss();

        canvas.release();
        removeBlurBitmap();

        super.dismiss();
    }

    /**
     * Tags for the sub menu icons; the constant order must match the icon order in
     * `createStickerSubMenuLayout`, since tags are assigned by index.
     */
    private enum StickerMenu {
        CATEGORY,
        STRAIGHTEN,
        COPY,
        REMOVE
    }
}
