/*
 * A full-screen RelativeLayout that holds the photo editor: the zoomable preview image, a top bar
 * (a progress strip above the history and compare buttons), the bottom menus run by BottomManager,
 * and screens it creates on demand (history carousel, save and share view, exif overlay,
 * settings). Menu changes gather animators from the top icons and the bottom manager and play them
 * together while JBCInteraction ignores events. Each confirmed edit is applied again to the
 * full-size image by a job on a single-thread executor. The executor's task counts decide when the
 * preview switches to the high-resolution bitmap, when the progress strip hides and how save
 * progress is shown. State shared across these paths (currentCategory, action, the queue flags) is
 * read on the main thread and on the executor thread, and init must run before any other method
 * because it builds the views and the executor.
 */
package com.minovo.nicecam.root;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.engine.JBBitmap;
import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.engine.JBPictureInfo;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.util.JBDrawUtil;
import com.privodex.lib.ui.JBGlassZoomView;
import com.privodex.lib.ui.JBTapHereView;
import com.privodex.lib.ui.carousel.JBCarouselLayout;
import com.privodex.lib.ui.text.JBTextLabel;
import com.privodex.social.ui.JBSocialSaveView;
import com.privodex.social.ui.JBSocialViewManager;
import com.privodex.social.ui.JBSocialViewable;
import com.minovo.nicecam.R;
import com.minovo.nicecam.action.ActionBaseController;
import com.minovo.nicecam.action.ControllerFactory;
import com.minovo.nicecam.root.RookieType.ActionType;
import com.minovo.nicecam.root.bottom.BottomManager;
import com.minovo.nicecam.root.delegate.ActionControllerDelegate;
import com.minovo.nicecam.root.delegate.RootControllerDelegate;
import com.minovo.nicecam.service.ActionService;
import com.minovo.nicecam.service.ImageService;
import com.minovo.nicecam.service.StoreService;
import com.minovo.nicecam.service.util.ActionInfo;
import com.minovo.nicecam.setting.SettingLayout;
import com.minovo.nicecam.ui.ExifLayout;
import com.minovo.nicecam.ui.photoview.PhotoViewAttacher;
import com.minovo.nicecam.util.animation.AnimationCommon;
import com.minovo.nicecam.util.old.Executor;
import com.minovo.nicecam.util.old.Size;
import com.minovo.nicecam.util.old.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the delegate for the bottom menu, action controllers, zoom matrix, social save screen,
 * history carousel, in-app view and settings, so each of those components calls back into this
 * view to change menus or finish work.
 */
