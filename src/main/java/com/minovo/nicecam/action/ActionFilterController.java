/*
 * Runs the filter editing screen: the user picks a theme from the category layout or the full
 * filter list, then picks a filter from the horizontal thumbnail strip, and each choice renders a
 * new preview on previewThreadPoolExecutor that is posted into filterImageView. Up to two seek
 * bars, each bound through its tag to a FunctionObject, change function values; the blur touch
 * view moves the strength blur; the shuffle button rerolls the texture transform. The static
 * themes list and the selection indexes are shared with the static index helpers and with
 * processImage, which replays the map that onClickApply builds. An optional in-app banner pushes
 * the preview views down by its height and restores them when hidden. filterImageView and
 * filterBlurTouchView only exist after didShow runs createImageLayout, so every path that touches
 * them must come after the show transition.
 */
package com.minovo.nicecam.action;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.JBCInAppFree;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.util.JBAssetUtil;
import com.privodex.lib.ui.JBSeekBar;
import com.privodex.lib.ui.JBTapHereView;
import com.minovo.nicecam.R;
import com.minovo.nicecam.action.adapter.FilterThumbnailListAdapter;
import com.minovo.nicecam.filter.FilterObject;
import com.minovo.nicecam.filter.FilterProcessManager;
import com.minovo.nicecam.filter.FunctionObject;
import com.minovo.nicecam.filter.ThemeObject;
import com.minovo.nicecam.inapp.InAppBanner;
import com.minovo.nicecam.inapp.InAppView;
import com.minovo.nicecam.root.RootControllerViewHolder;
import com.minovo.nicecam.root.delegate.ActionControllerDelegate;
import com.minovo.nicecam.service.ActionService;
import com.minovo.nicecam.service.ImageService;
import com.minovo.nicecam.service.StoreService;
import com.minovo.nicecam.service.util.ActionInfo;
import com.minovo.nicecam.ui.JBBorderedLinearLayout;
import com.minovo.nicecam.ui.RKFilterCategoryLayout;
import com.minovo.nicecam.ui.RKScrollCategoryLayout;
import com.minovo.nicecam.ui.filter.JBFilterBlurTouchView;
import com.minovo.nicecam.ui.filter.JBFilterListLayout;
import com.minovo.nicecam.ui.filter.JBFilterThumbItemLayout;
import com.minovo.nicecam.ui.horizontallistview.HorizontalListView;
import com.minovo.nicecam.util.animation.AnimationCommon;
import com.minovo.nicecam.util.animation.AnimatorCreator;
import com.minovo.nicecam.util.old.Executor;
import com.minovo.nicecam.util.old.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as both the category click delegate and the filter list listener, so both pickers route
 * back into clickedTheme and clickedFilter.
 */
