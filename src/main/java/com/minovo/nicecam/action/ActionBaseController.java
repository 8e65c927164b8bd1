/*
 * Builds and runs an editing screen that overlays the root layout, with a compare button at the
 * top, a seek bar area, and a bottom bar holding cancel, a title and apply. The expected order is
 * construct, fill the title list and the seek bar lists, call init to build the views, then
 * changeToActionFromMenu to animate in. changeToMenuFromAction animates out and ends in dismiss,
 * which removes the overlay and drops its references. Seek bar events snap each value to a step,
 * store it in progressValueList and show it in a floating text label. The shared
 * AnimationCommon.isAnimationWorking flag and a counting preview thread pool decide when apply,
 * cancel and back are honoured. Methods such as show, hide, setSubMenuValues, addMoreSubLayout and
 * runProcessQueue are empty here and do nothing unless overridden.
 */
package com.minovo.nicecam.action;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.ui.JBSeekBar;
import com.privodex.lib.ui.text.JBTextLabel;
import com.minovo.nicecam.R;
import com.minovo.nicecam.root.RootControllerViewHolder;
import com.minovo.nicecam.root.delegate.ActionControllerDelegate;
import com.minovo.nicecam.service.ActionService;
import com.minovo.nicecam.service.ImageService;
import com.minovo.nicecam.service.util.ActionInfo;
import com.minovo.nicecam.ui.RKMainAlphaSelectorImageView;
import com.minovo.nicecam.ui.photoview.PhotoViewAttacher;
import com.minovo.nicecam.util.animation.AnimationCommon;
import com.minovo.nicecam.util.animation.AnimatorCreator;
import com.minovo.nicecam.util.old.Executor;
import com.minovo.nicecam.util.old.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Listens to its own seek bars: createSeekBarLayout passes this instance as each bar's event
 * listener.
 */
public class ActionBaseController implements JBSeekBar.OnEventListener {

    private final String TAG = ActionBaseController.class.getSimpleName();

    /**
     * Joined with " / " into titleString by setSubMenuTitle during init, so it must be filled
     * before init; titleString is also the action name in createActionInfoAndProcessMap.
     */
    protected ArrayList<String> title = new ArrayList<String>();
    protected String titleString;

    protected Context context;

    protected RootControllerViewHolder rootHolder;
    protected ActionControllerDelegate delegate;

    protected ViewGroup actionLayout;
    protected RelativeLayout rootLayout;
    protected ImageView mainPreviewImage;

    protected PhotoViewAttacher mainPreviewAttacher;

    protected JBBitmapInfo previewBitmapInfo;

    // apply & main layout
    protected RelativeLayout bottomApplyLayout;
    /**
     * Boxed values that are unboxed when the bottom bar is built and animated, so using them
     * before setDefaultValues throws a NullPointerException.
     */
    protected Integer bottomApplyLayoutHeight;
    protected Integer bottomApplyLayoutLength;
    /**
     * Grows by seekBarHeight on each createSeekBarLayout call; createTextView uses the total to
     * place the label above the bottom area.
     */
    protected int bottomSubLayoutHeight = 0;
    protected TextView menuTitle; //text View
    protected RKMainAlphaSelectorImageView cancelButton;
    protected ImageView applyButton;
    protected LinearLayout bottomSubLayout;
    protected ArrayList<JBSeekBar> seekBarList;

    /**
     * Parallel per-bar lists allocated by setSeekBarCount; each needs seekBarCount entries before
     * createSeekBarLayout reads them by index, and changeSeekBarValues replaces entries with set,
     * so the index must already exist.
     */
    protected ArrayList<Float> seekBarMaxValueList;
    protected ArrayList<Float> seekBarMinValueList;
    protected ArrayList<Float> seekBarDefaultValueList;
    protected ArrayList<Drawable> seekBarThumb;

    protected JBTextLabel textView;
    protected ImageView compare;

    protected AnimatorSet animatorSet;
    protected AnimatorSet resetAnimatorSet;

    /**
     * Shared by apply and cancel; a click is ignored while a transition animation runs or while
     * preview tasks are still pending.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if (!AnimationCommon.isAnimationWorking) {

                if (isPreviewThreadPoolFinish()) {

                    if (view == applyButton) {

                        onClickApply();

                    } else if (view == cancelButton) {

                        onClickCancel();
                    }
                    ;
                }
            }
        }
    };

    protected int textViewSize;
    protected int textPositionGapY;
    /**
     * When false, changeToAction uses a 1 ms duration, so the screen appears almost at once.
     */
    protected boolean changeActionWithAnimation = true;