public class RootController extends RelativeLayout
        implements RootControllerDelegate, ActionControllerDelegate,
        PhotoViewAttacher.OnMatrixChangedListener,
        JBSocialViewManager.OnEventListener,
        JBCarouselLayout.Callback,
        JBCAbstractInAppView.OnInAppViewListener,
        SettingLayout.Callback {

    private static final String TAG = "RootController";

    /**
     * Raw-pixel length a vertical drag must pass before the root touch listener toggles the exif
     * layout: downward beyond it shows the layout, upward beyond it hides it.
     */
    private static final float DISTANCE_EXIF_TOGGLE = 140;

    /**
     * Host hooks for leaving the editor (camera, gallery), for hearing about menu layout changes
     * and for showing dialogs. onChangeMenuTo calls onChangeMenuLayout with no null check, so a
     * callback must be set before any menu change.
     */
    public interface Callback {
        void onChangeMenuLayout();
        void onClickCamera(boolean changeMenu);
        void onClickGallery();
        void onCreateDialog(String title, String message, String okTitle, String cancelTitle, Executor done, Executor cancel);
    }

    /**
     * Set to null by release(). The HOME and EDIT social events check it for null, but
     * onChangeMenuTo, onChangeActionTo and the dialog paths call it directly.
     */
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Assigned in init only after initTopLayout has run, so the view-building code uses its
     * parameter instead.
     */
    public Context context;

    //Touch point Y
    public float startTouchY;

    // ImageView and helper
    public ImageView mainPreviewImage;
    /**
     * Handles pinch-zoom and pan on mainPreviewImage and reports matrix changes to
     * onMatrixChanged. Its minimum scale is the test for whether a vertical drag may toggle exif.
     */
    public PhotoViewAttacher mainPreviewAttacher;

    // AdjustCarouselLayout
    public com.privodex.lib.ui.carousel.JBCarouselLayout timeMachine;
    /**
     * Circular badge over the history button showing the number of undoable steps;
     * refreshHistoryIcon sets its text and visibility.
     */
    private TextView timeMachineCountView;

    // ExifLayout
    public ExifLayout exifLayout;
    /**
     * Latch that limits each drag gesture to a single exif toggle. ACTION_DOWN sets it back to
     * true and it turns false once a toggle fires.
     */
    public boolean availableExifAnimate = true;

    // BottomManager
    public BottomManager bottomManager;
    /**
     * Height of the bottom menu. It is subtracted from the screen height to size the image area
     * and to place the info label.
     */
    private int bottomHeight = 0;
    /**
     * Action controller that is open now, or null while only the menus show. Touch, back, progress
     * and preview-selection code all branch on it.
     */
    public ActionBaseController action;
    /**
     * Menu category on screen. NONE is the main editing state, the only one where the preview can
     * be zoomed, exif dragged and the progress strip shown.
     */
    public RookieType.ActionCategoryType currentCategory = RookieType.ActionCategoryType.NONE;

    // ProgressBar, Animator, ThreadPoolExecutor
    public android.widget.LinearLayout topSubLayout;
    /**
     * Row holding the history button, the compare button and the count badge. showHideTopIcons
     * animates this row, not the whole top bar.
     */
    private android.widget.RelativeLayout topSubIconLayout;
    /**
     * Black strip holding progressView. It stays INVISIBLE until showHideProgressBar slides it
     * into view during a background job.
     */
    public android.widget.RelativeLayout progressLayout;
    public android.widget.ProgressBar progressView;
    /**
     * Latest animator started by updateProgress. Any non-zero update cancels it and replaces it.
     */
    public android.animation.ObjectAnimator progressAnimator;

    /**
     * Runs the full-resolution jobs queued by actionControllerDidOK and actionControllerDidOKSync.
     * init creates it and release shuts it down.
     */
    public java.util.concurrent.ThreadPoolExecutor originalThreadPoolExecutor;

    // Top Icons
    public ImageView compare;
    /**
     * Top-left button that opens the history carousel on release. Its touch is refused while the
     * action list has one entry or fewer.
     */
    public ImageView history;

    // Top Info Label
    private com.privodex.lib.ui.text.JBTextLabel textView;
    /**
     * Text size of the info label, in the units of the dimension resource. Part of
     * textPositionGapY.
     */
    private int textViewSize;
    /**
     * Distance from the top of the bottom menu to the label's Y position: the label margin plus
     * its text size.
     */
    private int textPositionGapY;

    // Glass image
    public JBGlassZoomView glassZoomView;

    // Social view
    private int imageAreaHeight = 0;
    /**
     * Non-null only while the save and share screen is up. onBackPressed routes a back press to it
     * as a BACK event, and the save flow hands it the saved original.
     */
    public com.privodex.social.ui.JBSocialViewManager socialViewManager;

    // Compare
    public CompareLoadingTask compareLoadingTask;
    /**
     * True while the compare button is held. CompareLoadingTask swaps in its decoded bitmap only
     * if this is still true when it finishes.
     */
    public boolean isCompareIn = false;

    // Progress
    public boolean isAsyncQueueWorking = false;
    /**
     * True from the start to the end of each progressAnimator run, set by the listener in
     * updateProgress.
     */
    public boolean isProgressWorking = false;

    //Progress for Sync Working
    public boolean isSyncQueueWorking = false;

    /**
     * Bundles this view with the preview image and its attacher. Every action controller built by
     * ControllerFactory gets it.
     */
    private RootControllerViewHolder rootHolder;

    //Setting
    public SettingLayout settingLayout;

    /**
     * Hint bubble added by showTapHereWithAboveView. Set back to null when hideTapHere(boolean)
     * removes it from its parent.
     */
    public com.privodex.lib.ui.JBTapHereView tapHereView = null;

    /**
     * Runs init, which builds the whole view tree and the executor.
     */
    public RootController(Context context) {
        super(context);
        init(context);
    }


    /**
     * Order matters: the bottom manager comes first because initTopLayout sizes the image area
     * from bottomHeight. The view holder comes after initTopLayout because the preview image and
     * attacher are null until then.
     */
    public void init(Context context) {
        setBackgroundColor(Utils.getColor(context, R.color.main_bg));

        // BottomManager
        bottomManager = new BottomManager(context, this, this);
        bottomHeight = bottomManager.getBottomHeight();

        // TOP
        initTopLayout(context);

        // Root data holder
        rootHolder = new RootControllerViewHolder();
        // mainPreviewImage and mainPreviewAttacher are created inside initTopLayout, so this must
        // come after it or the holder would store nulls.
        rootHolder.setMainViewHolder(this, mainPreviewImage, mainPreviewAttacher);

        this.context = context;

        //Thread Pool Executor Initializing
        int numberOfCores = Runtime.getRuntime().availableProcessors();
        // Single-thread pool with an unbounded queue, so jobs run in submission order and execute
        // never rejects. Its task counts drive isThreadPoolFinish and the save progress.
        originalThreadPoolExecutor = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

        // The root listener handles the exif drag and passes zoom gestures to the attacher,
        // because the attacher is not attached as the image view's own listener here.
        setOnTouchListener(rootLayoutTouchListener);
    }

    /**
     * Adds views in z-order: preview image, then the top bar (progress strip stacked above the
     * icon row), then the info label. Views added later with indexOfChild(topSubLayout) land
     * beneath the top bar.
     */
    public void initTopLayout(Context context) {

        // Example: a 1920 px screen with a 300 px bottom menu gives a 1620 px image area, which is
        // the height of the preview view.
        imageAreaHeight = getResources().getDisplayMetrics().heightPixels - bottomHeight;

        //mainImageView Init
        RelativeLayout.LayoutParams mainImageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                imageAreaHeight);
        mainImageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mainImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mainPreviewImage = new ImageView(context);
        mainPreviewImage.setId(JBFeature.generateViewId());
        mainPreviewImage.setLayoutParams(mainImageParams);
        mainPreviewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mainPreviewImage);

        mainPreviewAttacher = new PhotoViewAttacher(mainPreviewImage, 0.95f);
        mainPreviewAttacher.setZoomable(true);
        mainPreviewAttacher.toggleTouchEnable(true);
        mainPreviewAttacher.setOnMatrixChangeListener(this);


        //TopLayout Init
        RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams
                (
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Vertical stack: the progress strip is added first and the icon row second, so the strip
        // sits above the icons.
        topSubLayout = new LinearLayout(context);
        topSubLayout.setLayoutParams(topLayoutParams);
        topSubLayout.setOrientation(LinearLayout.VERTICAL);


        //Top Sub Icon Layout (CompareBtn. HistoryBtn.)
        LinearLayout.LayoutParams topSubIconParams = new LinearLayout.LayoutParams
                (
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 0
                );
        topSubIconLayout = new RelativeLayout(context);
        topSubIconLayout.setLayoutParams(topSubIconParams);

        //Top Progress Layout
        int progressHeight = (int)JBResource.getDimension("top_progress_layout_height");
        int progressSpacing = (int)JBResource.getDimension("top_progress_spacing");
        LinearLayout.LayoutParams progressLayoutParams = new LinearLayout.LayoutParams
                (
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        progressHeight, 0
                );
        progressLayout = new RelativeLayout(context);
        progressLayout.setLayoutParams(progressLayoutParams);
        progressLayout.setGravity(Gravity.CENTER);
        progressLayout.setPadding(progressSpacing, 0, progressSpacing, 0);
        progressLayout.setBackgroundColor(Color.BLACK);
        // Hidden at start. showHideProgressBar makes it visible and animates the top bar down to
        // reveal it.
        progressLayout.setVisibility(INVISIBLE);
        topSubLayout.addView(progressLayout);


        //Progress View
        ShapeDrawable backShape = new ShapeDrawable();
        backShape.getPaint().setStyle(Paint.Style.FILL);
        backShape.getPaint().setColor(Color.TRANSPARENT);

        ShapeDrawable progressShape = new ShapeDrawable();
        progressShape.getPaint().setStyle(Paint.Style.FILL);
        progressShape.getPaint().setColor(JBResource.getColor("main_progress_bar_on"));


        // The ClipDrawable shows only a left-hand part of the fill shape matching its level. The
        // bar sets that level from its progress, so the fill grows left to right.
        ClipDrawable progress = new ClipDrawable(progressShape, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        // The back layer is transparent, so the unfilled track colour comes from the view
        // background set further down.
        Drawable[] layers = new Drawable[2];
        layers[0] = progress;
        layers[1] = backShape;

        LayerDrawable progressLayerDrawable = new LayerDrawable(layers);

        LinearLayout.LayoutParams progressViewParams = new LinearLayout.LayoutParams
                (
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (int)JBResource.getDimension("top_progress_height"), 0
                );

        progressView = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressView.setLayoutParams(progressViewParams);
        // A max of 100 turns updateProgress fractions into whole steps; for example 0.3 becomes
        // 30.
        progressView.setMax(100);
        progressView.setProgressDrawable(progressLayerDrawable);

        progressView.setBackgroundColor(JBResource.getColor("main_progress_bar_off"));
        progressLayout.addView(progressView);


        //Compare Layout
        int compareSpacing = (int) getResources().getDimension(R.dimen.top_icon_spacing);
        int compareWidth = (int) getResources().getDimension(R.dimen.top_icon_width);
        int compareHeight = (int) getResources().getDimension(R.dimen.top_icon_height);

        // History
        RelativeLayout.LayoutParams historyParams = new RelativeLayout.LayoutParams(compareWidth, compareHeight);
        historyParams.setMargins(compareSpacing, compareSpacing, 0, 0);
        historyParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        historyParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // Set Image
        history = new ImageView(context);
        history.setLayoutParams(historyParams);
        history.setImageResource(R.drawable.top_time_inactive);
        history.setBackgroundResource(R.drawable.top_but_bg_inactive);
        topSubIconLayout.addView(history);

        // Compare
        RelativeLayout.LayoutParams compareParams = new RelativeLayout.LayoutParams(compareWidth, compareHeight);
        compareParams.setMargins(0, compareSpacing, compareSpacing, 0);
        compareParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        compareParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // Set Image
        compare = new ImageView(context);
        compare.setLayoutParams(compareParams);
        compare.setImageResource(R.drawable.top_compare_switch);
        compare.setBackgroundResource(R.drawable.top_but_bg_switch);
        topSubIconLayout.addView(compare);

        // Count text
        int cc = (int) getResources().getDimension(R.dimen.top_history_count_size);
        int cx = (int) getResources().getDimension(R.dimen.top_history_count_text_spacing_x);
        // Radius is half the badge size, so the circle drawn below fills the square bitmap edge to
        // edge.
        int cr = cc / 2;

        // Set Image
        Bitmap originBitmap = Bitmap.createBitmap(cc, cc, Bitmap.Config.ARGB_8888);
        Canvas originCanvas = new Canvas(originBitmap);

        // Draw
        originCanvas.drawCircle(cr,
                cr,
                cr, JBDrawUtil.getFillPaint(JBResource.getColor("top_history_count")));

        timeMachineCountView = new TextView(context);
        RelativeLayout.LayoutParams historyCountParams =
                new RelativeLayout.LayoutParams(cc, cc);
        // Puts the badge cx to the right and half its size down from the row's top-left,
        // overlapping the history button.
        historyCountParams.setMargins(cx, cr, 0, 0);
        timeMachineCountView.setLayoutParams(historyCountParams);
        timeMachineCountView.setTextColor(Color.WHITE);
        timeMachineCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        timeMachineCountView.setIncludeFontPadding(false);
        timeMachineCountView.setGravity(Gravity.CENTER);
        // setBackground exists from API 16. Older versions fall back to setBackgroundDrawable with
        // the same drawable.
        if (Build.VERSION.SDK_INT >= 16) {
            timeMachineCountView.setBackground(new BitmapDrawable(getResources(), originBitmap));
        } else {
            timeMachineCountView.setBackgroundDrawable(new BitmapDrawable(getResources(), originBitmap));
        }
        timeMachineCountView.setVisibility(INVISIBLE);
        topSubIconLayout.addView(timeMachineCountView);

        // Moves the whole top bar up by the strip height, so the strip is off-screen and the icon
        // row sits at the top. showHideProgressBar animates translationY between that value and 0.
        topSubLayout.setTranslationY(-progressHeight);
        topSubLayout.addView(topSubIconLayout);

        // Separate top layout ///////////////////////////////////////////////////////////////////////////////////////////////

        addView(topSubLayout);

        // Info label
        textViewSize = (int)context.getResources().getDimension(R.dimen.action_adjust_text_size);
        int textBottomMargin = (int)context.getResources().getDimension(R.dimen.action_text_distance);

        textPositionGapY = textBottomMargin + textViewSize;

        // Set layout param
        RelativeLayout.LayoutParams paramInfoLabel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (textViewSize*1.25f));
        paramInfoLabel.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Label view
        textView = new JBTextLabel(context);
        textView.setText(JBResource.getString("original"));
        textView.setLayoutParams(paramInfoLabel);
        textView.setTextSize(textViewSize);
        textView.setTextColor(Color.WHITE);
        textView.setShadowDp(1.5f, Color.BLACK);
        textView.setVisibility(INVISIBLE);
        // Example: a 1920 px screen, 300 px bottom menu and 80 px gap place the label at Y 1540,
        // just above the bottom menu.
        textView.setY(context.getResources().getDisplayMetrics().heightPixels - bottomHeight - textPositionGapY);
        addView(textView);

        // Both icons share one listener, which tells them apart by comparing view identity.
        history.setOnTouchListener(topIconTouchListener);
        compare.setOnTouchListener(topIconTouchListener);
    }

    /**
     * Sets loadRoute to the "route" option, or to "Camera" when the key is absent. options must
     * not be null.
     */
    public void initOptions(Map<String, String> options) {
        if (options.containsKey("route")) {
            loadRoute = options.get("route");
        } else {
            loadRoute = "Camera";
        }
    }

    private String loadRoute;


    private boolean release = false;
    /**
     * Runs at most once, guarded by the release flag. purge removes cancelled tasks from the
     * queue. shutdown lets queued jobs finish but refuses new ones, so a later execute throws
     * RejectedExecutionException, and isThreadPoolFinish then reports finished.
     */
    public void release() {
        if (release) {
            return;
        }

        release = true;

        callback = null;
        originalThreadPoolExecutor.purge();
        originalThreadPoolExecutor.shutdown();
    }

    @Override
    public void finalize() throws Throwable {
        if (!release) {
            release();
        }
        super.finalize();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (action != null) {
            action.onActivityResult(requestCode, resultCode, data);
        }
    }





    /**
     * Swallows every event while an animation runs. In NONE at minimum zoom, a vertical drag
     * toggles exif and all other events go to the attacher for zoom and pan. In any other category
     * every event is consumed, and an ACTION_UP with touch disabled and no action open returns to
     * the main menu, so tapping the image closes a submenu.
     */
    private View.OnTouchListener rootLayoutTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {


            if (AnimationCommon.isAnimationWorking) {
                return true;
            }

            if (currentCategory == RookieType.ActionCategoryType.NONE) {

                // Only when not zoomed in, so a drag at higher zoom pans the image instead of
                // toggling exif.
                if (mainPreviewAttacher.getScale() == mainPreviewAttacher.getMinimumScale()) {

                    // Vertical drag shows or hides the exif layout
                    final float rawY = event.getRawY();
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        startTouchY = rawY;
                        availableExifAnimate = true;
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE && availableExifAnimate) {

                        // Example: down at Y 400 and move to 560 gives 160, above 140, so exif
                        // shows. Moving to 250 gives -150 and hides it. Between those values the
                        // move goes to the attacher.
                        float distance = rawY - startTouchY;
                        if (distance > DISTANCE_EXIF_TOGGLE) {
                            // Shows with no delay. The call does nothing if an exif layout already
                            // exists.
                            showHideExifViewWithDelay(0);
                            availableExifAnimate = false;

                            return true;
                        } else if (distance < -DISTANCE_EXIF_TOGGLE) {
                            hideExifView(0);
                            availableExifAnimate = false;

                            return true;
                        }
                    }
                }

                // Events that did not toggle exif go to the attacher, including ACTION_DOWN, so
                // its gesture tracking stays consistent.
                return mainPreviewAttacher.onTouch(mainPreviewImage, event);
            } else {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // onChangeMenuTo(null) later sets touch back on for NONE, and the
                    // disabled-touch test keeps this from firing while an action controller owns
                    // the image.
                    if (currentCategory != RookieType.ActionCategoryType.NONE) {
                        if (!mainPreviewAttacher.isTouchEnable()) {
                            if (action == null) {
                                onChangeMenuTo(null);
                            }
                        }

                    }

                }

                return true;
            }
        }
    };

    /**
     * Ignored until the picture has loaded and while animations run. Compare is press-and-hold:
     * DOWN shows the original and UP restores the edit. History opens on UP. Returning false on
     * DOWN when the list has one entry or fewer means the later UP is not delivered to this view,
     * so the carousel does not open.
     */
    private View.OnTouchListener topIconTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touch enable
            if (ImageService.isPictureLoadComplete
                    && !AnimationCommon.isAnimationWorking
            ) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Pressing either icon dismisses a visible exif overlay first so it does
                        // not cover the compare image or carousel.
                        if (exifLayout != null) {
                            if (exifLayout.isShown()) {
                                hideExifView(0);
                            }
                        }

                        // Set pressed
                        v.setPressed(true);

                        if (v != history) {
                            if (v == compare) {
                                onCompareIn();
                            }
                        } else {
                            if (ActionService.sharedInstance().actionList.size() <= 1) {
                                return false;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Set normal
                        v.setPressed(false);

                        if (v != history) {
                            if (v == compare) {
                                onCompareOut();
                            }
                        } else {

                            onChangeMenuTo(ActionType.ACTION_TASK_HISTORY);
                        }
                        break;
                    default:
                }

                return true;
            } else {
                return false;
            }
        }
    };



    //ImageView
    public void setMainPreviewImage(final Bitmap bitmap, boolean forcePreview) {
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                mainPreviewImage.setImageBitmap(bitmap);
                mainPreviewAttacher.update();
            }
        }, JBThread.Type.MAIN);

    }

    /**
     * Same main-thread hand-off as setMainPreviewImage, but passes true to the attacher's update.
     */
    public void setMainPreviewImageWithSyncMatrix(final Bitmap bitmap) {
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                mainPreviewImage.setImageBitmap(bitmap);
                mainPreviewAttacher.update(true);
            }
        }, JBThread.Type.MAIN);
    }

    /**
     * Chooses which bitmap to show. While an action is processing, the working preview. Otherwise
     * the limited full-quality main bitmap, but only when not forced, in NONE, and with no queued
     * jobs. In every other case the preview bitmap, since the main one may not yet hold the latest
     * edit. Does nothing before the picture has loaded.
     */
    public void changeMainPreviewImage(boolean isProcessing, boolean forcePreview) {
        if (!ImageService.isPictureLoadComplete) {
            return;
        }

        ImageService imageService = ImageService.sharedInstance();

        if (isProcessing) {
            setMainPreviewImage(imageService.getPreviewBitmap(), forcePreview);
        } else {
            if (!forcePreview && currentCategory == RookieType.ActionCategoryType.NONE && isThreadPoolFinish(false)) {
                setMainPreviewImageWithSyncMatrix(imageService.getMainPreviewBitmapLimited());
            } else {
                setMainPreviewImageWithSyncMatrix(imageService.getPreviewBitmap());
            }
        }
    }


    /**
     * ExifLayout With MainImage
     */
    @Override
    public void onMatrixChanged(float scale, RectF matrixRect) {
        if (exifLayout != null) {
            if (exifLayout.isShown()) {
                exifLayout.setLayoutTransform(scale, matrixRect);
            }
        }

    }


    /**
     * Shows the "original" label and starts a fresh loading task. Any earlier task is cancelled
     * first, so only the latest one can replace the image.
     */
    public void onCompareIn() {
        if (!ImageService.isPictureLoadComplete) {
            return;
        }

        textView.setVisibility(VISIBLE);

        isCompareIn = true;
        if (compareLoadingTask != null) {
            compareLoadingTask.cancel(true);
        }
        compareLoadingTask = new CompareLoadingTask();
        compareLoadingTask.execute(RookieType.ActionTaskId.TASK_MAIN);
    }

    /**
     * Hides the label, cancels any loading task, restores the edited image using the same
     * main-or-preview rule as changeMainPreviewImage, and releases the cached compare bitmap info.
     */
    public void onCompareOut() {
        if (!ImageService.isPictureLoadComplete) {
            return;
        }

        textView.setVisibility(INVISIBLE);

        if (compareLoadingTask != null) {
            compareLoadingTask.cancel(true);
        }

        ImageService imageService = ImageService.sharedInstance();
        isCompareIn = false;

        if (isThreadPoolFinish(false)) {
            setMainPreviewImageWithSyncMatrix(imageService.getMainPreviewBitmapLimited());
        } else {
            setMainPreviewImageWithSyncMatrix(imageService.getPreviewBitmap());
        }
        imageService.releaseCompareBitmapInfo();
    }




    @Override
    public void onChangeMenuTo(ActionType type) {

        // Runs before the picture-load check, so the host is told even when the switch itself is
        // skipped.
        callback.onChangeMenuLayout();

        if (!ImageService.isPictureLoadComplete) {
            return;
        }

        RookieType.ActionCategoryType category = convertActionTypeToCategory(type);
        Animator topAnimator = showHideTopIcons(category == RookieType.ActionCategoryType.NONE, currentCategory, category);
        List<Animator> bottomAnimator = new ArrayList<>();
        bottomAnimator.addAll(bottomManager.changeMenuTo(category));


        //save view ex action
        if (category == RookieType.ActionCategoryType.SAVE) {
            hideTapHere();

            if (exifLayout != null) {
                if (exifLayout.isShown()) {
                    hideExifView(0);
                }
            }

            // Events stay blocked until the zoom-in ends. The save thread blocks them again from
            // its start until the saved original reaches the social manager.
            JBCInteraction.beginIgnoringAllEvents();

            // Create animator list
            final ArrayList<Animator> animators = new ArrayList<>();
            animators.add(topAnimator);
            animators.addAll(bottomAnimator);
            for (Animator animator : animators) {
                animator.setDuration(450);
            }

            // Create save view
            final JBSocialSaveView socialSaveView = new JBSocialSaveView(getContext(), this, JBSocialSaveView.Mode.THUMBNAILS);
            socialSaveView.setLogRouteAndSendFlurry("Edit");

            // One more than the jobs submitted so far; it becomes totalCount for the save
            // progress. Example: 2 submitted jobs give 3, and with 1 still pending the bar shows
            // (3-1)/3*0.8, about 0.53.
            final int processCount = (int)originalThreadPoolExecutor.getTaskCount() + 1;


            // The first runnable runs before the zoom AnimatorSet is built, so the alpha animator
            // it appends to animators plays with the zoom. The second runs when the zoom ends.
            zoomInWithGlassView(animators, new Runnable() {
                @Override
                public void run() {

                    // The thumbnail pair is the stored preview of entry 0 (the unedited image) and
                    // the current processed preview.
                    Bitmap originalBitmap = StoreService.sharedInstance().loadPreviewJBBitmapInfoPositionAt(0).getBitmap();
                    Bitmap processedBitmap = ImageService.sharedInstance().getPreviewBitmapInfo().getBitmap();

                    socialSaveView.setLayoutParams(mainPreviewImage.getLayoutParams());

                    socialSaveView.setProcessedThumbnail(processedBitmap, originalBitmap);
                    socialSaveView.setAlpha(0);
                    socialSaveView.setUseShareEditButton(false);

                    socialViewManager = new JBSocialViewManager(RootController.this, socialSaveView, processedBitmap);
                    socialViewManager.setListener(RootController.this);

                    // Show the action still being applied, if any
                    if( originalThreadPoolExecutor.getTaskCount() - originalThreadPoolExecutor.getCompletedTaskCount() > 0 ) {
                        // Pending jobs equal taskCount minus completedTaskCount, and their actions
                        // are the last entries of the list. Example: 5 entries and 2 pending gives
                        // index 3, the job running now.
                        ActionInfo actionInfo_current = ActionService.sharedInstance().getActionAt( (int)( ActionService.sharedInstance().actionList.size() - ( originalThreadPoolExecutor.getTaskCount() - originalThreadPoolExecutor.getCompletedTaskCount() ) ));
                        socialSaveView.setSubDescriptionString(String.format("%s %s", JBResource.getString("adjust_applying"), actionInfo_current.getName()));
                    } else {
                        socialSaveView.setSubDescriptionString(JBResource.getString("adjust_applying"));
                    }


                    // Create alpha animator
                    Animator alphaAnimator = JBAnimator.getObjectAnimator(socialSaveView, JBAnimator.getAlphaHolder(1));
                    animators.add(alphaAnimator);
                }
            }, new Runnable() {
                @Override
                public void run() {

                    JBCInteraction.endIgnoringAllEvents();

                    // After the zoom the save view covers the image, so the preview is made fully
                    // transparent behind it.
                    mainPreviewImage.setAlpha(0.0f);

                    // Save
                    JBThread.runAsync(new Runnable() {
                        @Override
                        public void run() {

                            JBCInteraction.beginIgnoringAllEvents();

                            saveProcessWithProgress(socialSaveView, processCount, -1, new Runnable() {
                                @Override
                                public void run() {

                                    JBThread.runAsync(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Save original image
                                            Bitmap originalBitmap = BitmapFactory.decodeFile(ActionService.sharedInstance().getSelectedActionInfo().getOriginalPath());
                                            String filePath = JBFeature.getStorePath() + "/" + JBFeature.getTimeStampName() + ".jpg";

                                            ImageService.sharedInstance().getMetaData().saveBitmapAndMetadata(originalBitmap, filePath, null, new Runnable() {
                                                @Override
                                                public void run() {

                                                    // Set original image to social manager
                                                    final Bitmap finalOriginalBitmap = originalBitmap;
                                                    final String finalFilePath = filePath;

                                                    // Handed to the social manager on the main thread
                                                    // after 0.5 s. That call ends the event block begun
                                                    // when the save thread started.
                                                    JBThread.runAsync(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            socialViewManager.setOriginalBitmap(finalOriginalBitmap, finalFilePath, ImageService.sharedInstance().getMetaData());
                                                            JBCInteraction.endIgnoringAllEvents();
                                                        }
                                                    }, JBThread.Type.MAIN, 0.5f);
                                                }
                                            });
                                        }
                                    }, 0.1f);
                                }
                            });
                        }
                    }, JBThread.Type.NEW);
                }
            });
        } else if (category == RookieType.ActionCategoryType.HISTORY) {

            // Events stay blocked until the carousel's show animation calls back.
            JBCInteraction.beginIgnoringAllEvents();

            // Create adjust carousel layout and add to root view
            final List<Animator> bottomAnimatorList = new ArrayList<>();
            bottomAnimatorList.addAll(bottomAnimator);

            // Stops the attacher's pending work before its display rectangle is read as the
            // carousel's starting frame.
            mainPreviewAttacher.stopRunnable();

            timeMachine = new com.privodex.lib.ui.carousel.JBCarouselLayout(getContext(), this, ImageService.sharedInstance().getPreviewBitmapInfo().getBitmap(), mainPreviewAttacher.getDisplayRect());
            timeMachine.setEventCallback(this);
            // Inserted under the top bar, so the icons still draw above the carousel.
            addView(timeMachine, indexOfChild(topSubLayout));

            // Forced so the preview bitmap is shown rather than the limited main bitmap while the
            // carousel is open.
            changeMainPreviewImage(false, true);
            hideTapHere();

            // Create animators
            Animator mainViewAnimator = JBAnimator.getObjectAnimator(mainPreviewImage, JBAnimator.Property.ALPHA, 0);
            // The preview fades out with the top icons in the first set, and the bottom menu
            // animates in the second set.
            mainViewAnimator.setDuration(100);

            AnimatorSet setFirst = new AnimatorSet();
            setFirst.playTogether(topAnimator, mainViewAnimator);
            AnimatorSet setSecond = new AnimatorSet();
            setSecond.playTogether(bottomAnimatorList);

            // Animation 시작
            timeMachine.showAnimated(setFirst, setSecond, new Runnable() {
                @Override
                public void run() {

                    // 끝나고 하는 액션
                    JBCInteraction.endIgnoringAllEvents();

                }
            }, true);
        } else {



            // Opening the filter category marks the "EDIT_FILTER" hint as seen. The main-menu
            // paths check that flag before showing the hint again.
            if (category == RookieType.ActionCategoryType.FX) {
                try {
                    if (!JBTapHereView.getTapHere(getContext(), "EDIT_FILTER")) {
                        JBTapHereView.setTapHere(getContext(),"EDIT_FILTER",true);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            hideTapHere();

            // Zoom resets to minimum on every switch except to or from SAVE. The save flow uses
            // the current display rectangle for its glass zoom.
            if (currentCategory != RookieType.ActionCategoryType.SAVE && category != RookieType.ActionCategoryType.SAVE) {
                mainPreviewAttacher.setScale(mainPreviewAttacher.getMinimumScale(), true);
            }

            //etc case
            final List<Animator> animators = new ArrayList<Animator>();
            animators.add(topAnimator);
            animators.addAll(bottomAnimator);


            JBCInteraction.beginIgnoringAllEvents();

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);

            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    // After the animations finish, a 0.02 s delayed step refreshes the preview
                    // (the main bitmap may now qualify), ends the event block and, on the main
                    // menu, shows the hint if its flag is unset.
                    JBThread.runAsync(new Runnable() {
                        @Override
                        public void run() {

                            changeMainPreviewImage(false, false);

                            JBCInteraction.endIgnoringAllEvents();

                            if (category == RookieType.ActionCategoryType.NONE) {

                                if (!JBTapHereView.getTapHere(getContext(), "EDIT_FILTER")) {
                                    showTapHere();
                                }
                            }
                        }
                    }, 0.02f);
                }
            });

            animatorSet.start();

        }

        // Set before the animations finish, so code that runs during them already sees the target
        // category.
        currentCategory = category;

        // Attacher touch is on only in NONE, and the root listener's tap-to-close depends on it
        // being off elsewhere. The strip is asked to show in NONE, but showHideProgressBar shows
        // it only when an async job is running.
        if (category == RookieType.ActionCategoryType.NONE)
        {
            mainPreviewAttacher.toggleTouchEnable(true);
            showHideProgressBar(true);
        } else {
            mainPreviewAttacher.toggleTouchEnable(false);
            showHideProgressBar(false);
        }

    }





    @Override
    public void onChangeActionTo(final RookieType.ActionType type) {

        if (AnimationCommon.isAnimationWorking) {
            return;
        }

        if (exifLayout != null) {
            if (exifLayout.isShown()) {
                hideExifView(0);
            }
        }

        if (type == RookieType.ActionType.ACTION_LOAD_SETTING) {
            JBCLog.logEvent("CameraMenu",JBCLog.getParams("CameraMenu","Settings"));
            showSettingView();
        } else if (type == RookieType.ActionType.ACTION_LOAD_CAMERA) {
            JBCLog.logEvent("CameraMenu",JBCLog.getParams("CameraMenu","Camera"));
            callback.onClickCamera(true);
        } else if (type == RookieType.ActionType.ACTION_LOAD_PICTURE){

            JBCLog.logEvent("CameraMenu",JBCLog.getParams("CameraMenu","Album"));
            callback.onClickGallery();
        } else {
            JBCLog.logEvent(type.asFlurryEventString(), JBCLog.getParam(type.asFlurryParamString(), type.asFlurryValueString()));

            changeMainPreviewImage(true,false);

            action = ControllerFactory.getActionController(getContext(), type, rootHolder, this);
            // Tells the bottom manager to swap its menu for the new controller's layout.
            bottomManager.changeAction();

        }
    }





    @Override
    public void timeMachineViewClosed(com.privodex.lib.ui.carousel.JBCarouselLayout carouselLayout, com.privodex.lib.ui.carousel.JBCarouselView carouselView) {

        JBCInteraction.beginIgnoringAllEvents();


        mainPreviewImage.setAlpha(1.0f);


        // Change category and get menu animators
        RookieType.ActionCategoryType category = convertActionTypeToCategory(null);
        final List<Animator> animators = new ArrayList<Animator>();
        animators.add(showHideTopIcons(category == RookieType.ActionCategoryType.NONE, currentCategory, category));
        animators.addAll(bottomManager.changeMenuTo(category));

        // Updated before the animation starts, like onChangeMenuTo, so menu state already reads
        // NONE.
        currentCategory = category;



        // Create image view
        final ImageView animationImageView = new ImageView(getContext());
        animationImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        animationImageView.setImageDrawable(carouselView.imageView.getDrawable());

        // The tapped card's drawable bounds inside the carousel. The temporary view is sized and
        // placed to match them exactly, so the handoff shows no jump.
        final Rect originalDrawableBounds = carouselView.getDisplayedDrawableBounds();
        animationImageView.setLayoutParams(new FrameLayout.LayoutParams(originalDrawableBounds.width(), originalDrawableBounds.height()));
        animationImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        addView(animationImageView, indexOfChild(topSubLayout));

        animationImageView.setX(originalDrawableBounds.left);
        animationImageView.setY(originalDrawableBounds.top);

        Rect animationBounds = new Rect();
        animationImageView.getGlobalVisibleRect(animationBounds);

        final RectF originalImageBounds = mainPreviewAttacher.getDisplayRect();


        // All animators gathered in the callback play together over 0.45 s, and the runnable runs
        // once they finish.
        JBAnimator.animateViews(0.45f, new JBAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolderList, List<Animator> animatorList) {

                // Set main image view alpha
                mainPreviewImage.setAlpha(0.0f);

                // Scale animator
                animatorList.add(JBAnimator.getObjectAnimator(animationImageView, JBAnimator.getRectFToRectFHolder(new RectF(0, 0, originalDrawableBounds.width(), originalDrawableBounds.height()), originalImageBounds)));

                // Alpha animator
                animatorList.add(JBAnimator.getObjectAnimator(timeMachine, JBAnimator.getAlphaHolder(0)));

                // Menu layout animators
                animatorList.addAll(animators);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (!JBTapHereView.getTapHere(getContext(), "EDIT_FILTER")) {
                    showTapHere();
                }

                changeMainPreviewImage(false, false);
                mainPreviewImage.setAlpha(1.0f);
                mainPreviewAttacher.toggleTouchEnable(true);
                removeView(timeMachine);
                removeView(animationImageView);
                // Cleared so onBackPressed no longer routes back presses to a carousel that has
                // gone.
                timeMachine = null;
                animationImageView.setImageBitmap(null);
                JBCInteraction.endIgnoringAllEvents();
            }
        });
    }

    @Override
    public void timeMachineView(com.privodex.lib.ui.carousel.JBCarouselLayout carouselLayout, com.privodex.lib.ui.carousel.JBCarouselView carouselView, int position) {


        ActionService.sharedInstance().setSelectedActionInfo(position);
        ImageService.sharedInstance().refreshSelectedActionInfo(position);

        changeMainPreviewImage(false, false);
        refreshHistoryIcon();

        timeMachineViewClosed(carouselLayout, carouselView);

    }




    @Override
    public void socialViewManagerOnEvented(final JBSocialViewManager manager, JBSocialViewManager.Event event) {
        if (event == JBSocialViewManager.Event.BACK) {
            final JBSocialViewable _socialViewable = manager.getSocialViewable();
            View _socialView = _socialViewable.getView();

            _socialViewable.hideShareViewAnimated(new Runnable() {
                @Override
                public void run() {
                    manager.releaseSocialViewable();
                }
            });

            // Cleared at once, before the hide animation ends, so onBackPressed stops sending BACK
            // here.
            socialViewManager = null;

            JBCInteraction.beginIgnoringAllEvents();

            mainPreviewImage.setAlpha(1.0f);

            // Change category and get menu animators
            RookieType.ActionCategoryType category = convertActionTypeToCategory(null);
            ArrayList<Animator> animators = new ArrayList<Animator>();
            animators.add(showHideTopIcons(category == RookieType.ActionCategoryType.NONE, currentCategory, category));
            animators.addAll(bottomManager.changeMenuTo(category));

            for (Animator animator : animators) {
                animator.setDuration(450);
            }

            if (category == RookieType.ActionCategoryType.NONE) {
                mainPreviewAttacher.toggleTouchEnable(true);
            } else {
                mainPreviewAttacher.toggleTouchEnable(false);
            }

            currentCategory = category;

            // The social view fades out in the same set as the menu animators.
            animators.add(JBAnimator.getObjectAnimator(_socialView, JBAnimator.getAlphaHolder(0)));

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);

            // glassZoomView was made by zoomInWithGlassView when the save screen opened. It zooms
            // back to the current display rectangle and is removed at the end.
            glassZoomView.animateZoomOut(mainPreviewAttacher.getDisplayRect(), animatorSet, null, new Runnable() {
                @Override
                public void run() {
                    removeView(glassZoomView);
                    glassZoomView = null;

                    if (currentCategory == RookieType.ActionCategoryType.NONE) {

                        if (!JBTapHereView.getTapHere(getContext(), "EDIT_FILTER")) {
                            showTapHere();
                        }
                    }
                    JBCInteraction.endIgnoringAllEvents();
                }
            });
        } else if (event == JBSocialViewManager.Event.HOME) {
            if(callback != null) {
                callback.onClickCamera(false);
            }

        } else if (event == JBSocialViewManager.Event.EDIT) {

            if(callback != null) {
                callback.onClickGallery();
            }
        } else if (event == JBSocialViewManager.Event.SAVE_COMPLETED) {

            showSocialViewManager();
            if (com.minovo.nicecam.Helpers.Common.getInstance().isShowRating()) {
                com.minovo.nicecam.Helpers.LibHelper.instance().showAskForRating(((com.minovo.nicecam.MainActivity) getContext()).getSupportFragmentManager());
            }
        }
    }

    @Override
    public void socialViewManagerViewOnEvented(JBSocialViewManager manager, JBSocialViewable.Event event, Map<String, Object> parameters) {
        if (event != JBSocialViewable.Event.SAVED) {
            if (event == JBSocialViewable.Event.NONE) {


            } else {
                if (event == JBSocialViewable.Event.PROMOTION) {
                    JBCLog.logEvent("PromotionPlatform",JBCLog.getParams("SavePortion", "EditorSave"));
                }
                JBCLog.logEvent("SaveMenu",JBCLog.getParams("SaveMenu", event.asLogName()));
            }
        }

    }

    /**
     * Needs socialViewManager to be non-null. After a 0.3 s delay the share view animates in, and
     * events stay blocked until it has.
     */
    public void showSocialViewManager() {
        JBCInteraction.beginIgnoringAllEvents();

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                socialViewManager.getSocialViewable().showShareViewAnimated(new Runnable() {
                    @Override
                    public void run() {
                        JBCInteraction.endIgnoringAllEvents();
                    }
                });
            }
        }, 0.3f);
    }

    @Override
    public void actionControllerDidOK(final HashMap map) {

        // action is cleared right after this call, and the closing animation later returns to the
        // main menu through its executor.
        action.changeToMenuFromAction(true, new Executor() {
            @Override
            public void execute() {
                onChangeMenuTo(null);
            }
        });
        action = null;

        refreshHistoryIcon();

        //*** 컨트롤러에서 한번 뿐인 처리 ***//
        ImageService imageService = ImageService.sharedInstance();
        StoreService storeService = StoreService.sharedInstance();
        ActionInfo curActionInfo = (ActionInfo)map.get("CurActionInfo");

        //previewBitmap 처리
        JBBitmapInfo previewBitmapInfo = imageService.getPreviewBitmapInfo();

        setMainPreviewImage(previewBitmapInfo.getBitmap(), false);

        storeService.saveTempImage(curActionInfo.getPreviewPath(), previewBitmapInfo);

        //Small Preview bitmap 처리
        Size<Integer> smallSize = imageService.getScaledSize(640, previewBitmapInfo.getWidth(), previewBitmapInfo.getHeight());
        JBBitmapInfo smallBitmapInfo = JBImage.ResizeBitmap(smallSize.width, smallSize.height, previewBitmapInfo);

        storeService.saveTempImage(curActionInfo.getSmallPreviewPath(), smallBitmapInfo);

        //메모리 해제
        JBImage.releaseBitmapInfo(smallBitmapInfo);

        imageService.createOtherBitmapInfo();

        // Jobs run one at a time in order, so each reads the original written by the job before
        // it. Progress moves 0, 0.3, 0.7, then 1.0 as the original is loaded, processed and
        // stored.
        originalThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    // Enable isAsyncQueueWorking
                    isAsyncQueueWorking = true;

                    // Clear
                    updateProgress(0);

                    showHideProgressBar(true);

                    //ActionClass 뽑기
                    Class actionClass = (Class)map.get("ActionClass");
                    ActionInfo curActionInfo = (ActionInfo)map.get("CurActionInfo");
                    ActionInfo preActionInfo = (ActionInfo)map.get("PreActionInfo");

                    //원본 계속해서 가져오기
                    JBBitmapInfo bitmapInfo = JBImage.createBitmapInfo(new JBPictureInfo(preActionInfo.getOriginalPath(), 0));

                    Log.i(TAG, "ASYNC preOriginalBitmapInfo : " + bitmapInfo.getWidth() + " / " + bitmapInfo.getHeight());

                    updateProgress(0.3f);

                    //수정
                    Method method = null;
                    // processImage(Context, JBBitmapInfo, HashMap) is found by reflection and
                    // invoked with a null target, so the action class must declare it static.
                    method = actionClass.getMethod("processImage", Context.class, JBBitmapInfo.class, HashMap.class);
                    JBBitmapInfo processedBitmapInfo = (JBBitmapInfo)method.invoke(null, getContext(), bitmapInfo, map);
                    JBImage.releaseBitmapInfo(bitmapInfo);
                    updateProgress(0.7f);

                    // Store에 원본 저장.
                    storeService.saveTempImage(curActionInfo.getOriginalPath(), processedBitmapInfo);

                    //main은 필요할 경우에만 수정해서 가져가기
                    if (imageService.createMainBitmapInfo(processedBitmapInfo)) {
                        JBImage.releaseBitmapInfo(processedBitmapInfo);
                    }
                    updateProgress(1.0f);

                    // Counts the running job as finished, so this is true only for the last queued
                    // job. That job alone swaps the image and clears the flag. Earlier jobs sleep
                    // 300 ms before the next job starts.
                    if (isThreadPoolFinish(true)) {
                        // Change main image and update progress bar
                        post(new Runnable() {
                            @Override
                            public void run() {

                                // A new action may have opened while the job ran, and then its
                                // working preview must stay on screen.
                                if (action == null) {

                                    changeMainPreviewImage(false, false);
                                } else {
                                    changeMainPreviewImage(true, false);
                                }
                            }
                        });
                        isAsyncQueueWorking = false;
                    } else {
                        java.lang.Thread.currentThread();
                        java.lang.Thread.sleep(300);
                    }

                } catch (Exception e) {
                    // On failure only the last queued job hides the strip and restores the
                    // preview. Earlier failures leave that to the jobs that follow.
                    e.printStackTrace();
                    if (isThreadPoolFinish(true)) {
                        isAsyncQueueWorking = false;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                showHideProgressBar(false);
                                changeMainPreviewImage(action != null, false);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void actionControllerDidOKSync(final HashMap map) {

        refreshHistoryIcon();
        showHideProgressBar(false);

        // Keeps showHideProgressBar from revealing the top strip while the controller shows its
        // own progress.
        isSyncQueueWorking = true;

        originalThreadPoolExecutor.execute(new Runnable() {
            @Override
            public synchronized void run() {

                // run is synchronized so the wait calls below hold the job's monitor. Without it
                // wait throws IllegalMonitorStateException.
                try {

                    JBCInteraction.beginIgnoringAllEvents();

                    //*** 컨트롤러에서 한번 뿐인 처리 ***//
                    ImageService imageService = ImageService.sharedInstance();
                    StoreService storeService = StoreService.sharedInstance();

                    Class actionClass = (Class)map.get("ActionClass");
                    ActionInfo curActionInfo = (ActionInfo)map.get("CurActionInfo");
                    ActionInfo preActionInfo = (ActionInfo)map.get("PreActionInfo");
                    JBBitmapInfo bitmapInfo = JBImage.createBitmapInfo(new JBPictureInfo(preActionInfo.getOriginalPath(), 0));

                    //수정
                    Method method = actionClass.getMethod("processImage", Context.class, JBBitmapInfo.class, HashMap.class);
                    JBBitmapInfo processedBitmapInfo = (JBBitmapInfo)method.invoke(null, getContext(), bitmapInfo, map);
                    JBImage.releaseBitmapInfo(bitmapInfo);

                    long beginTime = System.currentTimeMillis();
                    method = actionClass.getMethod("updateProgress", float.class);
                    // updateProgress(float) is looked up on the action class and invoked on the
                    // open controller, so action must be an instance of that class and still open.
                    method.invoke(action, 0.6f);
                    // Store에 원본 저장
                    storeService.saveTempImage(curActionInfo.getOriginalPath(), processedBitmapInfo);
                    // Pads short steps so each progress stage stays visible. Example: a save that
                    // takes 120 ms is followed by a 325 ms wait, while one that takes 600 ms is
                    // not.
                    if (System.currentTimeMillis() < beginTime + 500L) {
                        wait(325L);
                    }

                    beginTime = System.currentTimeMillis();
                    method.invoke(action, 0.7f);

                    //main은 필요할 경우에만 수정해서 가져가기
                    boolean isCurrentBitmapInfo = imageService.createMainBitmapInfo(processedBitmapInfo);

                    if (System.currentTimeMillis() < beginTime + 500L) {
                        wait(325L);
                    }

                    method.invoke(action, 0.8f);
                    //previewBitmapInfoHolder에서 preview, small 가져와서 저장
                    imageService.createPreviewBitmapInfo(processedBitmapInfo);
                    storeService.saveTempImage(curActionInfo.getPreviewPath(), imageService.getPreviewBitmapInfo());

                    Size<Integer> smallSize = imageService.getScaledSize(640, imageService.getPreviewBitmapInfo().getWidth(), imageService.getPreviewBitmapInfo().getHeight());
                    JBBitmapInfo smallBitmapInfo = JBImage.ResizeBitmap(smallSize.width, smallSize.height, imageService.getPreviewBitmapInfo());

                    storeService.saveTempImage(curActionInfo.getSmallPreviewPath(), smallBitmapInfo);

                    //메모리 해제
                    JBImage.releaseBitmapInfo(smallBitmapInfo);

                    if (isCurrentBitmapInfo) {
                        JBImage.releaseBitmapInfo(processedBitmapInfo);
                    }

                    imageService.createOtherBitmapInfo();

                    // Only the last queued job sets progress to 1.0 and schedules the return to
                    // the menu.
                    if (isThreadPoolFinish(true))
                    {

                        method.invoke(action, 1.0f);

                        post(new Runnable() {
                            @Override
                            public void run() {

                                onChangeMenuTo(null);

                                // The one-second delay leaves the full progress bar on screen
                                // before the controller closes.
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeSyncAction();
                                    }
                                }, 1000);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the last queued job still returns to the menu and closes the
                    // controller, which clears the sync flag and ends the event block.
                    if (isThreadPoolFinish(true)) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                onChangeMenuTo(null);
                                closeSyncAction();
                            }
                        });
                    }
                }

            }
        });
    }

    /**
     * Closes the open action back to the menu, then clears isSyncQueueWorking and ends the event
     * block that the synchronous job began. On a failed job the action may already be null.
     */
    private void closeSyncAction() {
        if (action != null) {
            action.changeToMenuFromAction(false, new Executor() {
                @Override
                public void execute() {
                    changeMainPreviewImage(false, false);
                }
            });
            action = null;
        }
        isSyncQueueWorking = false;
        JBCInteraction.endIgnoringAllEvents();
    }

    /**
     * With isCurrentTaskInclude, the caller's own running job counts as done, so exactly one
     * unfinished task still returns true. Example: 4 submitted and 3 completed returns true with
     * the flag and false without it. A shut-down executor always counts as finished.
     */
    public boolean isThreadPoolFinish(boolean isCurrentTaskInclude) {
        if (isCurrentTaskInclude) {
            if (originalThreadPoolExecutor.getCompletedTaskCount()+1 == originalThreadPoolExecutor.getTaskCount() ||
                    originalThreadPoolExecutor.isShutdown() ||
                    originalThreadPoolExecutor.getCompletedTaskCount() == originalThreadPoolExecutor.getTaskCount()) {
                return true;
            } else {
                return false;
            }
        } else {
            if (originalThreadPoolExecutor.isShutdown() ||
                    originalThreadPoolExecutor.getCompletedTaskCount() == originalThreadPoolExecutor.getTaskCount()) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void actionControllerCancel(boolean isSubMenuToMain) {
        changeToMenuFromAction(isSubMenuToMain);
    }

    @Override
    public void actionControllerCancelWithDialog(String title, String message, String positiveTitle, String negativeTitle) {

        callback.onCreateDialog(title, message, positiveTitle, negativeTitle, new Executor() {
            @Override
            public void execute() {
                changeToMenuFromAction(false);
            }
        }, null);
    }

    @Override
    public void actionControllerCreateDialog(String title, String message, String positiveTitle, String negativeTitle, Executor doneExecutor, Executor cancelExecutor) {
        callback.onCreateDialog(title, message, positiveTitle, negativeTitle, doneExecutor, cancelExecutor);
    }

    @Override
    public void actionControllerFilterCategoryCancel() {

        changeToMenuFromAction(false);
    }

    @Override
    public void actionControllerStickerCategoryCancel() {

        changeToMenuFromAction(false);
    }

    @Override
    public void actionControllerDoubleExposureCancel() {
        // Returns to the previous menu without animation.
        changeToMenuFromAction(false, false);
    }

    /**
     * Always animates; see the two-argument version.
     */
    public void changeToMenuFromAction(boolean isSubMenuToMain) {
        changeToMenuFromAction(isSubMenuToMain, true);
    }

    /**
     * Either goes to the main menu or steps the bottom bar back one level, then closes the
     * controller. action must be non-null on entry. It is cleared only in the closing executor,
     * unlike actionControllerDidOK, which clears it at once.
     */
    private void changeToMenuFromAction(boolean isSubMenuToMain, boolean animate) {

        if (isSubMenuToMain) {
            onChangeMenuTo(null);
        } else {
            if (animate) {
                bottomManager.returnToPreviousMenu();
            } else {
                bottomManager.returnToPreviousMenuNoAnimated();
            }
        }


        action.changeToMenuFromAction(animate, new Executor() {
            @Override
            public void execute() {
                action = null;
                changeMainPreviewImage(false, false);
            }
        });
    }

    @Override
    public void settingLayoutClosed(SettingLayout sender) {
        JBCInteraction.beginIgnoringAllEvents();

        SettingLayout.dismissSettingLayout(sender, null, new Runnable() {
            @Override
            public void run() {

                settingLayout = null;
                JBCInteraction.endIgnoringAllEvents();
            }
        });

    }

    @Override
    public void settingLayoutChanged(SettingLayout sender, HashMap map) {
    }

    @Override
    public void settingLayoutShopOpened(SettingLayout sender) {

    }





    @Override
    public void onInAppViewPurchased(JBCAbstractInAppView sender, String productID) {
        sender.release(new Runnable() {
            @Override
            public void run() {
                JBCInAppService.showPurchaseDialog(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    @Override
    public void onInAppViewClosed(JBCAbstractInAppView sender) {
        sender.release(new Runnable() {
            @Override
            public void run() {
            }
        });
    }



    /**
     * Returns true when the press was consumed. It returns false only on the main menu with no
     * action, settings, in-app view, save screen or carousel open, so the host handles it.
     * Overlays are checked in that order, and any submenu returns to the main menu.
     */
    public boolean onBackPressed() {
        if (AnimationCommon.isAnimationWorking) {
            return true;
        }

        if (action != null) {
            // The controller handles back first. If it declines, the controller closes only when
            // its first processing and preview jobs are done. Otherwise the press is consumed with
            // no effect.
            if (!action.onBackPressed()) {
                if (!action.isFirstProcessWorking() && action.isPreviewThreadPoolFinish()) {
                    changeToMenuFromAction(false);
                }

            }
        } else {

            if (settingLayout != null && settingLayout.isShown()) {
                settingLayout.backButton();

                return true;
            }


            //inappview release
            if (JBCAbstractInAppView.getSharedInAppView() != null) {
                onInAppViewClosed(JBCAbstractInAppView.getSharedInAppView());
                return true;
            }




            if (socialViewManager != null) {
                socialViewManagerOnEvented(socialViewManager, JBSocialViewManager.Event.BACK);
                return true;
            } else if (timeMachine != null) {
                timeMachine.doClose();
                return true;
            } else if (bottomManager.isMainMenuNow()) {

                return false;
            } else {
                onChangeMenuTo(null);
                return true;
            }
        }

        // Reached only with an action open, and the press is always consumed.
        return true;
    }

    private void refreshHistoryIcon() {

        // The first entry in the list is the unedited image, so undoable steps number one fewer
        // than the entries.
        refreshHistoryIcon( ActionService.sharedInstance().actionList.size() - 1 );
    }

    /**
     * Example: 4 entries give a count of 3, shown on the badge with the active icon. A count of 0
     * or less hides the badge and shows the inactive icon.
     */
    private void refreshHistoryIcon(int count) {

        if (count > 0) {
            timeMachineCountView.setText(String.valueOf(count));
            timeMachineCountView.setVisibility(VISIBLE);
            history.setImageResource(R.drawable.top_time_switch);
        } else {
            timeMachineCountView.setText("");
            timeMachineCountView.setVisibility(INVISIBLE);
            history.setImageResource(R.drawable.top_time_inactive);
        }

    }

    /**
     * Returns an animator that has not been started, for the caller to run with the menu
     * animators. When SAVE is the source or target, the icon row slides by the top bar's height
     * (for a 120 px bar, from -120 to 0 when shown). Otherwise it fades.
     */
    private Animator showHideTopIcons(boolean isShown, RookieType.ActionCategoryType fromCategory, RookieType.ActionCategoryType toCategory) {

        if (fromCategory == RookieType.ActionCategoryType.SAVE || toCategory == RookieType.ActionCategoryType.SAVE) {
            android.animation.PropertyValuesHolder holder;
            if (isShown) {
                holder = JBAnimator.getTranslationYHolder(-topSubLayout.getHeight(), 0);
            } else {
                holder = JBAnimator.getTranslationYHolder(0, -topSubLayout.getHeight());
            }
            return JBAnimator.getObjectAnimator(topSubIconLayout, holder);
        } else {
            android.animation.PropertyValuesHolder holder;
            if (isShown) {
                holder = JBAnimator.getAlphaHolder(1);
            } else {
                holder = JBAnimator.getAlphaHolder(0);
            }
            return JBAnimator.getObjectAnimator(topSubIconLayout, holder);
        }
    }

    public void showHideProgressBar(final boolean isTurnOn) {

        if (isTurnOn) {
            // Showing needs a hidden strip, a running async job, no sync job and the main
            // category. Any failed check makes the call do nothing.
            if (progressLayout.isShown() || !isAsyncQueueWorking || isSyncQueueWorking || currentCategory != RookieType.ActionCategoryType.NONE) {
                return;
            }
        } else {
            if (!progressLayout.isShown()) {
                return;
            }
        }

        // Show process bar
        JBThread.runAsyncOnMain(new Runnable() {
            @Override
            public void run() {

                if (isTurnOn) {
                    if (!progressLayout.isShown()) {
                        progressLayout.setVisibility(VISIBLE);
                        JBAnimator.animateView(topSubLayout, 0.25f, new JBAnimator.AnimatorCallback() {
                            @Override
                            public void animatorAnimateView(View view, List<android.animation.PropertyValuesHolder> propertyValuesHolders) {
                                propertyValuesHolders.add(JBAnimator.getTranslationYHolder(-progressLayout.getHeight(), 0));
                            }
                        });
                    }
                } else {
                    if (progressLayout.isShown()) {
                        JBAnimator.animateView(topSubLayout, 0.25f, new JBAnimator.AnimatorCallback() {
                            @Override
                            public void animatorAnimateView(View view, List<android.animation.PropertyValuesHolder> propertyValuesHolders) {
                                propertyValuesHolders.add(JBAnimator.getTranslationYHolder(0, -progressLayout.getHeight()));
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                progressLayout.setVisibility(INVISIBLE);
                            }
                        });
                    }
                }
            }
        });

    }



    /**
     * Does nothing when an overlay already exists. Otherwise it adds one just above the preview,
     * fills it from the selected action's original size and the current display rectangle, blurs
     * it with the glass bitmap, shows it after delayTime seconds and hides it 2.5 s after it
     * appears.
     */
    public void showHideExifViewWithDelay(float delayTime) {
        if (exifLayout == null) {

            // Create exif layout
            exifLayout = new ExifLayout(getContext());
            exifLayout.setVisibility(INVISIBLE);

            final int mainPreviewIndex = indexOfChild(mainPreviewImage);
            final RectF displayRect = mainPreviewAttacher.getDisplayRect();

            addView(exifLayout, mainPreviewIndex + 1);
            exifLayout.setExifDataWithLayoutBounds(ActionService.sharedInstance().getSelectedActionInfo().getOriginalWidth(), ActionService.sharedInstance().getSelectedActionInfo().getOriginalHeight(), displayRect);

            exifLayout.refreshBlurWithGlassImage(ImageService.sharedInstance().getGlassBitmap());

            JBThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    exifLayout.showAnimate(new Runnable() {
                        @Override
                        public void run() {
                            // Hide again after a delay
                            hideExifView(2.5f);
                        }
                    });
                }
            }, delayTime);
        }
    }

    /**
     * Events are blocked until the second completion passed to presentSettingLayout runs. The
     * "Editor" route goes in the options.
     */
    public void showSettingView() {

        JBCInteraction.beginIgnoringAllEvents();

        HashMap options = new HashMap();
        options.put("route", "Editor");

        settingLayout = SettingLayout.presentSettingLayout(this, options, new SettingLayout.Completable() {
            @Override
            public void complete(SettingLayout sender) {
            }
        }, new SettingLayout.Completable() {
            @Override
            public void complete(SettingLayout sender) {
                JBCInteraction.endIgnoringAllEvents();
            }
        });

        settingLayout.setCallback(this);
    }

    /**
     * The overlay is removed and cleared once its hide animation ends after delayTime seconds, so
     * the next show builds a new one.
     */
    public void hideExifView(float delayTime) {
        if (exifLayout != null) {
            exifLayout.hideAnimate(delayTime, new Runnable() {
                @Override
                public void run() {
                    removeView(exifLayout);
                    exifLayout = null;
                }
            });
        }
    }



    /**
     * Inserts the hint under aboveView, or on top when it is null, then places it after layout so
     * its measured size is known. It is centred on the filter button and sits
     * JBResource.getPxInt(2.5f) px above it. Example: a button point of (540, 1700) and a 200x80
     * hint put it near (440, 1620).
     */
    private void showTapHereWithAboveView(View aboveView) {


        try {
            tapHereView = new JBTapHereView(getContext(), JBTapHereView.Type.DEFAULT);
            tapHereView.setVisibility(View.INVISIBLE);

            if (aboveView == null) {
                addView(tapHereView);
            } else {
                addView(tapHereView, indexOfChild(aboveView));
            }

            tapHereView.post(new Runnable() {
                @Override
                public void run() {
                    PointF filterButtonPoint = bottomManager.getFilterButtonPosition();
                    PointF tapHereViewPoint = new PointF(filterButtonPoint.x - tapHereView.getMeasuredWidth()/2, filterButtonPoint.y - tapHereView.getMeasuredHeight() - JBResource.getPxInt(2.5f));
                    tapHereView.setVisibility(View.VISIBLE);
                    tapHereView.show(tapHereViewPoint);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Immediate mode removes the hint from its parent at once. Otherwise events are blocked until
     * its hide animation finishes and removes it. A missing hint makes the call do nothing.
     */
    private void hideTapHere(boolean isHideImmediately) {

        try {
            if (tapHereView == null) {
                return;
            }
            if (isHideImmediately) {
                ViewParent viewParent = tapHereView.getParent();
                if (viewParent != null && viewParent instanceof ViewGroup) {
                    ((ViewGroup)viewParent).removeView(tapHereView);
                    tapHereView = null;
                }
            } else {
                JBCInteraction.beginIgnoringAllEvents();
                tapHereView.hideWithCompletion(new Runnable() {
                    @Override
                    public void run() {

                        if (tapHereView.getParent() != null) {
                            ViewParent viewParent = tapHereView.getParent();
                            if (viewParent instanceof ViewGroup) {
                                ((ViewGroup)viewParent).removeView(tapHereView);
                                tapHereView = null;
                            }
                        }
                        JBCInteraction.endIgnoringAllEvents();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    public void showTapHere() {
    }

    public void hideTapHere() {
    }



    /**
     * Maps menu-level action types to categories. null and every other type map to NONE, which is
     * how callers ask for the main menu.
     */
    private RookieType.ActionCategoryType convertActionTypeToCategory(ActionType type) {

        if (type == ActionType.ACTION_LOAD) {
            return RookieType.ActionCategoryType.LOAD;
        } else if (type == ActionType.ACTION_FX) {
            return RookieType.ActionCategoryType.FX;
        } else if (type == ActionType.ACTION_ADJUST_BASIC) {
            return RookieType.ActionCategoryType.ADJUST_BASIC;
        } else if (type == ActionType.ACTION_ADJUST_DECO) {
            return RookieType.ActionCategoryType.ADJUST_DECO;
        } else if (type == ActionType.ACTION_SAVE) {
            return RookieType.ActionCategoryType.SAVE;
        } else if (type == ActionType.ACTION_TASK_HISTORY) {
            return RookieType.ActionCategoryType.HISTORY;
        } else {
            return RookieType.ActionCategoryType.NONE;
        }
    }

    /**
     * Runs on the main thread. 0 snaps the bar to empty within 1 ms. Other values cancel the
     * previous animator and animate to progress times max, over 300 ms to full or 1000 ms
     * otherwise, restarting from 0 when the target is below the current value. Example: 0.7
     * becomes 70.
     */
    public void updateProgress(final float progress) {

        JBThread.runAsyncOnMain(new Runnable() {
            @Override
            public void run() {

                int px = (int)(progressView.getMax() * progress);

                if (progress == 0) {
                    progressAnimator = android.animation.ObjectAnimator.ofInt(progressView, "progress", progressView.getProgress(), 0);
                    progressAnimator.setDuration(1);
                    progressAnimator.start();
                    return;
                }

                if (progressAnimator != null) {
                    progressAnimator.cancel();
                    progressAnimator.removeAllListeners();
                    progressAnimator = null;
                }

                if (progressView.getProgress() > px) {
                    progressAnimator = android.animation.ObjectAnimator.ofInt(progressView, "progress", 0, px);

                } else {
                    progressAnimator = android.animation.ObjectAnimator.ofInt(progressView, "progress", px);
                }
                if (px == progressView.getMax()) {
                    progressAnimator.setDuration(300);
                } else {
                    progressAnimator.setDuration(1000);
                }
                progressAnimator.setInterpolator(JBAnimator.getCurrentInterpolator());

                progressAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(android.animation.Animator animation) {
                        isProgressWorking = true;
                    }

                    @Override
                    public void onAnimationEnd(android.animation.Animator animation) {
                        isProgressWorking = false;

                        // Once the bar is full and the running job is the last queued one, the
                        // strip slides away.
                        if (progressView.getProgress() == progressView.getMax()) {
                            if (isThreadPoolFinish(true)) {
                                showHideProgressBar(false);
                            }
                        }
                    }
                });

                progressAnimator.start();
            }
        });

    }



    /**
     * Loads the unedited image for compare. Before the background step it shows the cached compare
     * bitmap and cancels the task, or shows entry 0's stored preview from disk. In the background
     * it decodes entry 0's full original, resized. After that it caches and shows the result, but
     * only if the button is still held.
     */
    private class CompareLoadingTask extends AsyncTask<Object, Integer, Bitmap> {

        ImageService imageService = ImageService.sharedInstance();


        public CompareLoadingTask() {
            super();
        }

        @Override
        public void onPreExecute() {

            // Load compare bitmap if exists
            JBBitmapInfo compareBitmapInfo = imageService.getCompareBitmapInfo();
            if (compareBitmapInfo != null) {
                setMainPreviewImageWithSyncMatrix(compareBitmapInfo.getBitmap());
                cancel(true);
            } else {
                Bitmap compare = BitmapFactory.decodeFile(ActionService.sharedInstance().getActionAt(0).getPreviewPath());
                setMainPreviewImageWithSyncMatrix(compare);
            }
        }

        @Override
        public Bitmap doInBackground(Object... args) {

            if (isCancelled()) {
                return null;
            }

            Size<Integer> previewSize = imageService.getPreviewSize();
            Size<Integer> originalSize = imageService.getOriginalImageSize();

            // Create new bitmap if preview size not equal original size
            if (!previewSize.width.equals(originalSize.width) && !previewSize.height.equals(originalSize.height)) {
                Bitmap compare = BitmapFactory.decodeFile(ActionService.sharedInstance().getActionAt(0).getOriginalPath());
                Bitmap resizedCompare = JBBitmap.resizeBitmapLimited(compare);

                compare = null;
                return resizedCompare;
            } else {
                return null;
            }
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            if (!isCancelled()) {
                if (isCompareIn && bitmap != null) {
                    // The old cached info is read before the new one is stored, then released
                    // after the view switches, so the view never shows a released bitmap.
                    JBBitmapInfo compareBitmapInfo = imageService.getCompareBitmapInfo();

                    // Create bitmap info and set
                    imageService.setCompareBitmapInfo(JBImage.createBitmapInfoWithBitmap(bitmap));

                    // Refresh image view
                    setMainPreviewImageWithSyncMatrix(bitmap);

                    // Release the previous one
                    JBImage.releaseBitmapInfo(compareBitmapInfo);
                    compareBitmapInfo = null;
                }

                compareLoadingTask = null;
            }
        }
    }

    /**
     * Runs on a background thread and reports save progress while queued jobs finish. It waits
     * until the completed count moves past processCount, shows the fraction scaled by 0.8, then
     * calls itself again on a new thread until no job is pending. Example: with totalCount 3 and 1
     * of 2 jobs done it shows about 0.53, and after the second job 0.8 before running doneHandler.
     */
    public void saveProcessWithProgress(final JBSocialSaveView socialSaveView, final int totalCount, final int processCount, final Runnable doneHandler) {

        // When processCount already equals the number of submitted tasks, every job is done and
        // doneHandler runs at once. The first call passes -1 so that it always takes a first
        // reading.
        if (processCount != originalThreadPoolExecutor.getTaskCount()) {

            // Wait
            while (processCount == originalThreadPoolExecutor.getCompletedTaskCount()) {
                JBThread.sleepCurrentThreadUnException(0.01f);
            }

            // Process
            if (processCount != originalThreadPoolExecutor.getCompletedTaskCount()) {

                // Set progress
                final int finalProcessCount = (int)originalThreadPoolExecutor.getCompletedTaskCount();

                JBThread.runAsyncOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // The applying label names the action still pending, using the same list
                        // index rule as the first label.
                        if( finalProcessCount != originalThreadPoolExecutor.getTaskCount()) {
                            ActionInfo actionInfo_current = ActionService.sharedInstance().getActionAt((int) (ActionService.sharedInstance().actionList.size() - (originalThreadPoolExecutor.getTaskCount() - originalThreadPoolExecutor.getCompletedTaskCount())));
                            socialSaveView.setSubDescriptionString(String.format("%s %s", JBResource.getString("adjust_applying"), actionInfo_current.getName()));
                        }
                        socialSaveView.setSaveProgress((float)(totalCount - (originalThreadPoolExecutor.getTaskCount() - originalThreadPoolExecutor.getCompletedTaskCount())) / (float)totalCount * 0.8f, true, new Runnable() {
                            @Override
                            public void run() {

                                if (finalProcessCount != originalThreadPoolExecutor.getTaskCount()) {
                                    JBThread.runAsync(new Runnable() {
                                        @Override
                                        public void run() {
                                            saveProcessWithProgress(socialSaveView, totalCount, (int)originalThreadPoolExecutor.getCompletedTaskCount(), doneHandler);
                                        }
                                    }, JBThread.Type.NEW);
                                } else {
                                    if (doneHandler != null) {
                                        doneHandler.run();
                                    }
                                }
                            }
                        });
                    }
                });
            } else {
                if (doneHandler != null) {
                    doneHandler.run();
                }
            }
        } else {
            if (doneHandler != null) {
                doneHandler.run();
            }
        }
    }

    /**
     * Adds a glass zoom view of the current preview at its display rectangle, under the top bar,
     * which takes every touch. It runs beforeAnimate, then plays the given animators together with
     * the zoom-in, and runs afterAnimate when the zoom ends.
     */
    private void zoomInWithGlassView(final ArrayList<Animator> list, final Runnable beforeAnimate, final Runnable afterAnimate) {


        mainPreviewAttacher.stopRunnable();
        // Create glass image
        RectF displayRect = mainPreviewAttacher.getDisplayRect();
        Bitmap hollowGlassImage = ImageService.sharedInstance().getPreviewBitmapInfo().getBitmap();

        // Create glass zoom view and set
        glassZoomView = new JBGlassZoomView(getContext(), hollowGlassImage, displayRect);
        glassZoomView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        glassZoomView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        glassZoomView.setVisibility(VISIBLE);

        // Placed under the top bar so the icon row's slide-out stays visible above the zoom.
        addView(glassZoomView, indexOfChild(topSubLayout));

        // Before animate
        if (beforeAnimate != null) {
            beforeAnimate.run();
        }

        // Set menu animation
        AnimatorSet menuAnimatorSet = new AnimatorSet();
        menuAnimatorSet.playTogether(list);

        // Animate
        glassZoomView.animateZoomIn(this, null, menuAnimatorSet, new Runnable() {
            @Override
            public void run() {

                // After animate
                if (afterAnimate != null) {
                    afterAnimate.run();
                }
            }
        });

        hollowGlassImage.recycle();
        hollowGlassImage = null;
    }
}