public class ActionFilterController extends ActionAdjustRootController
        implements RKFilterCategoryLayout.CategoryClickDelegate, JBFilterListLayout.OnListener {

    private static final String TAG = "ActionFilterController";
    /**
     * -1 means nothing is chosen. The preview touch listener ignores touches while
     * selectedFilterIndex is -1, onClickApply treats either index at -1 as a cancel, and cancel,
     * apply and dismiss all set both back to -1.
     */
    public static int selectedFilterGroup = -1, selectedFilterIndex = -1;
    /**
     * Must be filled before any static helper, clickedTheme or processImage runs; the index
     * helpers and processImage read it with no null or bounds check.
     */
    public static ArrayList<ThemeObject> themes;
    public int topViewHeight;
    public LinearLayout subSeekBarLayout;
    public FilterThumbnailListAdapter filterThumbnailAdapter;
    public HorizontalListView filterThumbnailList;
    public ImageView filterImageView, shuffle, categoryTitleIcon;
    public JBFilterBlurTouchView filterBlurTouchView;
    public JBBorderedLinearLayout categoryTitleLayout;
    /**
     * Set to JBImageTextureTransformNone whenever clickedFilter meets a texture, light leak or
     * film grain function, changed by the shuffle button, and stored under "ShuffleValue" so
     * processImage can repeat the same transform.
     */
    public JBImage.JBImageTextureTransform shuffleValue;
    public ThemeObject currentTheme;
    public FilterObject currentFilter;
    public FunctionObject currentFunction;
    public RKScrollCategoryLayout scrollCategoryLayout;
    // Image
    public JBBitmapInfo beforePreviewBitmapInfo;
    /**
     * Latest full render. Every render releases the previous one first; onClickApply hands it to
     * ImageService and nulls the field so dismiss does not release it a second time.
     */
    public JBBitmapInfo effectedPreviewBitmapInfo;
    /**
     * Copies of the theme's functions with default values, made in themeFunctionInit; every
     * preview render and the applied action read from this list.
     */
    public ArrayList<FunctionObject> currentFunctions;
    public FilterProcessManager processManager;
    public ProgressBar previewCircleProgressBar;
    public AnimatorSet filterNameAnimator;
    public InAppBanner inAppBanner;
    public JBFilterListLayout filterListLayout;
    public int seekBarThumbPadding, seekBarInsidePadding, seekBarOutsidePadding, seekBarIconSize;
    /**
     * The category title border uses this colour until clickedTheme selects a theme and switches
     * it to ENABLED_GROUP_COLOR.
     */
    private final int DISABLED_GROUP_COLOR = Color.rgb(102, 102, 102);
    private final int ENABLED_GROUP_COLOR = Color.rgb(255, 136, 35);

    /**
     * On a consumed ACTION_DOWN the preview is rendered with strength 0 so the unblurred image
     * shows while dragging; on a consumed ACTION_UP the saved strength is put back together with
     * the new blur geometry and the preview is rendered again.
     */
    private View.OnTouchListener filterViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Touches are ignored during animations, before a filter is chosen, and before a theme
            // has supplied functions.
            if (AnimationCommon.isAnimationWorking || selectedFilterIndex == -1
                    || currentFunctions == null || currentFunctions.isEmpty()) {
                return false;
            }

            // The blur view decides whether the touch belongs to it; only consumed down and up
            // events start a render, and moves are handled inside the blur view alone.
            boolean handled = filterBlurTouchView.onTouchAction(view, event);
            if (handled && event.getAction() == MotionEvent.ACTION_DOWN) {
                // Show the image without strength while touching
                previewThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        isPreviewThreadWorking = true;
                        FunctionObject strengthFunctionObject = functionWithFunctions(currentFunctions,
                                FunctionObject.FunctionType.kRKFunctionStrength.toString());
                        // Saved so the ACTION_UP branch can put the exact strength back after the
                        // zero-strength render.
                        tempStrengthFloatValue = strengthFunctionObject.value;
                        strengthFunctionObject.value = 0;
                        // Clearing the cache tied to the strength function makes processedImage
                        // use the changed value instead of an earlier result.
                        processManager.clearCacheWithFunctions(strengthFunctionObject);

                        // The previous zero-strength bitmap is released before the field is
                        // overwritten, otherwise each press would leave one bitmap behind.
                        JBImage.releaseBitmapInfo(beforePreviewBitmapInfo);
                        beforePreviewBitmapInfo = processManager.processedImage(previewBitmapInfo,
                                currentTheme, currentFilter, currentFunctions, true);

                        // The render runs on the executor, so the view update is posted to the UI
                        // thread; isPreviewThreadWorking drops only after the bitmap is on screen,
                        // which keeps other guarded paths waiting until then.
                        filterImageView.post(new Runnable() {
                            @Override
                            public void run() {
                                filterImageView.setImageBitmap(beforePreviewBitmapInfo.getBitmap());
                                isPreviewThreadWorking = false;
                            }
                        });
                    }
                });
            } else if (handled && event.getAction() == MotionEvent.ACTION_UP) {
                // Restore strength with the new blur position
                previewThreadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        isPreviewThreadWorking = true;
                        // Blur geometry is read at release time, so the render uses where the user
                        // left the blur and not where it was on ACTION_DOWN.
                        float blurPositionX = filterBlurTouchView.getBlurX();
                        float blurPositionY = filterBlurTouchView.getBlurY();
                        float blurSize = filterBlurTouchView.getBlurRadius();
                        float blurDistance = filterBlurTouchView.getBlurDrawDistance();
                        FunctionObject strengthFunctionObject = functionWithFunctions(currentFunctions,
                                FunctionObject.FunctionType.kRKFunctionStrength.toString());
                        strengthFunctionObject.value = tempStrengthFloatValue;
                        // These four valueDict keys are the same ones clickedFilter and
                        // onClickApply write, so all three paths feed the processor the same way.
                        strengthFunctionObject.valueDict.put("blurX", blurPositionX);
                        strengthFunctionObject.valueDict.put("blurY", blurPositionY);
                        strengthFunctionObject.valueDict.put("blurRadius", blurSize);
                        strengthFunctionObject.valueDict.put("blurDistance", blurDistance);
                        processManager.clearCacheWithFunctions(strengthFunctionObject);

                        JBImage.releaseBitmapInfo(effectedPreviewBitmapInfo);
                        effectedPreviewBitmapInfo = null;

                        effectedPreviewBitmapInfo = processManager.processedImage(previewBitmapInfo,
                                currentTheme, currentFilter, currentFunctions, true);

                        filterImageView.post(new Runnable() {
                            @Override
                            public void run() {
                                filterImageView.setImageBitmap(effectedPreviewBitmapInfo.getBitmap());
                                isPreviewThreadWorking = false;
                            }
                        });
                    }
                });
            }
            // Returning false for unconsumed events lets them reach the views underneath.
            return handled;
        }
    };

    private View.OnClickListener inAppBannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideTapHere();
            // The delegate is cast to the in-app view listener, so it must implement that
            // interface or the cast throws ClassCastException when the banner is tapped.
            new InAppView(context, "Filter", (JBCAbstractInAppView.OnInAppViewListener) delegate).present(rootLayout, new HashMap<String, String>(), null);
        }
    };

    /**
     * Set true at the start of each render task and false once its bitmap is posted;
     * clickedFilter, slider progress, shuffle, category touch, cancel and apply all refuse to run
     * while it is true.
     */
    public boolean isPreviewThreadWorking = false;
    /**
     * Passed to the JBFilterBlurTouchView constructor in createImageLayout as the starting blur
     * value and distance.
     */
    private static final float DEFAULT_BLUR_VALUE = 0.3f;
    private static final float DEFAULT_BLUR_DISTANCE = 0.5f;
    private AnimatorSet seekBarLayoutAnimatorSet;
    private boolean isReturnToMain = false;
    /**
     * Show sets inAppBannerHidden false and hide sets it true; each compares it with the banner
     * visibility captured on entry to decide whether the resize animation is needed.
     */
    private boolean inAppBannerHidden, isSeekBarShown = false;
    /**
     * The localized name of the slider being dragged, taken in onStartTrackingTouch and shown by
     * setTextValues.
     */
    private String seekBarFunctionType;
    /**
     * Functions bound to the visible seek bars, rebuilt by themeFunctionInit and again by
     * clickedFilter for filters that use function values.
     */
    private ArrayList<FunctionObject> sliderFunctions = new ArrayList<>();
    public float tempStrengthFloatValue = 0;
    public JBTapHereView tapHereView;

    /**
     * title begins with one entry holding a single space; clickedTheme clears it and adds the
     * chosen group name.
     */
    public ActionFilterController(Context context, RootControllerViewHolder
            viewControllerHolder, ActionControllerDelegate viewManagerDelegate) {
        super(context, viewControllerHolder, viewManagerDelegate);
        title.add(" ");
    }

    /**
     * Sums getFilterCount over every theme, so an empty list gives 0.
     */
    public static int getFilterTotalCount() {
        int count = 0;
        for (int i = 0; i < themes.size(); i++) {
            count += themes.get(i).getFilterCount();
        }
        return count;
    }

    /**
     * Maps a group and in-group index to an index across all themes. Example: a group starting at
     * 12 with filterIndex 3 gives 15, while filterIndex 0 or -1 both give 12, the group's first
     * filter.
     */
    public static int getTotalIndexFromGroupFilterIndex(int groupIndex, int filterIndex) {
        int groupStartIndex = themes.get(groupIndex).getFilterStartIndex();
        return filterIndex > 0 ? groupStartIndex + filterIndex : groupStartIndex;
    }

    /**
     * Returns {group index, theme count, index inside group, group filter count}. Example: themes
     * starting at 0 with 5 filters and at 5 with 8 filters, currentIndex 7 falls in the second
     * since 5 <= 7 < 13, giving {1, 2, 2, 8}. An index outside every range leaves all four slots
     * at 0.
     */
    public static int[] getGroupFilterIndexFromTotalIndex(int currentIndex) {
        int[] groupFilterIndex = new int[4];
        for (int i = 0; i < themes.size(); i++) {
            ThemeObject themeObject = themes.get(i);
            int privStartIndex = themeObject.getFilterStartIndex();
            int filterCount = themeObject.getFilterCount();
            if (privStartIndex <= currentIndex && privStartIndex + filterCount > currentIndex) {
                groupFilterIndex[0] = i;
                groupFilterIndex[1] = themes.size();
                groupFilterIndex[2] = currentIndex - privStartIndex;
                groupFilterIndex[3] = filterCount;
                break;
            }
        }
        return groupFilterIndex;
    }

    /**
     * The category and list layouts are added after super.init, so they sit above the children the
     * base class added to actionLayout.
     */
    @Override
    public void init() {
        super.init();
        StoreService.sharedInstance().removeDirectoryFiles("/list");
        processManager = new FilterProcessManager();
        createCategoryLayout();
        createListLayout();
    }

    private void createCategoryLayout() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Fills the action layout; registering this as delegate routes category taps to
        // onCategoryClickListener and its animation callbacks to onCategoryAnimationEnd and
        // onCategoryCancelListener.
        scrollCategoryLayout = new RKScrollCategoryLayout(context);
        scrollCategoryLayout.setLayoutParams(layoutParams);
        scrollCategoryLayout.setOnFilterCategoryDelegate(this);
        actionLayout.addView(scrollCategoryLayout);
    }

    private void createListLayout() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Full-screen list of all filters, opened from the extra item past the end of the
        // thumbnail strip; its callbacks are the onFilterListLayout methods at the end of this
        // class.
        filterListLayout = new JBFilterListLayout(context);
        filterListLayout.setLayoutParams(layoutParams);
        filterListLayout.setOnListener(this);
        actionLayout.addView(filterListLayout);
    }

    /**
     * Moves menuTitle out of the bottom apply bar into a bordered horizontal group with a category
     * icon; touching that group opens the category picker through getCategoryTouchListener.
     */
    @Override
    public void createBottomApplyLayout() {
        super.createBottomApplyLayout();

        int categoryTitleIconPadding = (int) context.getResources().getDimension(R.dimen.filter_bot_category_title_border_height);
        int categoryTitleBorderOutsidePadding = (int) context.getResources().getDimension(R.dimen.filter_bot_category_title_outside_padding);
        int categoryTitleIconWidth = (int) context.getResources().getDimension(R.dimen.filter_bot_category_title_icon_size);
        int categoryTitleInsidePadding = (int) context.getResources().getDimension(R.dimen.filter_bot_category_title_icon_inside_padding);

        // A view can have only one parent, so menuTitle must be removed here before
        // categoryTitleLayout.addView adds it, or Android throws IllegalStateException.
        bottomApplyLayout.removeView(menuTitle);

        // Category Layout
        RelativeLayout.LayoutParams categoryLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, categoryTitleIconPadding);
        categoryLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        categoryLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        categoryTitleLayout = new JBBorderedLinearLayout(context);
        categoryTitleLayout.setLayoutParams(categoryLayoutParams);
        categoryTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
        categoryTitleLayout.setPadding(categoryTitleBorderOutsidePadding, 0, categoryTitleBorderOutsidePadding, 0);
        categoryTitleLayout.setBorderColor(DISABLED_GROUP_COLOR);
        categoryTitleLayout.toggleBorderColor(DISABLED_GROUP_COLOR);
        categoryTitleLayout.setOnTouchListener(getCategoryTouchListener());

        // Title
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0);
        menuTitle.setPadding(0, 0, 0, 0);
        menuTitle.setLayoutParams(layoutParams);
        menuTitle.getPaint().setAntiAlias(true);

        LinearLayout.LayoutParams categoryIconlayoutParams = new LinearLayout.LayoutParams(categoryTitleIconWidth, categoryTitleIconWidth, 0);
        // The left margin spaces the icon from the title text.
        categoryIconlayoutParams.setMargins(categoryTitleInsidePadding, 0, 0, 0);
        categoryIconlayoutParams.gravity = Gravity.CENTER;
        categoryTitleIcon = new ImageView(context);
        categoryTitleIcon.setLayoutParams(categoryIconlayoutParams);
        categoryTitleIcon.setImageResource(R.drawable.fx_category_off);


        categoryTitleLayout.addView(menuTitle);
        categoryTitleLayout.addView(categoryTitleIcon);
        bottomApplyLayout.addView(categoryTitleLayout);
    }

    /**
     * Two sliders, each ranging 0 to 1 with default 0; createSeekBarLayout reads index i of every
     * list for seek bar i, so each list needs exactly seekBarCount entries.
     */
    @Override
    public void setSubMenuValues() {
        super.setSubMenuValues();
        useCompare = true;
        useTinyBitmap = false;
        setSeekBarCount(2);
        seekBarMaxValueList.add(1.f);
        seekBarMaxValueList.add(1.f);
        seekBarMinValueList.add(0.f);
        seekBarMinValueList.add(0.f);
        seekBarDefaultValueList.add(0.f);
        seekBarDefaultValueList.add(0.f);
        seekBarThumb.add(Utils.getDrawable(context, R.drawable.bar_but_off));
        seekBarThumb.add(Utils.getDrawable(context, R.drawable.bar_but_off));
    }

    /**
     * addView at the index of bottomApplyLayout inserts the slider row just before it, so the row
     * is drawn beneath the apply bar and can slide out from behind it.
     */
    @Override
    public void addMoreSubLayout() {
        if (seekBarCount > 0) {
            subSeekBarLayout = createSeekBarLayout();
            actionLayout.addView(subSeekBarLayout, actionLayout.indexOfChild(bottomApplyLayout));
        }
        createFilterList();
        // Ads
        inAppBannerHidden = true;
        // With the filter purchase owned no banner is created, inAppBanner stays null, and every
        // show and hide method just runs its completion.
        if (!JBCInAppService.getOwnedInApp("rookie.iap001.filter")) {
            inAppBanner = InAppBanner.getBanner(context, InAppBanner.Type.FILTER);
            inAppBanner.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, InAppBanner.getBannerHeight(InAppBanner.Type.FILTER)));
            inAppBanner.setVisibility(View.INVISIBLE);
            inAppBanner.setOnClickListener(inAppBannerClickListener);
            rootLayout.addView(inAppBanner);
        }
    }

    /**
     * Builds the slider row above bottomSubLayout; its touch listener returns true so touches on
     * the row never fall through to the preview beneath.
     */
    @Override
    public LinearLayout createSeekBarLayout() {

        // progressValueList is filled in the same order, so onProgressChanged can find a bar's
        // value by its position in seekBarList.
        seekBarList = new ArrayList<>();

        seekBarHeight = (int) context.getResources().getDimension(R.dimen.adjust_seekbar_height_top);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, seekBarHeight);
        params.addRule(RelativeLayout.ABOVE, bottomSubLayout.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // 슬라이더 영역 만들기.
        LinearLayout subSeekBarLayout = new LinearLayout(context);
        subSeekBarLayout.setLayoutParams(params);
        subSeekBarLayout.setBackgroundColor(Utils.getColor(context, R.color.fx_seekbar_bg));
        subSeekBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        subSeekBarLayout.setGravity(Gravity.CENTER);
        subSeekBarLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        seekBarOutsidePadding = (int) context.getResources().getDimension(R.dimen.adjust_seekbar_outside_spacing);
        seekBarInsidePadding = (int) context.getResources().getDimension(R.dimen.adjust_seekbar_inside_spacing);
        seekBarIconSize = (int) context.getResources().getDimension(R.dimen.adjust_bot_thumb_icon_width);
        for (int i = 0; i < seekBarCount; i++) {
            JBSeekBar seekBar = createSeekBar(context, seekBarThumb.get(i), seekBarMinValueList.get(i), seekBarMaxValueList.get(i), seekBarDefaultValueList.get(i), this);
            // Centres the thumb vertically: a 120 px row with a 60 px thumb gets 30 px above and
            // below. The field keeps the last result for later use by setSeekBarPadding.
            seekBarThumbPadding = (seekBarHeight - seekBarThumb.get(i).getIntrinsicHeight()) / 2;
            // One bar gets outside padding on both sides; with two, the first gets outside then
            // inside and the second inside then outside, so the gap between them is twice the
            // inside padding.
            if (seekBarCount <= 1) {
                seekBar.setPadding(seekBarOutsidePadding, seekBarThumbPadding, seekBarOutsidePadding, seekBarThumbPadding);
            } else {
                if (i == 0) {
                    seekBar.setPadding(seekBarOutsidePadding, seekBarThumbPadding, seekBarInsidePadding, seekBarThumbPadding);
                } else {
                    seekBar.setPadding(seekBarInsidePadding, seekBarThumbPadding, seekBarOutsidePadding, seekBarThumbPadding);
                }
            }
            seekBar.setThumbOffset(seekBarIconSize / 3);
            seekBarList.add(seekBar);
            progressValueList.add(seekBar.getDefaultValue());
            subSeekBarLayout.addView(seekBar);
        }

        // Kept invisible until toggleSeekBarLayout(true) slides it in.
        subSeekBarLayout.setVisibility(View.INVISIBLE);
        return subSeekBarLayout;
    }

    /**
     * Recomputes padding when the number of visible sliders changes. On a tablet with a single
     * slider the outside padding becomes 10% of the root width, e.g. 160 px on a 1600 px wide
     * root. The padding is applied in a post so it lands on the UI thread after pending layout.
     */
    public void setSeekBarPadding(final ThemeObject themeObject, final FunctionObject functionObject, final JBSeekBar seekBar, final int index, final int total) {
        seekBarOutsidePadding = (int) context.getResources().getDimension(R.dimen.adjust_seekbar_outside_spacing);
        seekBarInsidePadding = (int) context.getResources().getDimension(R.dimen.adjust_seekbar_inside_spacing);
        seekBarIconSize = (int) context.getResources().getDimension(R.dimen.adjust_bot_thumb_icon_width);

        if (JBDevice.getScreenType().isTablet() && total == 1)
            seekBarOutsidePadding = (int) (rootLayout.getMeasuredWidth() * 0.1f);

        seekBar.post(new Runnable() {
            @Override
            public void run() {
                if (total <= 1) {
                    seekBar.setPadding(seekBarOutsidePadding, seekBarThumbPadding, seekBarOutsidePadding, seekBarThumbPadding);
                } else {
                    if (index == 0) {
                        seekBar.setPadding(seekBarOutsidePadding, seekBarThumbPadding, seekBarInsidePadding, seekBarThumbPadding);
                    } else {
                        seekBar.setPadding(seekBarInsidePadding, seekBarThumbPadding, seekBarOutsidePadding, seekBarThumbPadding);
                    }
                }
                seekBar.setThumbOffset(seekBarIconSize / 3);
            }
        });
    }

    private void createFilterList() {

        // The strip height is the sub height plus padding on both sides, e.g. 80 + 2 × 8 = 96 px,
        // and is added to bottomSubLayoutHeight so the base layout reserves room for it.
        int bottomListHeight = (int) context.getResources().getDimension(R.dimen.filter_bot_sub_height) + (int) context.getResources().getDimension(R.dimen.filter_bot_sub_height_padding) * 2;
        bottomSubLayoutHeight += bottomListHeight;

        filterThumbnailAdapter = new FilterThumbnailListAdapter(context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bottomListHeight);
        filterThumbnailList = new HorizontalListView(context);
        filterThumbnailList.setLayoutParams(params);
        filterThumbnailList.setAdapter(filterThumbnailAdapter);
        filterThumbnailList.setOnItemClickListener(getItemClickListener());
        filterThumbnailList.setBackgroundColor(Utils.getColor(context, R.color.bottom_action_sub_bg));

        bottomSubLayout.addView(filterThumbnailList);

        // ClipChildren
        filterThumbnailList.setClipChildren(false);
        bottomSubLayout.setClipChildren(false);
        actionLayout.setClipChildren(false);
    }

    /**
     * Adds the shuffle button at the top left; it stays invisible until clickedFilter finds a
     * texture, light leak or film grain function.
     */
    @Override
    public void createTopLayout() {
        super.createTopLayout();
        int topIconSpacing = (int) context.getResources().getDimension(R.dimen.top_icon_spacing);
        RelativeLayout.LayoutParams shuffleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        shuffleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        shuffleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        shuffleParams.setMargins(topIconSpacing, topIconSpacing, 0, 0);
        shuffle = new ImageView(context);
        shuffle.setLayoutParams(shuffleParams);
        shuffle.setImageResource(R.drawable.top_shuffle_switch);
        shuffle.setOnTouchListener(getShuffleTouchListener());
        shuffle.setBackgroundResource(R.drawable.top_but_bg_switch);
        shuffle.setVisibility(View.INVISIBLE);
        actionLayout.addView(shuffle);
    }

    /**
     * Overlays the filtered preview, the blur touch view and a spinner on mainPreviewImage. It
     * reads the preview's measured size and display rect, so it can only run after layout, which
     * is why didShow calls it.
     */
    private void createImageLayout() {

        // A copy of the display rect gives the blur view the on-screen bounds of the image for
        // limiting where the blur can go.
        RectF displayRect = new RectF(mainPreviewAttacher.getDisplayRect());
        float scale = mainPreviewAttacher.getScale();

        RelativeLayout.LayoutParams pl = new RelativeLayout.LayoutParams(mainPreviewImage.getWidth(), mainPreviewImage.getHeight());
        filterImageView = new ImageView(context);
        filterImageView.setLayoutParams(pl);
        filterImageView.setImageBitmap(previewBitmapInfo.getBitmap());
        // The same scale as the main preview keeps the filtered image aligned with the original
        // underneath for compare.
        filterImageView.setScaleX(scale);
        filterImageView.setScaleY(scale);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mainPreviewImage.getWidth(), mainPreviewImage.getHeight());
        filterBlurTouchView = new JBFilterBlurTouchView(context, displayRect, DEFAULT_BLUR_DISTANCE, DEFAULT_BLUR_VALUE);
        filterBlurTouchView.setLayoutParams(lp);
        filterBlurTouchView.setOnTouchListener(filterViewTouchListener);

        int progressSize = JBResource.getPxInt(33);

        RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(progressSize, progressSize);
        previewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Centres the spinner on the preview: top 100 and bottom 900 with a 66 px spinner give
        // (1000 − 66) / 2 = 467.
        previewLayoutParams.topMargin = (mainPreviewImage.getTop() + mainPreviewImage.getBottom() - progressSize) / 2;
        previewCircleProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        previewCircleProgressBar.setLayoutParams(previewLayoutParams);
        // SRC_IN tints the spinner's drawable solid white.
        previewCircleProgressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        previewCircleProgressBar.setVisibility(View.INVISIBLE);

        // Inserting right after mainPreviewImage keeps the three views above the original image
        // but below every later child of actionLayout.
        int index = actionLayout.indexOfChild(mainPreviewImage) + 1;
        actionLayout.addView(filterImageView, index);
        actionLayout.addView(filterBlurTouchView, index + 1);
        actionLayout.addView(previewCircleProgressBar, index + 2);
    }

    @Override
    public void createTextView() {
        super.createTextView();
        // Raises the value label by half a slider row so the row does not cover it.
        textView.setY(textView.getY() - seekBarHeight * 0.5f);
    }

    /**
     * Plays the base transition together with the category layout opening; show runs when the
     * animation starts and didShow, which builds the image overlay, when it ends.
     */
    @Override
    public void changeToActionFromMenu() {
        willShow();
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                show();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                didShow();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };
        List<Animator> animatorList = changeToAction();
        animatorList.addAll(scrollCategoryLayout.getGroupLayoutToggleAnimation(true));

        animatorSet = new AnimatorSet();
        animatorSet.addListener(listener);
        animatorSet.playTogether(animatorList);
        JBAnimator.addAnimatorLayerTypeListener(animatorSet);
        animatorSet.start();
    }

    /**
     * The completion runs at animation start, before hide. The shuffle button fades out, the
     * slider row slides down if shown, and when the category layout is open it closes too with the
     * whole set fixed at 400 ms; otherwise each animator keeps its own duration.
     */
    @Override
    public void changeToMenuFromAction(boolean animated, final Executor completion) {
        willHide();
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (completion != null) completion.execute();
                hide();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                didHide();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };

        // For Show/Hide
        List<Animator> animatorList;
        Animator shuffleAnimator = AnimatorCreator.createAlphaAnimator(shuffle, 1, 0, null);

        animatorSet = new AnimatorSet();
        animatorList = changeToMenu(animated);
        animatorList.add(shuffleAnimator);

        // For SeekBar
        if (isSeekBarShown) {
            // The slide distance is the sum of the sub layout, apply bar and row heights, so the
            // row travels past both bars.
            Animator seekBarLayoutAnimator = AnimatorCreator.createTranslateYAnimator(
                    subSeekBarLayout, 0, bottomSubLayout.getHeight() + bottomApplyLayout.getHeight() + subSeekBarLayout.getHeight(), null);
            animatorList.add(seekBarLayoutAnimator);
        }

        // For CategoryLayout
        if (scrollCategoryLayout.isShown()) {
            animatorList.addAll(scrollCategoryLayout.getGroupLayoutToggleAnimation(false));
            animatorSet.setDuration(400L);
        }
        animatorSet.playTogether(animatorList);

        // Do it
        animatorSet.addListener(listener);
        JBAnimator.addAnimatorLayerTypeListener(animatorSet);
        animatorSet.start();
    }

    @Override
    public void willShow() {
        super.willShow();
        bottomSubLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void show() {
        super.show();
        scrollCategoryLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void didShow() {
        super.didShow();
        bottomSubLayout.setVisibility(View.VISIBLE);
        createImageLayout();
    }

    @Override
    public void willHide() {
        filterImageView.setVisibility(View.INVISIBLE);
        filterBlurTouchView.setVisibility(View.INVISIBLE);
        processManager.clearAllCaches();
        super.willHide();
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void didHide() {
        super.didHide();
        scrollCategoryLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Copies the main preview's current draw matrix so the filtered overlay matches its zoom and
     * pan; called after the category and filter list animations end.
     */
    private void refreshImageMatrix() {
        filterImageView.setImageMatrix(mainPreviewAttacher.getDrawMatrix());
    }

    /**
     * Positions below the theme's filter count are filters; any position past them opens the full
     * filter list. Tapping a new filter renders it and shows its name, the banner and the free
     * dialog; tapping the selected filter again toggles the slider row.
     */
    private AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                if (!AnimationCommon.isAnimationWorking) {

                    // currentTheme must be set by clickedTheme first, since its filter count is
                    // read on every tap.
                    if (position < currentTheme.getFilterCount()) {

                        filterThumbnailAdapter.setSelectedPosition(view, position);
                        animateFilterItem((JBFilterThumbItemLayout) view);

                        if (currentFilter != currentTheme.getFilterAt(position)) {
                            clickedFilter(position);
                            animateFilterNameTextValue();
                            showInAppBannerAnimated(true);
                            showFreedDialog();
                        } else {
                            if (subSeekBarLayout.isShown()) {
                                toggleSeekBarLayout(false);
                            } else {
                                toggleSeekBarLayout(true);
                            }
                        }
                    } else {
                        JBCLog.logEvent("Filter", JBCLog.getParam("FilterPreview", "FilterPreview"));

                        // The list layout's background is a blurred screenshot of the whole root
                        // layout.
                        filterListLayout.setBackgroundBitmap(JBImage.getBlurredScreenShot(context, rootLayout,
                                13, 13, 13, 0.5f));
                        filterListLayout.setListScrollLayoutAdapter();
                        filterListLayout.showLayout();

                        // The banner is hidden while the full list covers the screen; closing the
                        // list calls showHideInAppBanner to bring it back.
                        if (inAppBanner != null && inAppBanner.isShown())
                            hideInAppBannerAnimated(true);

                        hideTapHere();
                    }
                }
            }
        };
    }

    /**
     * Fades in every visible thumbnail with a lift, each starting 0.06 s after the previous one,
     * so the fifth visible item starts at 0.24 s. The loop bound is last visible position + 1, and
     * child index is position minus the first visible position.
     */
    public void animateFilterListAll() {
        int currentPositionAnimated = 0;
        int firstPosition = filterThumbnailList.getFirstVisiblePosition();
        int latPosition = filterThumbnailList.getLastVisiblePosition() + 1;
        // Default alpha 1 makes items bound later appear fully opaque, while visible ones are set
        // to 0 just below and faded in.
        filterThumbnailAdapter.setContentViewDefaultAlpha(1);
        for (int i = firstPosition; i < latPosition; i++) {
            JBFilterThumbItemLayout thumbItemLayout = (JBFilterThumbItemLayout) filterThumbnailList.getChildAt(i - firstPosition);
            thumbItemLayout.setContentViewAlpha(0);
            animateFilterItem(thumbItemLayout, currentPositionAnimated * 0.06f, false, true,
                    0.15f, 0.2f, thumbItemLayout.getContentViewAlphaAnimator(0.2f, 1), null);
            currentPositionAnimated++;
        }
    }

    /**
     * Tap feedback: the icon jumps from half size to 1.075 over 0.15 s then settles to 1 over 0.2
     * s, while the item lifts and drops back.
     */
    public void animateFilterItem(JBFilterThumbItemLayout thumbItemLayout) {
        animateFilterItem(thumbItemLayout, 0, true, true, 0.15f, 0.2f, null, null);
    }

    /**
     * Runs an enter set then an exit set one after the other, optionally alongside one extra
     * animator covering the whole sequence. Durations are in seconds and converted to
     * milliseconds, so 0.15 becomes 150 ms. All input is ignored from start until completion.
     */
    private void animateFilterItem(JBFilterThumbItemLayout thumbItemLayout, float startDelay,
                                   boolean animateScale, boolean animateTranslation,
                                   float enterDuration, float exitDuration, final Animator additionalAnimation,
                                   final Runnable completion) {

        List<Animator> enterAnimatorList = new ArrayList<>();
        List<Animator> exitAnimatorList = new ArrayList<>();

        if (animateScale) {

            // The icon is set to half size before starting so the enter animation grows it from
            // there rather than from its current scale.
            thumbItemLayout.icon.setScaleX(0.5f);
            thumbItemLayout.icon.setScaleY(0.5f);
            ObjectAnimator enterScaleAnimator = JBAnimator.getObjectAnimator(thumbItemLayout.icon, JBAnimator.getScaleXYHolder(1.075f, 1.075f));
            ObjectAnimator exitScaleAnimator = JBAnimator.getObjectAnimator(thumbItemLayout.icon, JBAnimator.getScaleXYHolder(1, 1));

            enterAnimatorList.add(enterScaleAnimator);
            exitAnimatorList.add(exitScaleAnimator);
        }

        if (animateTranslation) {
            // Lifts the item by JBResource.getPx(12) pixels on enter and returns it to 0 on exit.
            ObjectAnimator enterTranslationAnimator = JBAnimator.getObjectAnimator(thumbItemLayout, JBAnimator.getTranslationYHolder(-JBResource.getPx(12)));
            ObjectAnimator exitTranslationAnimator = JBAnimator.getObjectAnimator(thumbItemLayout, JBAnimator.getTranslationYHolder(0));

            enterAnimatorList.add(enterTranslationAnimator);
            exitAnimatorList.add(exitTranslationAnimator);
        }

        AnimatorSet enterAnimatorSet = new AnimatorSet();
        enterAnimatorSet.playTogether(enterAnimatorList);
        enterAnimatorSet.setDuration((long) (enterDuration * 1E3f));

        AnimatorSet exitAnimatorSet = new AnimatorSet();
        exitAnimatorSet.playTogether(exitAnimatorList);
        exitAnimatorSet.setDuration((long) (exitDuration * 1E3f));

        // Sequential Animation
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(enterAnimatorSet, exitAnimatorSet);

        if (additionalAnimation != null) {
            AnimatorSet additional = new AnimatorSet();
            // Wrapping in a new set lets the extra animator, such as the content fade from
            // animateFilterListAll, run during both phases.
            additional.playTogether(animatorSet, additionalAnimation);
            animatorSet = additional;
        }

        // Final Setting
        animatorSet.setStartDelay((long) (startDelay * 1E3F));
        animatorSet.addListener(new JBAnimator.AnimationListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                JBCInteraction.beginIgnoringAllEvents();
            }

            @Override
            public void onAnimationCompleted(Animator animator) {
                JBCInteraction.endIgnoringAllEvents();
                if (completion != null) completion.run();
            }
        });

        animatorSet.start();
    }

    public void clickedFilter(int index) {
        clickedFilter(index, true);
    }


    /**
     * Does nothing while the preview pool is busy or a render is running, even though the caller
     * has already moved the thumbnail selection. Otherwise it records the filter, rebinds slider
     * visibility, decides on shuffle and spinner, then on the executor refreshes textures, writes
     * blur geometry, clears caches and renders.
     */
    private void clickedFilter(final int filterCategoryIndex, final boolean showBlur) {
        if (isPreviewThreadPoolFinish() && !isPreviewThreadWorking) {

            selectedFilterIndex = filterCategoryIndex;

            FilterObject selectedFilterObject = currentTheme.getFilterAt(filterCategoryIndex);
            currentFilter = selectedFilterObject;
            final boolean useSlider = selectedFilterObject.useFunctionValues();

            if (useSlider) {

                // sliderFunctions is only rebuilt here for filters that use function values; for
                // others it keeps the list from themeFunctionInit, which then drives the shuffle
                // and spinner checks below.
                sliderFunctions.clear();

                ArrayList<String> seekBarFunctionArray = selectedFilterObject.getFilterSlider();
                for (int i = 0; i < seekBarFunctionArray.size(); i++) {
                    final String seekBarFunctionName = seekBarFunctionArray.get(i);
                    // For every slider name each bar gets a posted check: a bar whose tagged
                    // function matches becomes visible, and a non-matching bar is hidden only when
                    // it is the last bar. With names [Strength] and bars tagged Strength and
                    // Grain, bar 0 shows and bar 1 is hidden.
                    for (int j = 0; j < seekBarList.size(); j++) {
                        final JBSeekBar seekBar = seekBarList.get(j);
                        final int index = j;
                        final int total = seekBarFunctionArray.size();
                        seekBar.post(new Runnable() {
                            @Override
                            public void run() {
                                FunctionObject seekBarFunctionObject = (FunctionObject) seekBar.getTag();
                                if (seekBarFunctionObject.functionType.equalsIgnoreCase(seekBarFunctionName)) {
                                    changeSeekBarVisibility(seekBar, View.VISIBLE);
                                } else {
                                    if (index >= seekBarList.size() - 1) {
                                        changeSeekBarVisibility(seekBar, View.GONE);
                                    }
                                }
                                setSeekBarPadding(currentTheme, currentFunction, seekBar, index, total);
                            }
                        });
                    }
                    // Adds the function found by name, or null when currentFunctions has none with
                    // that type.
                    sliderFunctions.add(functionWithFunctions(currentFunctions, seekBarFunctionName));
                }
            }


            boolean showShuffle = false, showProgressBar = false;
            for (int i = 0; i < sliderFunctions.size(); i++) {
                FunctionObject seekBarFunctionObject = sliderFunctions.get(i);
                String functionType = seekBarFunctionObject.functionType;
                // Shuffle is offered for texture, light leak and film grain; the spinner is needed
                // for smoothing when its valueDict has no "smoothingImage" entry yet. For several
                // smoothing functions the last one decides.
                if (FunctionObject.FunctionType.kRKFunctionTexture.equalsIgnoreCase(functionType)
                        || FunctionObject.FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(functionType)
                        || FunctionObject.FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(functionType)) {
                    showShuffle = true;
                } else if (FunctionObject.FunctionType.kRKFunctionSmoothing.equalsIgnoreCase(functionType)) {
                    showProgressBar = !seekBarFunctionObject.valueDict.containsKey("smoothingImage");
                }
            }

            final boolean finalShowShuffle = showShuffle;
            // Visibility changes are posted so they run on the UI thread whichever thread calls
            // clickedFilter.
            shuffle.post(new Runnable() {
                @Override
                public void run() {
                    if (finalShowShuffle) {
                        shuffle.setVisibility(View.VISIBLE);
                    } else {
                        shuffle.setVisibility(View.INVISIBLE);
                    }
                }
            });

            final boolean finalShowProgressBar = showProgressBar;
            previewCircleProgressBar.post(new Runnable() {
                @Override
                public void run() {
                    if (finalShowProgressBar)
                        previewCircleProgressBar.setVisibility(View.VISIBLE);
                }
            });

            previewThreadPoolExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    boolean blurShown = false;

                    for (int i = 0; i < currentFunctions.size(); i++) {
                        FunctionObject functionObject = currentFunctions.get(i);
                        if (FunctionObject.FunctionType.kRKFunctionTexture.equalsIgnoreCase(functionObject.functionType)
                                || FunctionObject.FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(functionObject.functionType)
                                || FunctionObject.FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(functionObject.functionType)) {
                            // Each newly selected texture-type filter starts from the
                            // untransformed texture.
                            shuffleValue = JBImage.JBImageTextureTransform.JBImageTextureTransformNone;
                            if (FunctionObject.FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(functionObject.functionType)
                                    || FunctionObject.FunctionType.kRKFunctionTexture.equalsIgnoreCase(functionObject.functionType)) {
                                // Enabled for light leak and texture; film grain leaves the
                                // button's enabled state as it was.
                                shuffle.setEnabled(true);
                            }
                            FilterProcessManager.refreshTextureWithFilter(currentFilter, functionObject, JBAssetUtil.BitmapType.PREVIEW, shuffleValue);
                        } else if (FunctionObject.FunctionType.kRKFunctionStrength.equalsIgnoreCase(functionObject.functionType)) {
                            float blurPositionX = filterBlurTouchView.getBlurX();
                            float blurPositionY = filterBlurTouchView.getBlurY();
                            float blurSize = filterBlurTouchView.getBlurRadius();
                            float blurDistance = filterBlurTouchView.getBlurDrawDistance();
                            functionObject.valueDict.put("blurX", blurPositionX);
                            functionObject.valueDict.put("blurY", blurPositionY);
                            functionObject.valueDict.put("blurRadius", blurSize);
                            functionObject.valueDict.put("blurDistance", blurDistance);

                            // Syncs the blur ring's drawn distance to the strength value before
                            // rendering.
                            filterBlurTouchView.setBlurDistance(0.5f, functionObject.value);
                            // Tapping a thumbnail flashes the blur ring in and, after the render,
                            // fades it out; the full list passes showBlur false so no flash
                            // appears.
                            if (showBlur) {
                                filterBlurTouchView.toggleBlurUI(true, true, 0, 0.1f);
                                blurShown = true;
                            }
                        }

                        // Smoothing, strength and clarity keep their caches across filter changes;
                        // every other function's cache is cleared so it is recomputed for the new
                        // filter.
                        if (!FunctionObject.FunctionType.kRKFunctionSmoothing.equalsIgnoreCase(functionObject.functionType)
                                && !FunctionObject.FunctionType.kRKFunctionStrength.equalsIgnoreCase(functionObject.functionType)
                                && !FunctionObject.FunctionType.kRKFunctionClarity.equalsIgnoreCase(functionObject.functionType))
                            processManager.clearCacheWithFunctions(functionObject);
                    }

                    JBImage.releaseBitmapInfo(effectedPreviewBitmapInfo);
                    effectedPreviewBitmapInfo = null;

                    effectedPreviewBitmapInfo = processManager.processedImage(previewBitmapInfo,
                            currentTheme, currentFilter, currentFunctions, true);
                    // The bitmap is captured before the post so the UI runnable uses this render
                    // even if the field is replaced meanwhile.
                    final Bitmap effectedBitmap = effectedPreviewBitmapInfo.getBitmap();

                    if (blurShown)
                        filterBlurTouchView.toggleBlurUI(false, false, 0.4f, 0.5f);

                    filterImageView.post(new Runnable() {
                        @Override
                        public void run() {
                            filterImageView.setImageBitmap(effectedBitmap);
                        }
                    });

                    // The spinner is hidden only if it was shown, again via a post.
                    if (previewCircleProgressBar.isShown()) {
                        previewCircleProgressBar.post(new Runnable() {
                            @Override
                            public void run() {
                                previewCircleProgressBar.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Only for themes marked free-review that have not yet been freed under "Filter"; on a
     * completed dialog the adapter is refreshed so the thumbnails rebind.
     */
    public void showFreedDialog() {
        if (currentTheme.isFreeReview() && !JBCInAppFree.getFreedForKey("Filter")) {
            Log.i("ActionFilterController", "filter click dialog");
            JBCInAppFree.showDialog(new JBCInAppFree.OnDialogListener() {
                                        @Override
                                        public void onDialogComplete(boolean complete) {
                                            Log.e(TAG, "onDialogComplete : " + complete);
                                            if (complete) {
                                                filterThumbnailAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }, currentFilter.getFilterName2()
                    , "Filter", "TellFriend_HeavyRain", true, 0);
        }
    }

    // 애드가 있을 경우는 올린다.
    public void showHideInAppBanner(boolean animated, Runnable completion) {
        if (inAppBanner == null || inAppBanner.isShown()) {
            hideInAppBannerAnimated(animated, completion);
        } else {
            showInAppBannerAnimated(animated, completion);
        }
    }

    private void showInAppBannerAnimated(boolean animated) {
        showInAppBannerAnimated(animated, null);
    }

    /**
     * Shrinks the preview views by the banner height and moves them down by it. Example: a 1200 px
     * tall preview with a 150 px banner becomes 1050 px placed at y 150. No banner runs the
     * completion at once; a missing theme or filter, a non-premium theme, an owned purchase or an
     * already shown banner calls inAppBanner.animate with the completion instead.
     */
    public void showInAppBannerAnimated(boolean animated, final Runnable completion) {
        if (inAppBanner == null) {
            if (completion != null) completion.run();
            return;
        }

        if (currentTheme == null || currentFilter == null
                || !currentTheme.isPremium()
                || JBCInAppService.getOwnedInApp("rookie.iap001.filter")
                || inAppBanner.isShown()) {
            inAppBanner.animate(new Runnable() {
                @Override
                public void run() {
                    if (completion != null) completion.run();
                }
            });
            return;
        }

        final boolean isHideComplete = !inAppBanner.isShown();
        inAppBannerHidden = false;
        if (!animated) {

            inAppBanner.setVisibility(View.VISIBLE);
            // The full height is saved so hideInAppBannerAnimated can restore it.
            topViewHeight = filterImageView.getHeight();
            int inAppHeight = InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);
            mainPreviewImage.getLayoutParams().height = topViewHeight - InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);
            mainPreviewImage.setY(inAppHeight);
            mainPreviewImage.requestLayout();

            filterImageView.getLayoutParams().height = topViewHeight - InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);
            filterImageView.setY(inAppHeight);
            filterImageView.requestLayout();

            // The blur bounds are refreshed from the attacher's display rect so the blur stays
            // inside the image at its new size.
            filterBlurTouchView.setBlurBoundsValues(mainPreviewAttacher.getDisplayRect());
            filterBlurTouchView.getLayoutParams().height = topViewHeight - InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);
            filterBlurTouchView.setY(inAppHeight);
            filterBlurTouchView.requestLayout();
            shuffle.setY(inAppHeight);
            compare.setY(inAppHeight);

            if (completion != null) completion.run();


        } else {

            if (inAppBanner.isShown()) {
                inAppBanner.animate(completion);
            } else {

                inAppBanner.setVisibility(View.VISIBLE);

                if (isHideComplete != inAppBannerHidden) {

                    // The animated path resizes the three preview views from topViewHeight to
                    // topViewHeight minus the banner height, moves them and the top buttons down
                    // by the banner height, and slides the banner in from above, all over 0.4 s.
                    topViewHeight = filterImageView.getHeight();

                    final List<Animator> animatorList = new ArrayList<>();
                    Animator mainAnimator = createResizeAnimator(mainPreviewImage, topViewHeight, topViewHeight - InAppBanner.getBannerHeight(InAppBanner.Type.FILTER));
                    animatorList.add(mainAnimator);
                    Animator filterImageAnimator = createResizeAnimator(filterImageView, topViewHeight, topViewHeight - InAppBanner.getBannerHeight(InAppBanner.Type.FILTER));
                    animatorList.add(filterImageAnimator);
                    Animator filterRectAnimator = createResizeViewWithRectAnimator(filterBlurTouchView, topViewHeight, topViewHeight - InAppBanner.getBannerHeight(InAppBanner.Type.FILTER));
                    animatorList.add(filterRectAnimator);

                    JBAnimator.animateViews(0.4f, new JBAnimator.AnimatorsCallback() {
                        @Override
                        public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolderList, List<Animator> outAnimatorList) {
                            float animateValue = InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);
                            outAnimatorList.addAll(animatorList);
                            viewValuesHolderList.add(JBAnimator.getVVH(mainPreviewImage, JBAnimator.getTranslationYHolder(0, animateValue)));
                            viewValuesHolderList.add(JBAnimator.getVVH(filterImageView, JBAnimator.getTranslationYHolder(0, animateValue)));
                            viewValuesHolderList.add(JBAnimator.getVVH(filterBlurTouchView, JBAnimator.getTranslationYHolder(0, animateValue)));

                            viewValuesHolderList.add(JBAnimator.getVVH(shuffle, JBAnimator.getTranslationYHolder(0, animateValue)));
                            viewValuesHolderList.add(JBAnimator.getVVH(compare, JBAnimator.getTranslationYHolder(0, animateValue)));
                            viewValuesHolderList.add(JBAnimator.getVVH(inAppBanner, JBAnimator.getTranslationYHolder(-InAppBanner.getBannerHeight(InAppBanner.Type.FILTER), 0)));
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            if (completion != null) completion.run();
                        }
                    });

                } else {
                    if (completion != null) completion.run();
                }
            }
        }
    }

    public void hideInAppBannerAnimated(boolean animated) {
        hideInAppBannerAnimated(animated, null, true);
    }

    public void hideInAppBannerAnimated(boolean animated, Runnable completion) {
        hideInAppBannerAnimated(animated, completion, true);
    }

    /**
     * Reverses showInAppBannerAnimated. With withImages false only the banner, shuffle and compare
     * move back and the preview sizes stay as they are; the cancel paths use this form.
     */
    private void hideInAppBannerAnimated(boolean animated, final Runnable completion, final boolean withImages) {
        // A missing or already hidden banner just runs the completion.
        if (inAppBanner == null || !inAppBanner.isShown()) {
            if (completion != null) completion.run();
            return;
        }

        final boolean isHideComplete = !inAppBanner.isShown();
        inAppBannerHidden = true;

        if (!animated) {

            inAppBanner.setVisibility(View.INVISIBLE);
            if (withImages) {
                // topViewHeight is the full height saved when the banner was shown.
                mainPreviewImage.getLayoutParams().height = topViewHeight;
                mainPreviewImage.setY(0);
                mainPreviewImage.requestLayout();

                filterImageView.getLayoutParams().height = topViewHeight;
                filterImageView.setY(0);
                filterImageView.requestLayout();

                // Posted so the display rect is read after the relayout requested above has taken
                // effect.
                actionLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        filterBlurTouchView.setBlurBoundsValues(mainPreviewAttacher.getDisplayRect());
                        filterBlurTouchView.getLayoutParams().height = topViewHeight;
                        filterBlurTouchView.setY(0);
                        filterBlurTouchView.requestLayout();
                    }
                });
            }

            shuffle.setY(0);
            compare.setY(0);
            if (completion != null) completion.run();


        } else {
            if (isHideComplete != inAppBannerHidden) {

                final List<Animator> animatorList = new ArrayList<>();
                if (withImages) {
                    // Animates from the current, shrunk height back to the saved full height.
                    int filterViewHeight = filterImageView.getHeight();
                    Animator mainAnimator = createResizeAnimator(mainPreviewImage, filterViewHeight, topViewHeight);
                    animatorList.add(mainAnimator);
                    Animator filterImageAnimator = createResizeAnimator(filterImageView, filterViewHeight, topViewHeight);
                    animatorList.add(filterImageAnimator);
                    Animator filterRectAnimator = createResizeViewWithRectAnimator(filterBlurTouchView, filterViewHeight, topViewHeight);
                    animatorList.add(filterRectAnimator);
                }

                JBAnimator.animateViews(0.4f, new JBAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolderList, List<Animator> outAnimatorList) {
                        float animateValue = InAppBanner.getBannerHeight(InAppBanner.Type.FILTER);
                        if (withImages) {
                            outAnimatorList.addAll(animatorList);
                            viewValuesHolderList.add(JBAnimator.getVVH(mainPreviewImage, JBAnimator.getTranslationYHolder(animateValue, 0)));
                            viewValuesHolderList.add(JBAnimator.getVVH(filterImageView, JBAnimator.getTranslationYHolder(animateValue, 0)));
                            viewValuesHolderList.add(JBAnimator.getVVH(filterBlurTouchView, JBAnimator.getTranslationYHolder(animateValue, 0)));
                        }
                        viewValuesHolderList.add(JBAnimator.getVVH(shuffle, JBAnimator.getTranslationYHolder(animateValue, 0)));
                        viewValuesHolderList.add(JBAnimator.getVVH(compare, JBAnimator.getTranslationYHolder(animateValue, 0)));
                        viewValuesHolderList.add(JBAnimator.getVVH(inAppBanner, JBAnimator.getTranslationYHolder(0, -InAppBanner.getBannerHeight(InAppBanner.Type.FILTER))));
                    }

                }, new Runnable() {
                    @Override
                    public void run() {
                        // The banner is made invisible only after it has slid above the top edge,
                        // so it stays visible while moving.
                        if (inAppBanner != null) {
                            inAppBanner.setVisibility(View.INVISIBLE);
                        }
                        if (completion != null) completion.run();
                    }
                });
            } else {
                if (completion != null) completion.run();
            }
        }
    }

    /**
     * Animates a view's height frame by frame and, on every frame, refreshes filterBlurTouchView's
     * bounds from the attacher's display rect whatever view is passed in, so the blur limits
     * follow the image as it resizes.
     */
    public Animator createResizeViewWithRectAnimator(final View view, int beginHeight, int finalHeight) {
        ValueAnimator sizeAnimator = ValueAnimator.ofInt(beginHeight, finalHeight);
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int heightValue = (Integer) valueAnimator.getAnimatedValue();
                filterBlurTouchView.setBlurBoundsValues(mainPreviewAttacher.getDisplayRect());
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = heightValue;
                view.setLayoutParams(layoutParams);
                view.requestLayout();
            }
        });
        return sizeAnimator;
    }

    public void showTapHere() {
        showTapHereWithAboveView(null);
    }

    /**
     * Adds the hint invisible, then in a post, once it is measured, centres it above
     * categoryTitleLayout. Example: a title centred at x 540 with a 200 px hint gives x 440, and y
     * is the title's top minus the hint height minus JBResource.getPxInt(2).
     */
    private void showTapHereWithAboveView(View _aboveView) {

        try {
            tapHereView = new JBTapHereView(context, JBTapHereView.Type.DEFAULT);
            tapHereView.setVisibility(View.INVISIBLE);
            actionLayout.addView(tapHereView);
            tapHereView.post(new Runnable() {
                @Override
                public void run() {
                    PointF point;
                    Rect rect = new Rect();
                    View aboveView = categoryTitleLayout;
                    aboveView.getGlobalVisibleRect(rect);
                    point = new PointF(rect.centerX() - tapHereView.getMeasuredWidth() / 2, rect.top - tapHereView.getMeasuredHeight() - JBResource.getPxInt(2));
                    tapHereView.setVisibility(View.VISIBLE);
                    tapHereView.show(point);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideTapHere() {
        hideTapHere(false);
    }

    /**
     * With isViewDismiss the hint is removed at once; otherwise input is ignored until its hide
     * animation finishes and the view is removed. The field is nulled after removal so a second
     * call returns early.
     */
    private void hideTapHere(boolean isViewDismiss) {
        try {
            if (tapHereView == null) return;

            if (isViewDismiss) {
                ViewParent viewParent = tapHereView.getParent();
                if (viewParent != null && viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeView(tapHereView);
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
                                ((ViewGroup) viewParent).removeView(tapHereView);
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

    /**
     * Posted so the visibility change happens on the UI thread even when called from the render
     * executor.
     */
    public void changeSeekBarVisibility(final JBSeekBar seekBar, final int state) {
        seekBar.post(new Runnable() {
            @Override
            public void run() {
                seekBar.setVisibility(state);
            }
        });
    }

    /**
     * Showing places the row at the bottom bars' combined height and animates translationY from
     * its own height to 0, making it visible at the start; hiding animates back to its height and
     * makes it invisible at the end. Both take 300 ms, and isSeekBarShown tells
     * changeToMenuFromAction whether to slide it out.
     */
    public void toggleSeekBarLayout(boolean isShow) {
        isSeekBarShown = isShow;

        seekBarLayoutAnimatorSet = new AnimatorSet();
        Animator seekBarLayoutAnimator;
        Animator.AnimatorListener listener;

        if (isShow) {
            subSeekBarLayout.setY(bottomSubLayout.getHeight() + bottomApplyLayout.getHeight());
            seekBarLayoutAnimator = AnimatorCreator.createTranslateYAnimator(subSeekBarLayout, subSeekBarLayout.getHeight(), 0, null);
            listener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    subSeekBarLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            };
        } else {
            seekBarLayoutAnimator = AnimatorCreator.createTranslateYAnimator(subSeekBarLayout, 0, subSeekBarLayout.getHeight(), null);
            listener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    subSeekBarLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            };
        }
        seekBarLayoutAnimatorSet.setDuration(300);
        seekBarLayoutAnimatorSet.addListener(listener);
        seekBarLayoutAnimatorSet.play(seekBarLayoutAnimator);
        seekBarLayoutAnimatorSet.start();
    }

    @Override
    public void setTextValues(int index, float progressValue) {

        // Shows the value as a signed percentage: 0.25 gives "+25", -0.1 gives "-10", and 0 shows
        // "0" without a sign.
        int progressInt = Math.round(progressValue * 100);
        String value = progressInt == 0 ? String.valueOf(progressInt) : String.format("%+d", progressInt);
        textView.setText(seekBarFunctionType + "  " + value);
    }


    public void animateFilterNameTextValue() {
        animateFilterNameTextValue(0.3f, 0.7f);
    }

    /**
     * Shows the filter name fully opaque, then fades it out over duration after delayTime, both in
     * seconds. The delayed start only fires if filterNameAnimator is still the same set, so a
     * newer call or a cancel in between stops the stale fade.
     */
    private void animateFilterNameTextValue(float duration, float delayTime) {

        cancelFilterNameTextValue();

        // currentFilter must already be set, since its name is read here without a check.
        textView.setText(currentFilter.getFilterName2().toUpperCase());
        textView.setAlpha(1);
        textView.setVisibility(View.VISIBLE);

        Animator textAlphaAnimator = AnimatorCreator.createAlphaAnimator(textView, 1, 0, null);
        textAlphaAnimator.setDuration((long) (1E3f * duration));

        filterNameAnimator = new AnimatorSet();
        filterNameAnimator.play(textAlphaAnimator);

        // Task
        final AnimatorSet nowFilterNameAnimator = filterNameAnimator;

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                if (filterNameAnimator == nowFilterNameAnimator) {
                    filterNameAnimator.start();
                }
            }
        }, delayTime);
    }

    public void cancelFilterNameTextValue() {
        if (filterNameAnimator != null) {
            // Listeners are removed first so end() and cancel() do not trigger them; the label is
            // then hidden by alpha 0.
            filterNameAnimator.removeAllListeners();
            filterNameAnimator.end();
            filterNameAnimator.cancel();
            filterNameAnimator = null;
            textView.setAlpha(0);
        }

    }


    /**
     * Puts the slider's function back to its default, updates the bar, renders with a Last task
     * (which blocks input until done), and shows a "reset" label that fades after 500 ms and is
     * then made invisible.
     */
    @Override
    public void onSeekBarReset(SeekBar seekBar) {

        // Any running reset fade is stopped first so two resets do not overlap on the label.
        cancelResetAnimator();

        FunctionObject functionObject = (FunctionObject) seekBar.getTag();
        functionObject.value = functionObject.defaultValue;
        ((JBSeekBar) seekBar).updateSeekBarValue(functionObject.minimumValue, functionObject.maximumValue, functionObject.defaultValue);
        processBeforePreviewImageWithTaskName(FunctionObject.SliderTaskType.kRKSliderTaskLast);

        textView.setText(JBResource.getString("reset").toUpperCase());
        textView.setVisibility(View.VISIBLE);

        resetAnimatorSet = new AnimatorSet();
        resetAnimatorSet.setStartDelay(500L);
        resetAnimatorSet.play(JBAnimator.getObjectAnimator(textView, JBAnimator.Property.ALPHA, 0));
        resetAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                textView.setVisibility(View.INVISIBLE);
            }
        });
        resetAnimatorSet.start();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stores the dragged function's localized name for setTextValues and stops any filter-name
        // fade so the value label stays visible.
        seekBarFunctionType = ((FunctionObject) seekBar.getTag()).localizedName;
        cancelFilterNameTextValue();
        textView.setAlpha(1);
        super.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar, boolean isLastDraggerValue) {
        super.onStopTrackingTouch(seekBar, isLastDraggerValue);
        // When isLastDraggerValue is false, one more Last render is queued so the preview reflects
        // where the slider stopped.
        if (!isLastDraggerValue)
            processBeforePreviewImageWithTaskName(FunctionObject.SliderTaskType.kRKSliderTaskLast);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, float previousProgress, int progress, boolean isLastProgressValue) {
        super.onProgressChanged(seekBar, previousProgress, progress, isLastProgressValue);
        FunctionObject functionObject = (FunctionObject) seekBar.getTag();

        // Copies the value the base class stored for this bar into its function, found by the
        // bar's position in seekBarList.
        functionObject.value = progressValueList.get(seekBarList.indexOf(seekBar));

        // Mid-drag updates are dropped while a render is running, so dragging only renders when
        // the executor is free; the last value always goes through.
        if (isPreviewThreadWorking && !isLastProgressValue) return;
        processBeforePreviewImageWithTaskName(FunctionObject.SliderTaskType.kRKSliderTaskNormal);
    }


    /**
     * Normal tasks are skipped when the pool is busy, so a fast drag does not pile up renders; any
     * other task type is always queued and blocks all input until it has run.
     */
    private void processBeforePreviewImageWithTaskName(FunctionObject.SliderTaskType sliderTaskType) {

        FunctionObject strengthFunctionObject = functionWithFunctions(currentFunctions, FunctionObject.FunctionType.kRKFunctionStrength.toString());
        if (strengthFunctionObject != null) {
            // Keeps the blur ring's drawn distance in step with the strength slider before
            // rendering.
            filterBlurTouchView.setBlurDistance(0.5f, strengthFunctionObject.value);
        }

        // Task
        final Runnable task = new Runnable() {
            @Override
            public void run() {

                isPreviewThreadWorking = true;

                JBImage.releaseBitmapInfo(effectedPreviewBitmapInfo);
                effectedPreviewBitmapInfo = null;

                effectedPreviewBitmapInfo = processManager.processedImage(previewBitmapInfo,
                        currentTheme, currentFilter, currentFunctions, true);
                final Bitmap effectedBitmap = effectedPreviewBitmapInfo.getBitmap();

                filterImageView.post(new Runnable() {
                    @Override
                    public void run() {

                        // The bitmap being replaced on screen is recycled before the new one is
                        // set, freeing its memory straight away.
                        Bitmap nowRefBitmap = ((BitmapDrawable) filterImageView.getDrawable()).getBitmap();
                        if (nowRefBitmap != null && !nowRefBitmap.isRecycled()) {
                            nowRefBitmap.recycle();
                        }

                        filterImageView.setImageBitmap(effectedBitmap);

                        if (previewCircleProgressBar.isShown())
                            previewCircleProgressBar.setVisibility(View.INVISIBLE);

                        isPreviewThreadWorking = false;
                    }
                });
            }
        };

        if (sliderTaskType != FunctionObject.SliderTaskType.kRKSliderTaskNormal) {
            JBCInteraction.beginIgnoringAllEvents();
            previewThreadPoolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    task.run();
                    JBCInteraction.endIgnoringAllEvents();
                }
            });
        } else {
            if (isPreviewThreadPoolFinish() && !isPreviewThreadWorking)
                previewThreadPoolExecutor.execute(task);
        }
    }

    /**
     * On release picks a transform whose ordinal comes from Utils.RandomInt between the current
     * ordinal and JBImageTextureTransformTotal's ordinal, reloads every texture-type function with
     * it, and renders again. Touches are refused while rendering or animating.
     */
    private View.OnTouchListener getShuffleTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent event) {

                if (isPreviewThreadPoolFinish() && !isPreviewThreadWorking && !AnimationCommon.isAnimationWorking) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            shuffle.setPressed(true);
                            break;

                        case MotionEvent.ACTION_UP:
                            shuffle.setPressed(false);

                            shuffleValue = JBImage.JBImageTextureTransform.getValue(Utils.RandomInt(shuffleValue.ordinal(), JBImage.JBImageTextureTransform.JBImageTextureTransformTotal.ordinal()));
                            for (int i = 0; i < currentFunctions.size(); i++) {
                                FunctionObject functionObject = currentFunctions.get(i);
                                if (FunctionObject.FunctionType.kRKFunctionTexture.equalsIgnoreCase(functionObject.functionType)
                                        || FunctionObject.FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(functionObject.functionType)
                                        || FunctionObject.FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(functionObject.functionType)) {
                                    FilterProcessManager.refreshTextureWithFilter(currentFilter, functionObject, JBAssetUtil.BitmapType.PREVIEW, shuffleValue);
                                }
                            }

                            // This render runs synchronously inside the touch handler, not on the
                            // preview executor. All caches are cleared before it, so no step of the
                            // last shuffle is reused.
                            JBImage.releaseBitmapInfo(effectedPreviewBitmapInfo);
                            effectedPreviewBitmapInfo = null;

                            processManager.clearAllCaches();
                            effectedPreviewBitmapInfo = processManager.processedImage(previewBitmapInfo, currentTheme, currentFilter, currentFunctions, true);

                            filterImageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    filterImageView.setImageBitmap(effectedPreviewBitmapInfo.getBitmap());
                                }
                            });
                            break;
                    }
                    return true;
                } else {
                    return false;
                }
            }
        };
    }

    /**
     * Dims title and icon to 0.7 on press; on release restores them, stops the name fade, opens
     * the category layout, marks the "EDIT_FILTER_CATEGORY" hint as seen, and hides the hint and
     * banner.
     */
    private View.OnTouchListener getCategoryTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent event) {

                if (isPreviewThreadPoolFinish() && !isPreviewThreadWorking && !AnimationCommon.isAnimationWorking) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            menuTitle.setAlpha(0.7f);
                            categoryTitleIcon.setAlpha(0.7f);
                            break;

                        case MotionEvent.ACTION_UP:
                            cancelFilterNameTextValue();
                            menuTitle.setAlpha(1);
                            categoryTitleIcon.setAlpha(1);
                            scrollCategoryLayout.toggleGroupLayoutState(true, true);
                            // Storing the flag keeps the tap hint from being shown again on later
                            // visits.
                            if (!JBTapHereView.getTapHere(context, "EDIT_FILTER_CATEGORY")) {
                                JBTapHereView.setTapHere(context, "EDIT_FILTER_CATEGORY", true);
                            }
                            hideTapHere();
                            hideInAppBannerAnimated(true, null);
                            break;
                    }
                    return true;
                } else {
                    return false;
                }
            }
        };
    }

    /**
     * Hides the filtered overlay so the original preview beneath shows through; the blur view is
     * hidden only when it is in touch mode, and onCompareOut mirrors this.
     */
    @Override
    public void onCompareIn() {
        cancelFilterNameTextValue();
        super.onCompareIn();
        textView.setAlpha(1);
        filterImageView.setVisibility(View.INVISIBLE);
        if (filterBlurTouchView.isEnableTouchMode()) {
            filterBlurTouchView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCompareOut() {
        super.onCompareOut();
        textView.setAlpha(0);
        filterImageView.setVisibility(View.VISIBLE);
        if (filterBlurTouchView.isEnableTouchMode()) {
            filterBlurTouchView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ignored while rendering or animating. Clears both selection indexes and hides the banner
     * without resizing the preview before the base class cancels.
     */
    @Override
    public void onClickCancel() {
        if (isPreviewThreadPoolFinish() && !isPreviewThreadWorking && !AnimationCommon.isAnimationWorking) {
            hideTapHere();
            hideInAppBannerAnimated(true, null, false);
            isReturnToMain = true;
            selectedFilterIndex = -1;
            selectedFilterGroup = -1;
            super.onClickCancel();
        }
    }

    /**
     * Applies only when both group and filter are chosen; otherwise it hides the hint and cancels.
     * The group name is logged title-cased with spaces removed, e.g. "FILM classic" becomes
     * "FilmClassic".
     */
    @Override
    public void onClickApply() {
        if (isPreviewThreadPoolFinish() && !isPreviewThreadWorking && !AnimationCommon.isAnimationWorking) {
            if (selectedFilterGroup != -1 && selectedFilterIndex != -1) {

                String[] words = currentTheme.getFilterGroupName().split(" ");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < words.length; i++) {
                    sb.append(words[i].substring(0, 1).toUpperCase() + words[i].substring(1).toLowerCase());
                }
                JBCLog.logEvent("Filter", JBCLog.getParam("CategoryName", sb.toString()));
                JBCLog.logEvent("Filter", JBCLog.getParam("AllFilter", currentFilter.getFilterName2()));
                JBCLog.logEvent("FilterPack", JBCLog.getParams(sb.toString(), currentFilter.getFilterName2()));

                // Ownership of the current render passes to ImageService; nulling the field keeps
                // dismiss from releasing it.
                ImageService.sharedInstance().setPreviewBitmapInfo(effectedPreviewBitmapInfo);
                effectedPreviewBitmapInfo = null;
                // 필터 생성
                ArrayList<FunctionObject> tempFunctions = new ArrayList<>(); // 임시

                // The copies keep the chosen values for the action map while the live functions
                // are reset below.
                for (int i = 0; i < currentFunctions.size(); i++)
                    tempFunctions.add(currentFunctions.get(i).copy());

                for (int i = 0; i < tempFunctions.size(); i++) {
                    FunctionObject functionObject = tempFunctions.get(i);
                    // Blur geometry is stamped into the strength copy so processImage can repeat
                    // the blur without the touch view.
                    if (FunctionObject.FunctionType.kRKFunctionStrength.equalsIgnoreCase(functionObject.functionType)) {
                        float blurPositionX = filterBlurTouchView.getBlurX();
                        float blurPositionY = filterBlurTouchView.getBlurY();
                        float blurSize = filterBlurTouchView.getBlurRadius();
                        float blurDistance = filterBlurTouchView.getBlurDrawDistance();
                        functionObject.valueDict.put("blurX", blurPositionX);
                        functionObject.valueDict.put("blurY", blurPositionY);
                        functionObject.valueDict.put("blurRadius", blurSize);
                        functionObject.valueDict.put("blurDistance", blurDistance);
                    }
                    currentFunctions.get(i).resetValue();
                }

                // The map gets Group, Filter, RKFunctions and ShuffleValue on top of the base
                // keys; processImage reads exactly these four.
                HashMap actionInfo = createActionInfoAndProcessMap(progressValueList);
                actionInfo.put("Group", selectedFilterGroup);
                actionInfo.put("Filter", selectedFilterIndex);
                actionInfo.put("RKFunctions", tempFunctions);
                actionInfo.put("ShuffleValue", shuffleValue);

                selectedFilterIndex = -1;
                selectedFilterGroup = -1;

                // currentFunctions is emptied after copying, so the screen holds no function state
                // once the delegate takes over.
                currentFunctions.clear();
                delegate.actionControllerDidOK(actionInfo);

            } else {
                hideTapHere();
                delegate.actionControllerCancel(true);
            }
        }
    }

    /**
     * Registers a new action named after the filter with the original image size; the previously
     * selected action info is read before the new one is added, and both go into the map with the
     * class, upper-cased title and slider values.
     */
    @Override
    public HashMap createActionInfoAndProcessMap(ArrayList<?> progressValueList) {

        String filterKey = currentFilter.getFilterName2();
        ActionService actionService = ActionService.sharedInstance();

        ActionInfo preActionInfo = actionService.getSelectedActionInfo();
        ActionInfo currentActionInfo = actionService.addNewActionInfo(filterKey, filterKey, originalImageWidth, originalImageHeight);

        HashMap actionInfoMap = new HashMap();
        // To perform where (Class), what action (String), and how (Info)
        actionInfoMap.put("ActionClass", this.getClass());
        actionInfoMap.put("ActionName", titleString.toUpperCase());

        actionInfoMap.put("values", progressValueList);
        actionInfoMap.put("PreActionInfo", preActionInfo);
        actionInfoMap.put("CurActionInfo", currentActionInfo);

        return actionInfoMap;
    }

    /**
     * Replays an applied filter without any view: reloads texture-type functions with the stored
     * shuffle value, renders through a new FilterProcessManager with the final flag false, then
     * clears its caches and calls resetValue on every function object in the map.
     */
    public static JBBitmapInfo processImage(Context context, JBBitmapInfo imageBitmapInfo, HashMap actionMap) {

        int groupIndex = (int) actionMap.get("Group");
        int filterIndex = (int) actionMap.get("Filter");

        ArrayList<FunctionObject> functionObjects = (ArrayList<FunctionObject>) actionMap.get("RKFunctions");
        JBImage.JBImageTextureTransform shuffle = (JBImage.JBImageTextureTransform) actionMap.get("ShuffleValue");

        ThemeObject currentThemeObject = themes.get(groupIndex);
        FilterObject currentFilterObject = currentThemeObject.getFilterAt(filterIndex);
        FilterProcessManager processManager = new FilterProcessManager();

        for (int i = 0; i < functionObjects.size(); i++) {
            FunctionObject functionObject = functionObjects.get(i);
            if (FunctionObject.FunctionType.kRKFunctionTexture.equalsIgnoreCase(functionObject.functionType)
                    || FunctionObject.FunctionType.kRKFunctionLightLeak.equalsIgnoreCase(functionObject.functionType)
                    || FunctionObject.FunctionType.kRKFunctionFilmGrain.equalsIgnoreCase(functionObject.functionType)) {
                FilterProcessManager.refreshTextureWithFilter(currentFilterObject, functionObject, JBAssetUtil.BitmapType.PREVIEW, shuffle);
            }
        }

        JBBitmapInfo image = processManager.processedImage(imageBitmapInfo, currentThemeObject,
                currentFilterObject, functionObjects, false);

        processManager.clearAllCaches();
        for (int i = 0; i < functionObjects.size(); i++) {
            functionObjects.get(i).resetValue();
        }

        return image;
    }

    /**
     * Collapses the category layout with animation and always returns false.
     */
    public boolean hideCategoryLayout() {
        scrollCategoryLayout.toggleGroupLayoutState(true, false);
        return false;
    }

    /**
     * Back is consumed during animations and not at all once dismissed. An open filter list closes
     * and restores banner and hint; an open category layout either collapses back to this screen
     * or, when it was opened directly, cancels through the delegate. Every other case returns true
     * as well.
     */
    @Override
    public boolean onBackPressed() {
        if (AnimationCommon.isAnimationWorking) {
            return true;
        }

        if (isDismiss) {
            return false;
        }

        if (filterListLayout != null && filterListLayout.isShown()) {
            filterListLayout.hideLayout(new Runnable() {
                @Override
                public void run() {
                    showHideInAppBanner(true, null);
                    if (!JBTapHereView.getTapHere(context, "EDIT_FILTER_CATEGORY")) {
                        showTapHere();
                    }
                }
            });

            return true;

        } else if (scrollCategoryLayout.isShown()) {

            if (scrollCategoryLayout.isReturnToFilterController()) {
                scrollCategoryLayout.toggleGroupLayoutState(true, false,
                        new Runnable() {
                            @Override
                            public void run() {
                                showHideInAppBanner(true, null);
                                if (!JBTapHereView.getTapHere(context, "EDIT_FILTER_CATEGORY"))
                                    showTapHere();
                            }
                        });
                return true;
            } else {

                hideInAppBannerAnimated(true, null, false);
                hideTapHere();
                delegate.actionControllerFilterCategoryCancel();
            }

        } else {
            if (JBCAbstractInAppView.getSharedInAppView() != null) {
            }
        }
        return true;
    }

    /**
     * Runs once, guarded by isDismiss; releases views, bitmaps and the banner, resets the
     * selection statics and function values, and only then lets the base class dismiss.
     */
    @Override
    public void dismiss() {
        if (isDismiss) return;

        filterListLayout.removeAllViews();
        if (filterImageView != null) {
            filterImageView.setImageBitmap(null);
            filterImageView = null;
        }

        if (filterBlurTouchView != null) {
            filterBlurTouchView.resetAllValues();
            filterBlurTouchView = null;
        }

        filterThumbnailList.setAdapter(null);
        filterThumbnailAdapter = null;

        if (beforePreviewBitmapInfo != null) {
            JBImage.releaseBitmapInfo(beforePreviewBitmapInfo);
            beforePreviewBitmapInfo = null;
        }

        if (effectedPreviewBitmapInfo != null) {
            JBImage.releaseBitmapInfo(effectedPreviewBitmapInfo);
            effectedPreviewBitmapInfo = null;
        }

        selectedFilterIndex = -1;
        selectedFilterGroup = -1;

        subSeekBarLayout.removeAllViews();

        if (sliderFunctions != null) {
            for (int i = 0; i < sliderFunctions.size(); i++)
                sliderFunctions.get(i).resetValue();
            sliderFunctions.clear();
        }

        currentTheme = null;

        if (currentFunctions != null) {
            for (int i = 0; i < currentFunctions.size(); i++)
                currentFunctions.get(i).resetValue();
            currentFunction.resetValue();
        }

        currentFilter = null;
        currentFunction = null;
        previewCircleProgressBar = null;

        if (inAppBanner != null) {
            if (inAppBanner.getParent() != null && inAppBanner.getParent() instanceof ViewGroup) {
                ((ViewGroup) inAppBanner.getParent()).removeView(inAppBanner);
                inAppBanner = null;
            }
        }
        super.dismiss();
    }

    @Override
    public boolean isImmediatelyShow() {
        return false;
    }

    /**
     * After the category animation the overlay matrix is synced, the banner toggled, the hint
     * shown if not yet seen, and the thumbnail fade-in started 0.1 s later.
     */
    @Override
    public void onCategoryAnimationEnd() {
        refreshImageMatrix();
        showHideInAppBanner(true, null);
        if (!JBTapHereView.getTapHere(context, "EDIT_FILTER_CATEGORY"))
            showTapHere();

        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                animateFilterListAll();
            }
        }, 0.1f);
    }

    @Override
    public void onCategoryCancelListener() {
        // Cancelling the category layout only leaves the screen through the delegate when the
        // layout was not opened from this controller.
        if (!scrollCategoryLayout.isReturnToFilterController())
            delegate.actionControllerFilterCategoryCancel();
        showHideInAppBanner(true, null);
    }

    /**
     * Input stays blocked until clickedTheme's completion, which runs after the strip has
     * scrolled, collapses the category layout.
     */
    @Override
    public void onCategoryClickListener(final int clickedFilterCategory) {
        if (!AnimationCommon.isAnimationWorking) {
            JBCInteraction.beginIgnoringAllEvents();
            clickedTheme(clickedFilterCategory, -1, new Runnable() {
                @Override
                public void run() {
                    hideCategoryLayout();
                    JBCInteraction.endIgnoringAllEvents();
                }
            });
        }
    }

    /**
     * Only acts when a different group is chosen; the same group just runs the completion. It
     * binds the theme's functions, sets the title, shows the unfiltered preview, releases the last
     * render, hides the slider row and rebuilds the strip for filterIndex.
     */
    public void clickedTheme(final int filterCategoryIndex, final int filterIndex, final Runnable completion) {

        if (this.selectedFilterGroup != filterCategoryIndex) {
            currentFilter = null;
            ThemeObject selectedThemeObject = themes.get(filterCategoryIndex);
            currentTheme = selectedThemeObject;
            themeFunctionInit(selectedThemeObject);
            title.clear();
            title.add(selectedThemeObject.getFilterGroupName());
            menuTitle.setText(selectedThemeObject.getFilterGroupName().toUpperCase());
            // previewBitmapInfo, the unfiltered preview, is shown until a filter of the new theme
            // is rendered.
            filterImageView.setImageBitmap(previewBitmapInfo.getBitmap());

            JBImage.releaseBitmapInfo(effectedPreviewBitmapInfo);
            effectedPreviewBitmapInfo = null;

            this.selectedFilterGroup = filterCategoryIndex;
            this.selectedFilterIndex = filterIndex;
            toggleSeekBarLayout(false);
            filterThumbnailAdapter.resetFilterGroup(filterIndex, rootLayout.getMeasuredWidth());

            filterThumbnailList.setLastPositionX(filterThumbnailAdapter.getListLastPositionX());
            if (filterIndex == -1)
                filterThumbnailAdapter.setContentViewDefaultAlpha(0);

            filterThumbnailList.post(new Runnable() {
                @Override
                public void run() {
                    // -1 scrolls to the start. Otherwise the offset is the first child's width
                    // plus (filterIndex − 1) times the second child's width, minus half the spare
                    // width so the item is centred. Example: widths 100 and 90, list 1080,
                    // filterIndex 4 gives 100 + 270 = 370, minus (1080 − 90) / 2 = 495, so −125.
                    if (filterIndex == -1) {
                        filterThumbnailList.scrollTo(0);
                    } else {
                        int scrollPosition = 0;
                        for (int i = 0; i < filterIndex; i++) {
                            scrollPosition += i == 0 ? filterThumbnailList.getChildAt(0).getWidth() : filterThumbnailList.getChildAt(1).getWidth();
                        }
                        double center = (filterThumbnailList.getWidth() - filterThumbnailList.getChildAt(1).getWidth()) * 0.5;
                        scrollPosition = (int) (scrollPosition - center);
                        filterThumbnailList.scrollTo(scrollPosition);
                    }

                    if (completion != null) completion.run();
                }
            });

            // HideShuffle
            if (selectedFilterIndex == -1) {
                shuffle.setVisibility(View.INVISIBLE);
            }

            categoryTitleLayout.toggleBorderColor(ENABLED_GROUP_COLOR);

        } else {
            if (completion != null) completion.run();
        }
    }

    /**
     * Copies default-valued functions from the theme and takes the first as currentFunction. All
     * bars are untagged and hidden, then one bar per slider function is tagged, skinned and shown
     * in order, so the theme must have no more slider functions than seekBarList holds.
     */
    private void themeFunctionInit(ThemeObject selectedFilterObject) {
        currentFunctions = selectedFilterObject.copyFunctionsDefaultValue();
        currentFunction = currentFunctions.get(0);
        sliderFunctions = selectedFilterObject.getSeekBarFunctionsWithFunctions(currentFunctions);
        for (int i = 0; i < seekBarList.size(); i++) {
            JBSeekBar seekBar = seekBarList.get(i);
            seekBar.setTag(null);
            changeSeekBarVisibility(seekBar, View.GONE);
        }
        for (int i = 0; i < sliderFunctions.size(); i++) {
            JBSeekBar seekBar = seekBarList.get(i);
            seekBar.setTag(sliderFunctions.get(i));
            seekBar.setThumb(JBResource.getDrawable(sliderFunctions.get(i).sliderThumbName));
            setSeekBarPadding(currentTheme, currentFunction, seekBar, i, sliderFunctions.size());
            // Runs inside the loop, pushing the limits and defaults of every slider function to
            // their bars on each pass.
            updateSeekBarValues(sliderFunctions);
            changeSeekBarVisibility(seekBar, View.VISIBLE);
        }

        boolean filterStrength = false;
        for (int i = 0; i < currentFunctions.size(); i++) {
            String functionType = currentFunctions.get(i).functionType;
            // Any strength function turns on the blur view's touch mode; without one it is turned
            // off below.
            if (FunctionObject.FunctionType.kRKFunctionStrength.equalsIgnoreCase(functionType)) {
                filterBlurTouchView.changeTouchMode(true);
                filterStrength = true;
                break;
            }
        }

        if (!filterStrength) {
            filterBlurTouchView.changeTouchMode(false);
        }

        // Values are reset and all caches cleared so the first render of the new theme starts from
        // defaults.
        for (int i = 0; i < currentFunctions.size(); i++) {
            currentFunctions.get(i).resetValue();
        }
        processManager.clearAllCaches();
    }

    /**
     * Pushes each function's maximum, minimum and default to the bar at the same index through
     * changeSeekBarValues; null or empty input changes nothing.
     */
    private void updateSeekBarValues(ArrayList<FunctionObject> functionObjects) {
        if (functionObjects == null || functionObjects.isEmpty()) return;

        for (int i = 0; i < functionObjects.size(); i++) {
            FunctionObject functionObject = functionObjects.get(i);
            int minValue = (int) (functionObject.minimumValue * 100);
            int maxValue = (int) (functionObject.maximumValue * 100);
            float defaultValue = functionObject.defaultValue;
            int step = (int) (minValue / ((Math.abs(maxValue) + Math.abs(minValue)) / 100f));
            int thumbImageID = Utils.getResourceId(context, "drawable", functionObject.sliderThumbName);
            changeSeekBarValues(null, i, functionObject.maximumValue, functionObject.minimumValue, functionObject.defaultValue);
        }
    }

    /**
     * Linear, case-insensitive search returning the first function with that type, or null when
     * none matches.
     */
    public FunctionObject functionWithFunctions(ArrayList<FunctionObject> array, String functionType) {
        for (int i = 0; i < array.size(); i++) {
            FunctionObject functionObject = array.get(i);
            if (functionObject.functionType.equalsIgnoreCase(functionType)) {
                return functionObject;
            }
        }
        return null;
    }

    /**
     * Any existing "blurImage" in valueDict is released before a new blur is stored, so repeated
     * calls do not leak bitmaps. The radius is truncated to int, so 3.9 gives 3.
     */
    public void refreshBlurMaskWithFunction(FunctionObject functionObject, JBBitmapInfo imageBitmapInfo, float outRadius) {
        int width = imageBitmapInfo.getWidth();
        int height = imageBitmapInfo.getHeight();
        if (functionObject.valueDict.containsKey("blurImage"))
            JBImage.releaseBitmapInfo((JBBitmapInfo) functionObject.valueDict.get("blurImage"));
        functionObject.valueDict.put("blurImage", JBImage.BlurImage(((int) outRadius), imageBitmapInfo));
    }

    @Override
    public void onFilterListLayoutClosed(boolean isCancelled, float delay) {
        Log.e(TAG, "onFilterListLayoutClosed!!! : " + isCancelled);
        // A cancelled close hides the list after delay milliseconds without restoring banner or
        // hint; a normal close hides it and restores both.
        if (isCancelled) {
            filterListLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    filterListLayout.hideLayout();
                }
            }, (long) delay);
        } else {
            filterListLayout.hideLayout(new Runnable() {
                @Override
                public void run() {
                    showHideInAppBanner(true, null);
                    if (!JBTapHereView.getTapHere(context, "EDIT_FILTER_CATEGORY")) {
                        showTapHere();
                    }
                }
            });
        }
    }

    /**
     * For the same group clickedTheme changes nothing, so the strip is rebuilt and scrolled here
     * using the same centring as clickedTheme. clickedTheme then runs synchronously on the main
     * thread, clickedFilter renders without the blur flash, and the calling thread waits in short
     * sleeps until the preview pool is finished.
     */
    @Override
    public void onFilterListLayoutClicked(final int filterCategoryIndex, final int filterIndex) {
        if (!AnimationCommon.isAnimationWorking) {

            if (filterCategoryIndex == this.selectedFilterGroup) {
                filterThumbnailList.post(new Runnable() {
                    @Override
                    public void run() {
                        filterThumbnailAdapter.resetFilterGroup(filterIndex, rootLayout.getMeasuredWidth());
                        filterThumbnailList.setLastPositionX(filterThumbnailAdapter.getListLastPositionX());

                        filterThumbnailList.post(new Runnable() {
                            @Override
                            public void run() {
                                if (filterIndex == -1) {
                                    filterThumbnailList.scrollTo(0);
                                } else {
                                    int scrollPosition = 0;
                                    for (int i = 0; i < filterIndex; i++) {
                                        scrollPosition += i == 0 ? filterThumbnailList.getChildAt(0).getWidth() : filterThumbnailList.getChildAt(1).getWidth();
                                    }
                                    double center = (filterThumbnailList.getWidth() - filterThumbnailList.getChildAt(1).getWidth()) * 0.5;
                                    scrollPosition = (int) (scrollPosition - center);
                                    filterThumbnailList.scrollTo(scrollPosition);
                                }
                            }
                        });
                    }
                });
            }

            JBThread.runSyncOnMain(new Runnable() {
                @Override
                public void run() {
                    clickedTheme(filterCategoryIndex, filterIndex, null);
                }
            });

            clickedFilter(filterIndex, false);

            while (!isPreviewThreadPoolFinish()) {
                JBThread.sleepCurrentThreadUnException(0.05f);
            }
        }
    }

    /**
     * On the first end the hint, name fade, blur flash and a lift of the selected thumbnail play
     * with input blocked; once the banner is shown the blur hides, and unless the theme is premium
     * and unpurchased the preview pulses to 1.025 scale over 0.25 s and back over 0.3 s. Input is
     * released at either end point.
     */
    @Override
    public void onFilterListLayoutEnded(boolean isFirst) {
        refreshImageMatrix();

        if (isFirst) {

            JBCInteraction.beginIgnoringAllEvents();

            if (!JBTapHereView.getTapHere(context, "EDIT_FILTER_CATEGORY"))
                showTapHere();

            animateFilterNameTextValue(0.4f, 0.8f);

            filterBlurTouchView.toggleBlurUI(true, false, 0.1f, 0.5f);

            JBFilterThumbItemLayout clickedItemLayout = null;
            for (int i = 0; i < filterThumbnailList.getChildCount(); i++) {
                JBFilterThumbItemLayout itemLayout = (JBFilterThumbItemLayout) filterThumbnailList.getChildAt(i);
                // Thumbnail image tags hold the filter index as a String, so it is parsed before
                // comparing with selectedFilterIndex.
                if (Integer.valueOf((String) itemLayout.image.getTag()) == selectedFilterIndex) {
                    clickedItemLayout = itemLayout;
                    break;
                }
            }

            final JBFilterThumbItemLayout finalClickedItemLayout = clickedItemLayout;
            if (clickedItemLayout != null)
                animateFilterItem(finalClickedItemLayout, 0, false, true, 0.25f, 0.3f, null, null);

            showInAppBannerAnimated(true, new Runnable() {
                @Override
                public void run() {

                    // FullBlur
                    filterBlurTouchView.toggleBlurUI(false, false, 0.4f, 0.5f);

                    // FullImage
                    if (currentTheme.isPremium() && !JBCInAppService.getOwnedInApp("rookie.iap001.filter")) {
                        JBCInteraction.endIgnoringAllEvents();
                        return;
                    }

                    // The current scale is captured first so the second animation can return the
                    // preview to it after the pulse.
                    final float scaleX = filterImageView.getScaleX();
                    final float scaleY = filterImageView.getScaleX();

                    JBAnimator.animateView(filterImageView, 0.25f, new JBAnimator.AnimatorCallback() {
                        @Override
                        public void animatorAnimateView(View view, List<PropertyValuesHolder> outAnimators) {
                            outAnimators.add(JBAnimator.getScaleXHolder(1.025f));
                            outAnimators.add(JBAnimator.getScaleYHolder(1.025f));
                        }

                        @Override
                        public void animatorCompleted(boolean isCanceled) {
                            JBAnimator.animateView(filterImageView, 0.3f, new JBAnimator.AnimatorCallback() {
                                @Override
                                public void animatorAnimateView(View view, List<PropertyValuesHolder> outAnimators) {
                                    outAnimators.add(JBAnimator.getScaleXHolder(scaleX));
                                    outAnimators.add(JBAnimator.getScaleYHolder(scaleY));
                                }

                                @Override
                                public void animatorCompleted(boolean isCanceled) {
                                    JBCInteraction.endIgnoringAllEvents();
                                }
                            });
                        }
                    });
                }
            });

            showFreedDialog();
        }
    }

}