    // translateY
    protected int displayScreenHeight = 0;

    // preview mode
    protected int imageHeight;
    /**
     * Gates creation of the compare button, its fade animations and its touch handling.
     */
    protected boolean useCompare = true;

    // function
    protected ArrayList<String> functionTextList = new ArrayList<String>();

    // state
    protected int originalImageWidth, originalImageHeight;
    /**
     * isDismiss makes dismiss run only once and makes onBackPressed return false; while
     * isFirstProcessWorking is true, cancel, apply and runProcessQueue do nothing.
     */
    protected boolean isDismiss, isFirstProcessWorking;
    protected int previewThreadWorkingCount;

    // Seekbar Value
    protected ArrayList<Float> progressValueList = new ArrayList<Float>();

    // SeekBar count and height
    protected int seekBarCount = 0, seekBarHeight = 0, seekBarValueInterval = 5;
    protected ThreadPoolExecutor previewThreadPoolExecutor;
    // Every task handed to the pool. Its own getTaskCount misses a task that a worker has taken
    // off the queue but not yet started, so isPreviewThreadPoolFinish compares against this.
    private final AtomicLong previewTaskSubmittedCount = new AtomicLong();

    /**
     * Only copies references from the holder; no views are built until init. Both title colours
     * are read from the same colour resource.
     */
    public ActionBaseController(Context context, RootControllerViewHolder holder, ActionControllerDelegate delegate) {

        this.context = context;
        this.rootHolder = holder;
        rootLayout = rootHolder.rootLayout;
        mainPreviewImage = rootHolder.mainPreviewImage;
        mainPreviewAttacher = holder.mainPreviewAttacher;
        this.delegate = delegate;

        TITLE_COLOR_ON = Utils.getColor(context, R.color.color_title_adjust);
        TITLE_COLOR_OFF = Utils.getColor(context, R.color.color_title_adjust);
    }

    public boolean isFirstProcessWorking() {
        return isFirstProcessWorking;
    }

    public void show() {
    }

    public void hide() {
    }

    public void onResume() {
    }


    public boolean isImmediatelyShow() {
        return true;
    }

    /**
     * The order matters: actionLayout must exist before anything is added to it, setDefaultValues
     * supplies the heights that createBottomApplyLayout unboxes, and the apply bar must exist
     * before the sub layout, which positions itself with the apply bar's id and child index.
     */
    public void init() {

        createActionControllerLayout();

        // default setting
        setDefaultValues();

        // create apply layout
        createBottomApplyLayout();

        // subMenu Layout
        createBottomSubLayout();

        // Top Layout
        createTopLayout();

        // preview thread pool executor
        int core = Runtime.getRuntime().availableProcessors();
        // Core and maximum size both equal the processor count, and the queue is unbounded, so
        // tasks queue instead of being rejected until shutdown. execute is overridden to count
        // every submission; submit also goes through execute.
        previewThreadPoolExecutor = new ThreadPoolExecutor(core, core, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {
            @Override
            public void execute(Runnable command) {
                previewTaskSubmittedCount.incrementAndGet();
                super.execute(command);
            }
        };
        // Starts the worker threads now, so the first preview task does not have to wait for a
        // thread to be created.
        previewThreadPoolExecutor.prestartAllCoreThreads();
    }

    public void setDefaultValues() {

        textViewSize = (int) context.getResources().getDimension(R.dimen.action_adjust_text_size);
        // The label's offset above the seek bars is the spacing dimension plus one text height.
        textPositionGapY = (int) context.getResources().getDimension(R.dimen.action_text_distance) + textViewSize;
        displayScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
        // Stores the preview's current height as the size changeToMenu shrinks back to; it is 0 if
        // the view has not been laid out yet.
        imageHeight = mainPreviewImage.getHeight();
        seekBarHeight = (int) context.getResources().getDimension(R.dimen.adjust_seekbar_height_bottom);
        bottomApplyLayoutLength = (int) context.getResources().getDimension(R.dimen.action_apply_length);
        bottomApplyLayoutHeight = (int) context.getResources().getDimension(R.dimen.action_apply_height);

        setSubMenuTitle();

        setSubMenuValues();
    }

    public void setSubMenuTitle() {

        // An empty list leaves titleString unchanged, which is null on first use. For example,
        // ["A", "B"] becomes "A / B".
        if (title.isEmpty() == false) {
            StringBuilder titleBuilder = new StringBuilder();
            for (int i = 0; i < title.size(); i++) {
                if (i > 0) {
                    titleBuilder.append(" / ");
                }
                titleBuilder.append(title.get(i));
            }
            titleString = titleBuilder.toString();
        }
    }

    public void setSubMenuValues() {
    }

    //Tutorial
    public void initTutorial() {
    }

    public void showTutorial() {
    }

    public void closeTutorial() {
    }
    
    /**
     * The attacher is updated after the bitmap changes so that its display rectangle and zoom
     * match the new image.
     */
    public void setMainPreviewImage(Bitmap bitmap) {
        mainPreviewImage.setImageBitmap(bitmap);
        mainPreviewAttacher.update();
    }

    /**
     * Sizes the preview to the given view plus its margins and centres it vertically on that view.
     * For example, height 400, topMargin 20 and y 100 give height 440 and gap 200 + 100 - 220 =
     * 80, so both views centre at y 300.
     */
    public void setMainPreviewImageLayoutParams(View bottomSubView) {
        LayoutParams bottomImgParams = (LayoutParams) bottomSubView.getLayoutParams();
        LayoutParams mainParams = (LayoutParams) mainPreviewImage.getLayoutParams();
        int height = bottomImgParams.height + bottomImgParams.topMargin * 2;
        mainParams.width = bottomImgParams.width + bottomImgParams.leftMargin * 2;
        mainParams.height = height;
        float gap = (bottomImgParams.height / 2) + bottomSubView.getY() - height / 2;
        mainPreviewImage.setY(gap);
    }

    /**
     * Converts the attacher's displayed image rectangle into RelativeLayout params, truncating
     * floats to ints, so a view using them sits over the visible image.
     */
    public LayoutParams getImageViewLayoutParams() {
        RectF mainImageRectF = mainPreviewAttacher.getDisplayRect();
        LayoutParams imageViewLp = new LayoutParams((int) mainImageRectF.width(), (int) mainImageRectF.height());
        imageViewLp.leftMargin = (int) mainImageRectF.left;
        imageViewLp.topMargin = (int) mainImageRectF.top;

        return imageViewLp;
    }

    /**
     * This full-size overlay holds every view this class creates; dismiss removes it from
     * rootLayout as a whole.
     */
    public void createActionControllerLayout() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        actionLayout = new RelativeLayout(context);
        actionLayout.setLayoutParams(lp);

        rootLayout.addView(actionLayout);
    }

    public void createTopLayout() {

        // Places a square icon in the top-right corner, inset by the top icon spacing on the top
        // and right edges.
        if (useCompare) {

            int wh = (int) context.getResources().getDimension(R.dimen.top_icon_spacing);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams
                    ((int) JBResource.getDimension("top_icon_width"), (int) JBResource.getDimension("top_icon_height"));
            lp.setMargins(0, wh, wh, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            compare = new ImageView(context);
            compare.setLayoutParams(lp);
            compare.setImageResource(R.drawable.top_compare_switch);
            compare.setBackgroundResource(R.drawable.top_but_bg_switch);
            compare.setOnTouchListener(getCompareListener());
            actionLayout.addView(compare);
        }
    }

    public void createBottomApplyLayout() {

        // Pinned to the bottom; the generated id lets the sub layout place itself ABOVE this bar.
        RelativeLayout.LayoutParams applyLayoutLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, bottomApplyLayoutHeight);
        applyLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        bottomApplyLayout = new RelativeLayout(context);
        bottomApplyLayout.setId(JBFeature.generateViewId());
        bottomApplyLayout.setLayoutParams(applyLayoutLp);
        bottomApplyLayout.setBackgroundColor(Utils.getColor(context, R.color.bg_bottom_white));

        RelativeLayout.LayoutParams cancelButtonLp = new RelativeLayout.LayoutParams(bottomApplyLayoutHeight, bottomApplyLayoutHeight);
        cancelButtonLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cancelButtonLp.addRule(RelativeLayout.CENTER_VERTICAL);
        cancelButton = new RKMainAlphaSelectorImageView(context);
        cancelButton.setLayoutParams(cancelButtonLp);
        cancelButton.setImageResource(R.drawable.sub_close_off);
        cancelButton.setSelectorWithAlpha(127, 255);
        cancelButton.setOnClickListener(buttonClickListener);
        // The button is a square the height of the bar; right padding of height minus length
        // leaves the icon a length-wide area at the left edge. For example, height 56 and length
        // 40 give 16 px of padding.
        cancelButton.setPadding(0, 0, bottomApplyLayoutHeight - bottomApplyLayoutLength, 0);

        RelativeLayout.LayoutParams menuTitleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, bottomApplyLayoutLength);
        menuTitleLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        menuTitleLp.addRule(RelativeLayout.CENTER_VERTICAL);

        menuTitle = new TextView(context);
        menuTitle.setLayoutParams(menuTitleLp);
        menuTitle.setGravity(Gravity.CENTER);
        menuTitle.setIncludeFontPadding(true);
        menuTitle.setSingleLine();
        // titleString is null when the title list is empty; TextView shows null as empty text.
        menuTitle.setText(titleString);
        menuTitle.setPadding(0, JBResource.getPxInt(1f), 0, 0);
        menuTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.action_title_text_size));
        menuTitle.setTextColor(TITLE_COLOR_OFF);
        menuTitle.setIncludeFontPadding(false);

        RelativeLayout.LayoutParams applyButtonLp = new RelativeLayout.LayoutParams(bottomApplyLayoutHeight, bottomApplyLayoutHeight);
        applyButtonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        applyButtonLp.addRule(RelativeLayout.CENTER_VERTICAL);
        applyButton = new ImageView(context);
        applyButton.setLayoutParams(applyButtonLp);
        applyButton.setImageResource(R.drawable.adjust_bot_apply_switch);
        applyButton.setOnClickListener(buttonClickListener);
        // Mirrors the cancel button: the padding is on the left, so the icon sits against the
        // right edge.
        applyButton.setPadding(bottomApplyLayoutHeight - bottomApplyLayoutLength, 0, 0, 0);

        bottomApplyLayout.addView(menuTitle);
        bottomApplyLayout.addView(cancelButton);
        bottomApplyLayout.addView(applyButton);

        actionLayout.addView(bottomApplyLayout);
    }

    public void createBottomSubLayout() {

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ABOVE, bottomApplyLayout.getId());
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        bottomSubLayout = new LinearLayout(context);
        bottomSubLayout.setId(JBFeature.generateViewId());
        bottomSubLayout.setLayoutParams(lp);
        bottomSubLayout.setOrientation(LinearLayout.VERTICAL);
        bottomSubLayout.setBackgroundColor(Utils.getColor(context, R.color.bottom_action_sub_bg));

        addMoreSubLayout();

        // Inserting at the apply bar's index puts the sub layout before it in drawing order, so
        // the apply bar draws on top.
        actionLayout.addView(bottomSubLayout, actionLayout.indexOfChild(bottomApplyLayout));
    }

    public void addMoreSubLayout() {

    }

    /**
     * Requires setSeekBarCount and all per-bar lists to be filled first. Bars in one row share the
     * width equally because each has weight 1.
     */
    public LinearLayout createSeekBarLayout() {

        // init
        bottomSubLayoutHeight = bottomSubLayoutHeight + seekBarHeight;
        seekBarList = new ArrayList<JBSeekBar>();

        // seekbar layout
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, seekBarHeight);

        LinearLayout seekBarLayout = new LinearLayout(context);
        seekBarLayout.setLayoutParams(lp);
        seekBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        seekBarLayout.setGravity(Gravity.CENTER);

        int start = (int) context.getResources().getDimension(R.dimen.adjust_seekbar_outside_spacing);
        int gap = (int) context.getResources().getDimension(R.dimen.adjust_seekbar_inside_spacing);

        int thumbIconWidth = (int) context.getResources().getDimension(R.dimen.adjust_bot_thumb_icon_width);

        // On tablets a single bar is inset by 10% of the root width on each side; the measured
        // width is 0 if the root has not been measured yet.
        if(JBDevice.getScreenType().isTablet() && seekBarCount == 1){
            start = (int) (rootLayout.getMeasuredWidth()*0.1f);
        }

        for (int i = 0; i < seekBarCount; i++) {
            JBSeekBar seekBar = createSeekBar(context, seekBarThumb.get(i), seekBarMinValueList.get(i), seekBarMaxValueList.get(i), seekBarDefaultValueList.get(i), this);

            // Vertical padding centres the thumb in the row. For example, row height 120 and thumb
            // height 48 give 36 px at top and bottom.
            int top_bottom = (seekBarHeight - seekBarThumb.get(i).getIntrinsicHeight()) / 2;
            // A single bar gets the outside spacing on both sides. With more bars, the first bar
            // has outside spacing on its left and inside spacing on its right, and every later bar
            // the reverse.
            if(seekBarCount <= 1){
                seekBar.setPadding(start, top_bottom, start, top_bottom);
            }else if(i == 0){
                seekBar.setPadding(start, top_bottom, gap, top_bottom);
            }else{
                seekBar.setPadding(gap, top_bottom, start, top_bottom);
            }


            // Replaces the half-thumb-width offset set in createSeekBar with a third of the thumb
            // icon width dimension.
            seekBar.setThumbOffset(thumbIconWidth/3);

            seekBarList.add(seekBar);
            progressValueList.add(seekBar.getDefaultValue());
            seekBarLayout.addView(seekBar);
        }

        return seekBarLayout;
    }

    /**
     * Each bar gets its own on and off track drawables, stretched to the row height, and is given
     * the same range and default twice: once in the constructor and once through
     * updateSeekBarValue.
     */
    public JBSeekBar createSeekBar(Context context, Drawable seekBarThumb, float minValue, float maxValue, float defaultValue, JBSeekBar.OnEventListener eventListener) {

        Drawable onBackground = JBResource.getDrawable("bar_on");
        Drawable offBackground = JBResource.getDrawable("bar_off");
        onBackground.setBounds(0, 0, onBackground.getIntrinsicWidth(), seekBarHeight);
        offBackground.setBounds(0, 0, onBackground.getIntrinsicWidth(), seekBarHeight);

        LinearLayout.LayoutParams seekBarLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, seekBarHeight, 1.0f);

        JBSeekBar seekBar = new JBSeekBar(context, minValue, maxValue, defaultValue);
        seekBar.setLayoutParams(seekBarLp);
        seekBar.setThumb(seekBarThumb);
        seekBar.setThumbOffset(seekBarThumb.getIntrinsicWidth() / 2);
        seekBar.setProgressDrawable(onBackground, offBackground);
        seekBar.setOnEventListener(eventListener);
        seekBar.updateSeekBarValue(minValue, maxValue, defaultValue);

        return seekBar;
    }

    public void createTextView() {

        // The label is 1.25 times the text size in height, leaving room above and below the
        // glyphs.
        RelativeLayout.LayoutParams textViewLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) ((float) textViewSize * 1.25f));
        textViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        textView = new JBTextLabel(context);
        textView.setLayoutParams(textViewLp);
        textView.setTextSize(textViewSize);
        textView.setTextColor(Color.WHITE);
        textView.setShadowDp(1.5f, Color.BLACK);
        textView.setVisibility(View.INVISIBLE);
        // Places the label above the apply bar, the seek bar rows and the gap. For example, 1920 -
        // 120 - 60 - 150 puts it at y 1590.
        textView.setY(context.getResources().getDisplayMetrics().heightPixels - bottomSubLayoutHeight - textPositionGapY - bottomApplyLayoutHeight);

        actionLayout.addView(textView);
    }

    private final int TITLE_COLOR_ON;
    public final int TITLE_COLOR_OFF;

    /**
     * willShow runs before the animation, show runs when it starts, and didShow runs when it ends.
     * A cancelled AnimatorSet still delivers onAnimationEnd, so didShow also runs then.
     */
    public void changeToActionFromMenu() {

        willShow();

        Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                show();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                didShow();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        };

        // animators
        ArrayList<Animator> animators = changeToAction();

        animatorSet = new AnimatorSet();
        animatorSet.addListener(animatorListener);
        animatorSet.playTogether(animators);
        animatorSet.start();
    }

    public ArrayList<Animator> changeToAction() {

        ArrayList<Animator> arrays = new ArrayList<Animator>();

        // Uses 1 ms rather than 0, so the set still runs its start and end callbacks.
        long duration = changeActionWithAnimation ? 300 : 1;

        if (useCompare) {

            Animator compareAnim = AnimatorCreator.createAlphaAnimator(compare, 0.0f, 1.0f, null);
            compareAnim.setDuration(duration);
            arrays.add(compareAnim);
        }

        // Grows the preview from its current height to the screen height minus the apply bar.
        Animator imageViewAnim = createResizeAnimator(mainPreviewImage, mainPreviewImage.getHeight(), getResizeTargetSize());
        imageViewAnim.setDuration(duration);
        arrays.add(imageViewAnim);

        Animator applyAnim = AnimatorCreator.createTranslateYAnimator(bottomApplyLayout, bottomApplyLayoutHeight, 0, null);
        applyAnim.setDuration(duration);
        arrays.add(applyAnim);

        // The background animator keeps its own duration; none is set here.
        arrays.add(rootHolder.getShowBackgroundAnimator());

        return arrays;
    }

    /**
     * The completion runs when the animation starts, before hide, not after the views are gone;
     * didHide and dismiss follow at the end.
     */
    public void changeToMenuFromAction(boolean useAnimation, final Executor completion) {

        willHide();

        Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (completion != null) {
                    completion.execute();
                }
                hide();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                didHide();
            }
        };

        // animators
        ArrayList<Animator> animators = changeToMenu(useAnimation);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.addListener(animatorListener);
        animatorSet.start();
    }

    public ArrayList<Animator> changeToMenu(boolean useAnimation) {

        ArrayList<Animator> arrays = new ArrayList<Animator>();

        long duration = useAnimation ? 300 : 1;

        if (useCompare && compare != null) {

            Animator compareHideAlphaAnim = AnimatorCreator.createAlphaAnimator(compare, 1.0f, 0.0f, null);
            compareHideAlphaAnim.setDuration(duration);
            arrays.add(compareHideAlphaAnim);
        }

        if (mainPreviewImage != null) {

            // Shrinks the preview back to the height saved in setDefaultValues.
            Animator imageViewAnim = createResizeAnimator(mainPreviewImage, mainPreviewImage.getHeight(), imageHeight);
            imageViewAnim.setDuration(duration);
            arrays.add(imageViewAnim);

            // setY works through translationY, so animating it to 0 undoes any offset from
            // setMainPreviewImageLayoutParams.
            Animator translateYAnim = JBAnimator.getObjectAnimator(mainPreviewImage, JBAnimator.Property.TRANSLATION_Y, 0f);
            translateYAnim.setDuration(duration);
            arrays.add(translateYAnim);
        }

        if (bottomApplyLayout != null) {

            Animator applyAnim = AnimatorCreator.createTranslateYAnimator(bottomApplyLayout, 0, bottomApplyLayoutHeight, null);
            applyAnim.setDuration(duration);
            arrays.add(applyAnim);
        }

        arrays.add(rootHolder.getHideBackgroundAnimator());

        return arrays;
    }

    /**
     * Changes only the height in the view's layout params on each frame; the width stays as it is.
     */
    public Animator createResizeAnimator(final View view, int from, int to) {

        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                android.view.ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = val;
                view.setLayoutParams(layoutParams);
                view.requestLayout();
            }
        });

        return valueAnimator;
    }

    public int getResizeTargetSize() {

        // For example, a 1920 px screen with a 150 px apply bar gives 1770.
        return (displayScreenHeight - bottomApplyLayoutHeight);
    }

    /**
     * Blocks all input until didShow, captures the preview bitmap info and the selected action's
     * original size (later used by createActionInfoAndProcessMap), and switches the title to its
     * highlight colour.
     */
    public void willShow() {

        JBCInteraction.beginIgnoringAllEvents();
        AnimationCommon.isAnimationWorking = true;

        previewBitmapInfo = ImageService.sharedInstance().getPreviewBitmapInfo();

        originalImageWidth = ActionService.sharedInstance().getSelectedActionInfo().getOriginalWidth();
        originalImageHeight = ActionService.sharedInstance().getSelectedActionInfo().getOriginalHeight();

        menuTitle.setTextColor(TITLE_COLOR_ON);
    }

    public void didShow() {

        // The floating label is created here, so textView is null until the first show completes;
        // the compare and reset handlers depend on it.
        createTextView();

        menuTitle.postDelayed(new Runnable() {

            @Override
            public void run() {

                // Checked because dismiss may have nulled menuTitle during the 500 ms delay.
                if (menuTitle != null) {
                    menuTitle.setTextColor(TITLE_COLOR_OFF);
                }
            }
        }, 500);

        AnimationCommon.isAnimationWorking = false;
        rootHolder.showBackground();
        // Input is re-enabled only after the animation flag is cleared and the background is
        // shown.
        JBCInteraction.endIgnoringAllEvents();
    }

    public void willHide() {

        AnimationCommon.isAnimationWorking = true;
        // Puts the service's current preview bitmap back before the preview shrinks.
        setMainPreviewImage(ImageService.sharedInstance().getPreviewBitmapInfo().getBitmap());
    }

    public void didHide() {

        // dismiss nulls the views, so the flag is cleared afterwards and nothing reads those views
        // again.
        dismiss();

        AnimationCommon.isAnimationWorking = false;

        rootHolder.hideBackground();
    }

    public void onClickCancel() {

        if (!isFirstProcessWorking) {

            // Both locals are fixed to false, so only the animation flag decides whether the
            // delegate is told to cancel, and it always receives show = false.
            boolean show = false;
            boolean animation = false;

            if (!animation && !AnimationCommon.isAnimationWorking) {
                delegate.actionControllerCancel(show);
            }
        }
    }

    public void onClickApply() {

        if (!isFirstProcessWorking) {

            boolean animation = false;

            if (!animation && !AnimationCommon.isAnimationWorking) {
            }
        }
    }

    /**
     * The selected action info is read before the new one is added, so PreActionInfo is the info
     * selected at call time. The map keys are ActionClass, ActionName, values, PreActionInfo and
     * CurActionInfo.
     */
    public HashMap createActionInfoAndProcessMap(ArrayList<?> processValueList) {

        ActionService actionService = ActionService.sharedInstance();
        ActionInfo preActionInfo = actionService.getSelectedActionInfo();
        ActionInfo curActionInfo = actionService.addNewActionInfo(titleString, titleString, originalImageWidth, originalImageHeight);

        HashMap map = new HashMap();
        map.put("ActionClass", getClass());
        map.put("ActionName", titleString);
        map.put("values", processValueList);
        map.put("PreActionInfo", preActionInfo);
        map.put("CurActionInfo", curActionInfo);

        return map;
    }

    public View.OnTouchListener getCompareListener() {

        return new View.OnTouchListener() {

            @Override
            public boolean onTouch(android.view.View view, android.view.MotionEvent event) {

                // Returning true for every event keeps the gesture, so the ACTION_UP after an
                // ACTION_DOWN comes back to this listener.
                if (!useCompare) {
                    return false;
                }

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        onCompareIn();
                        break;

                    case MotionEvent.ACTION_UP:
                        onCompareOut();
                        break;
                }
                return true;
            }
        };
    }

    /**
     * Only the pressed state and the "original" label change here; no image is swapped in this
     * method.
     */
    public void onCompareIn() {

        compare.setPressed(true);

        textView.setAlpha(1.0f);
        textView.setText(JBResource.getString("original"));
        textView.setVisibility(View.VISIBLE);
    }

    public void onCompareOut() {

        compare.setPressed(false);

        textView.setAlpha(0.0f);
        textView.setText("");
        textView.setVisibility(View.INVISIBLE);
    }

    /**
     * A count of 0 or less leaves the old lists in place. New lists are empty, so the caller must
     * add seekBarCount entries to each.
     */
    public void setSeekBarCount(int seekBarCount) {

        this.seekBarCount = seekBarCount;

        if (this.seekBarCount > 0) {

            seekBarMaxValueList = new ArrayList<Float>();
            seekBarMinValueList = new ArrayList<Float>();
            seekBarDefaultValueList = new ArrayList<Float>();
            seekBarThumb = new ArrayList<Drawable>();
        }
    }

    /**
     * Takes max before min, but passes min before max to the bar. Both the stored lists and the
     * live bar at index are updated, so the index must exist in every list.
     */
    public void changeSeekBarValues(Drawable thumb, int index, float max, float min, float defaultValue) {

        seekBarMaxValueList.set(index, max);
        seekBarMinValueList.set(index, min);
        seekBarDefaultValueList.set(index, defaultValue);
        seekBarThumb.set(index, thumb);

        JBSeekBar seekBar = seekBarList.get(index);
        seekBar.updateSeekBarValue(min, max, defaultValue);
    }

    /**
     * Cancels any earlier fade, resets the bar, and reports its default as a final value, which
     * clears the label. The label then shows "RESET" and fades to transparent after 500 ms; the
     * end listener hides it.
     */
    @Override
    public void onSeekBarReset(SeekBar seekBar) {

        cancelResetAnimator();

        JBSeekBar privoDexSeekBar = (JBSeekBar) seekBar;
        privoDexSeekBar.resetSeekBarValue();
        onProgressChanged(seekBar, privoDexSeekBar.getDefaultValue(), (int) privoDexSeekBar.getDefaultValue(), true);

        String string = JBResource.getString("reset").toUpperCase();
        textView.setText(string);
        textView.setVisibility(View.VISIBLE);

        resetAnimatorSet = new AnimatorSet();
        resetAnimatorSet.setStartDelay(500);
        resetAnimatorSet.play(JBAnimator.getObjectAnimator(textView, JBAnimator.Property.ALPHA, 0.0f));
        resetAnimatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                textView.setVisibility(View.INVISIBLE);
            }
        });

        resetAnimatorSet.start();
    }

    /**
     * cancelResetAnimator may leave the label at alpha 0, so alpha is set back to 1 before values
     * are shown while dragging.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        cancelResetAnimator();

        textView.setAlpha(1.0f);
        textView.setText("");
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Holds the isLast from the latest onProgressChanged; onStopTrackingTouch passes this field on
     * to runProcessQueue.
     */
    boolean isLast;

    @Override
    public void onStopTrackingTouch(SeekBar seekBar, boolean isLast) {

        textView.setVisibility(View.INVISIBLE);

        runProcessQueue(this.isLast);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, float progress, int id, boolean isLast) {

        // snap the value down to a multiple of seekBarValueInterval (in percent)
        int value = (int) (progress * 100) - ((int) (progress * 100) % seekBarValueInterval);
        float seekbarValue = (float) value * 0.01f;

        // The bar's position in seekBarList picks the entry in progressValueList and
        // functionTextList.
        int seekBarIndex = seekBarList.indexOf(seekBar);

        setProgressValue(seekBarIndex, seekbarValue);

        if (isLast) {
            textView.setText("");
        } else {
            setTextValues(seekBarIndex, seekbarValue);
        }

        this.isLast = isLast;
    }

    public void setProgressValue(int siteId, float progress) {
        progressValueList.set(siteId, progress);
    }

    /**
     * Apart from the isFirstProcessWorking check, this does nothing in this class.
     */
    public void runProcessQueue(boolean isLast) {

        if (!isFirstProcessWorking) {

        }
    }

    public void setTextValues(int siteId, float progress) {

        // Zero shows as "0" and other values get an explicit sign. For example, 0.35 gives "+35"
        // and -0.2 gives "-20", shown after the bar's function text and two spaces.
        int stringProgressValue = Math.round(progress * 100);
        String resultValueString = (stringProgressValue == 0? String.valueOf(stringProgressValue): String.format("%+d", stringProgressValue));
        String result = functionTextList.get(siteId) + "  " + resultValueString;
        textView.setText(result);
    }

    /**
     * Compares completed tasks with every task that passed through execute. For example, 3
     * submitted and 2 completed gives false, so apply and cancel clicks are ignored. After
     * shutdown it always returns true.
     */
    public boolean isPreviewThreadPoolFinish() {

        return previewThreadPoolExecutor.isShutdown() || previewThreadPoolExecutor.getCompletedTaskCount() == previewTaskSubmittedCount.get();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Returning true consumes the back press while a transition runs. The animation flag is
     * checked first, so it wins even after dismissal.
     */
    public boolean onBackPressed() {

        if (AnimationCommon.isAnimationWorking) {
            return true;
        }
        if (isDismiss) {
            return false;
        }
        if (animatorSet != null && animatorSet.isRunning()) {
            return true;
        }
        return false;
    }

    /**
     * Runs only once. It removes the overlay, empties the layouts and text lists, and lets queued
     * preview tasks finish while refusing new ones. Afterwards the views, context and attacher are
     * null, so no view method may be called on this controller.
     */
    public void dismiss() {

        if (!isDismiss) {

            isDismiss = true;

            rootLayout.removeView(actionLayout);

            if (actionLayout != null) {
                actionLayout.removeAllViews();
            }

            if (useCompare) {

                if (compare != null) {
                    compare.setImageBitmap(null);
                }
            }

            if (bottomApplyLayout != null)
                bottomApplyLayout.removeAllViews();

            mainPreviewImage = null;

            mainPreviewAttacher = null;

            previewBitmapInfo = null;

            actionLayout = null;
            context = null;

            if (title != null) {
                title.clear();
            }

            if (functionTextList != null) {
                functionTextList.clear();
            }

            if (previewThreadPoolExecutor != null) {

                // shutdown() lets queued tasks finish and refuses new ones, and ends the idle
                // core threads.
                previewThreadPoolExecutor.shutdown();
            }

            bottomApplyLayout = null;
            menuTitle = null;
            cancelButton = null;
            applyButton = null;
        }
    }

    public void onPause() {
    }

    /**
     * Listeners are removed first so that end() does not run the hide step. end() moves the
     * label's alpha to the fade's end value of 0.
     */
    public void cancelResetAnimator() {

        if (resetAnimatorSet != null) {

            resetAnimatorSet.removeAllListeners();
            resetAnimatorSet.end();
            resetAnimatorSet.cancel();
            resetAnimatorSet = null;
        }
    }
}
