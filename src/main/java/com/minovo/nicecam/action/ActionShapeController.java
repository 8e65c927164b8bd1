package com.minovo.nicecam.action;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.ui.JBSeekBar;
import com.minovo.nicecam.R;
import com.minovo.nicecam.action.adapter.ShapeDetailListAdapter;
import com.minovo.nicecam.deco.shape.ShapeApplyData;
import com.minovo.nicecam.deco.shape.ShapeObject;
import com.minovo.nicecam.deco.shape.ShapeSeekBarValues;
import com.minovo.nicecam.deco.shape.ShapeView;
import com.minovo.nicecam.inapp.InAppBanner;
import com.minovo.nicecam.inapp.InAppView;
import com.minovo.nicecam.root.RootControllerViewHolder;
import com.minovo.nicecam.root.delegate.ActionControllerDelegate;
import com.minovo.nicecam.service.ImageService;
import com.minovo.nicecam.ui.colorspoid.ColorSpoidView;
import com.minovo.nicecam.ui.horizontallistview.HorizontalListView;
import com.minovo.nicecam.util.SVGUtil;
import com.minovo.nicecam.util.animation.AnimationCommon;
import com.minovo.nicecam.util.animation.AnimatorCreator;
import com.minovo.nicecam.util.old.Executor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Controller for the shape decoration action.
 */
public class ActionShapeController extends ActionBaseController {
    private final String TAG = "ActionShapeController";
    /**
     * Holds default and current values for both seek bars, keyed by category and item; created in
     * setDefaultValues and set to null in dismiss, so it cannot be used after dismiss.
     */
    public ShapeSeekBarValues shapeValueManager;
    /**
     * Feeds the horizontal detail list; created in createBottomSubDetailLayout and set to null in
     * dismiss.
     */
    public ShapeDetailListAdapter categoryDetailAdapter;

    // Top View
    public ShapeView shapeView;
    /**
     * Holds shapeView; resizedShapeViewWithAnimate animates its height as the bottom panels move,
     * and its padding comes from the preview's display rect.
     */
    public LinearLayout topImageAreaLayout;

    // Bottom Sub View(Category Sub Menu)
    private int bottomCategoryListHeight;
    /**
     * The row heights below are read from dimension resources in setDefaultValues and then summed
     * into the total heights.
     */
    private int bottomDetailLineHeight;
    private int bottomDetailSeekBarHeight;
    private int bottomPaletteLayoutHeight;

    /**
     * Category icon row plus apply bar; used as the slide distance of bottomSubLayout and to
     * derive topSubCategoryHeight and the resize target.
     */
    private int bottomCategoryTotalHeight;
    /**
     * The detail list is exactly as tall as the category icon row.
     */
    private int bottomDetailListHeight;
    /**
     * List, seek bar row, palette row and apply bar together; also used as the translationY that
     * pushes any detail part fully below the screen.
     */
    public int bottomDetailTotalHeight;

    // In App Banner View
    public LinearLayout inAppBannerLayout;
    /**
     * Banner height; when hidden the banner is parked at Y = -inAppBannerLayoutHeight, just above
     * the top edge.
     */
    public int inAppBannerLayoutHeight;
    /**
     * True while the shape purchase is not owned; gates every banner animation and the restriction
     * on categories above index 1.
     */
    public boolean inAppBannerUse;
    /**
     * Whether the banner should be on screen now; changeShapeMenu sets it, and
     * resizedShapeViewWithAnimate and onStartTrackingTouch add the banner height when it is true.
     */
    public boolean inAppBannerShow;

    private LinearLayout bottomCategoryLayout;
    /**
     * Height of the top image area while the category row is shown: the display's long side minus
     * bottomCategoryTotalHeight.
     */
    private int topSubCategoryHeight;

    /**
     * The detail panel stacks the palette row, the seek bar row and the item list vertically.
     */
    public LinearLayout bottomDetailLayout;
    public LinearLayout bottomDetailListLayout;
    public LinearLayout bottomDetailSeekBarLayout;
    public LinearLayout bottomDetailPaletteLayout;

    /**
     * Colour picker built by createPaletteView; it gets touches from paletteBarListener, not from
     * its own listener.
     */
    public ColorSpoidView paletteBarView;
    private HorizontalListView categoryDetailList;

    /**
     * Which bottom panel is active; onBackPressed uses it to decide between leaving, asking to
     * discard, or going back to the categories.
     */
    private enum SHAPE_MENU {
        CATEGORY_MENU,
        DETAIL_MENU
    }

    private SHAPE_MENU currentMenu = SHAPE_MENU.CATEGORY_MENU;

    public InAppBanner inAppBanner;
    /**
     * Seek bar thumb offsets are set to one seventh of this, e.g. 70 px gives 10 px.
     */
    public int thumbSize;

    public ActionShapeController(Context context, RootControllerViewHolder viewHolder, ActionControllerDelegate delegate) {
        super(context, viewHolder, delegate);

        // The localized title becomes the initial label text; detailListItemClickListener later
        // replaces the list with the two progress names of the chosen item.
        title.add(context.getResources().getString(R.string.shape));
        functionTextList.addAll(title);
    }

    @Override
    public void setDefaultValues() {
        super.setDefaultValues();
        // Banner and premium handling are on only when this purchase is not owned.
        inAppBannerUse = !JBCInAppService.getOwnedInApp("rookie.iap003.shape");

        bottomPaletteLayoutHeight = (int) JBResource.getDimension("shape_palette_bar_layout_height");
        bottomCategoryListHeight = (int) JBResource.getDimension("shape_category_icon_size");
        bottomDetailLineHeight = (int) JBResource.getDimension("action_sub_bar_line_height");
        bottomDetailSeekBarHeight = (int) JBResource.getDimension("shape_seekbar_layout_height");

        // Example: a 60 px icon row and a 50 px apply bar give 110 px.
        bottomCategoryTotalHeight = bottomCategoryListHeight + bottomApplyLayoutHeight;

        bottomDetailListHeight = bottomCategoryListHeight;

        // Example: list 60 + seek bars 80 + palette 120 + apply 50 = 310 px.
        bottomDetailTotalHeight = bottomDetailListHeight
                + bottomDetailSeekBarHeight
                + bottomPaletteLayoutHeight
                + bottomApplyLayoutHeight;
        inAppBannerLayoutHeight = InAppBanner.getBannerHeight(InAppBanner.Type.SHAPE);
        // Example: a 1920 px long side minus 110 gives 1810 px; the long side is used whatever the
        // orientation.
        topSubCategoryHeight = (int) JBDevice.getDisplaySize().getLongLength() - bottomCategoryTotalHeight;

        shapeValueManager = new ShapeSeekBarValues();
        shapeValueManager.setDefaultValues(context);
    }

    @Override
    public void setSubMenuValues() {
        super.setSubMenuValues();
        thumbSize = (int) JBResource.getDimension("shape_thumb_size");
        useCompare = false;
        // Two seek bars, both ranging 0 to 100 with default 0; per-item defaults come from
        // shapeValueManager in onSeekBarReset, and per-item values in detailListItemClickListener.
        setSeekBarCount(2);
        seekBarMaxValueList.add(100.0F);
        seekBarMinValueList.add(0.0F);
        seekBarDefaultValueList.add(0.0F);
        seekBarMaxValueList.add(100.0F);
        seekBarMinValueList.add(0.0F);
        seekBarDefaultValueList.add(0.0F);

        // Thumb order matches the seek bar index; the second bar's thumb is replaced per item in
        // detailListItemClickListener.
        seekBarThumb.add(JBResource.getDrawable("bar_but_thickness"));
        seekBarThumb.add(JBResource.getDrawable("bar_but_off"));
    }

    @Override
    public void createBottomSubLayout() {
        super.createBottomSubLayout();
        // The detail panel is anchored above bottomApplyLayout, so that view must already exist
        // when this runs.
        createBottomSubDetailLayout();
    }

    @Override
    public void addMoreSubLayout() {
        super.addMoreSubLayout();
        // Grows bottomSubLayoutHeight by the icon row; changeToAction slides bottomSubLayout in
        // from this height plus the apply bar height.
        bottomSubLayoutHeight += bottomCategoryListHeight;

        // bottomCategoryLayout
        RelativeLayout.LayoutParams bottomCategoryLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomCategoryListHeight);
        bottomCategoryLayoutParam.addRule(RelativeLayout.ABOVE, bottomApplyLayout.getId());
        bottomCategoryLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bottomCategoryLayout = new LinearLayout(context);
        bottomCategoryLayout.setLayoutParams(bottomCategoryLayoutParam);
        bottomCategoryLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Five category icons; the array index is stored as the view tag and becomes
        // ShapeObject.selectedShapeCategoryPage on tap.
        Integer[] shapeCategoryResource = {
                R.drawable.shape_basic_switch, R.drawable.shape_letter_switch,
                R.drawable.shape_border_switch, R.drawable.shape_fancy_switch,
                R.drawable.shape_geometric_switch};

        // Horizontal padding is half of 15% of the screen width per side, e.g. 1080 px wide gives
        // 162, then 81 px per side.
        DisplayMetrics size = context.getResources().getDisplayMetrics();
        int side = (int) (size.widthPixels * 0.15f);
        side = side / 2;

        bottomCategoryLayout.setGravity(Gravity.CENTER);
        bottomCategoryLayout.setPadding(side, 0, side, 0);

        int itemSize = (int) JBResource.getDimension("shape_category_icon_size");
        int sideMargin = (int) JBResource.getDimension("shape_category_icon_side_margin");
        int spacing = (int) JBResource.getDimension("shape_category_icon_spacing");
        // Fixed width of the row: spacings between icons, two side margins and the icons, e.g.
        // 4*10 + 2*20 + 5*100 = 580 px.
        int allSpacing = spacing * (shapeCategoryResource.length - 1) + sideMargin * 2 + itemSize * shapeCategoryResource.length;
        // The leftover short-side width is split into six equal gaps, e.g. (1080 - 580) / 6 = 83
        // px.
        int gap = ((int) JBDevice.getDisplaySize().getShortLength() - allSpacing) / (shapeCategoryResource.length + 1);
        for (int i = 0; i < shapeCategoryResource.length; i++) {
            LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(itemSize, itemSize);

            // The first icon gets sideMargin + gap on its left, the last also gets sideMargin +
            // gap on its right, and each icon after the first gets spacing + gap on its left.
            if( i == 0 )
                ip.setMargins( sideMargin + gap, 0, 0, 0 );
            else if( i == shapeCategoryResource.length-1 )
                ip.setMargins( spacing + gap, 0, sideMargin + gap, 0 );
            else
                ip.setMargins( spacing + gap, 0, 0, 0 );

            ImageView newImageView = new ImageView(context);
            newImageView.setLayoutParams(ip);
            // categoryItemClickListener reads this index back with getTag.
            newImageView.setTag(i);
            newImageView.setImageResource(shapeCategoryResource[i]);
            newImageView.setOnClickListener(categoryItemClickListener);

            bottomCategoryLayout.addView(newImageView);
        }
        bottomSubLayout.addView(bottomCategoryLayout);
    }

    /**
     * Builds the detail panel (palette row, seek bar row, item list, top to bottom) anchored above
     * the apply bar; it starts INVISIBLE and becomes visible only when
     * showHideBottomDetailLayoutWithAnimate shows it.
     */
    public void createBottomSubDetailLayout() {
        // bottomDetailLayout
        RelativeLayout.LayoutParams bottomDetailLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomDetailLayoutParam.addRule(RelativeLayout.ABOVE, bottomApplyLayout.getId());
        bottomDetailLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bottomDetailLayout = new LinearLayout(context);
        bottomDetailLayout.setLayoutParams(bottomDetailLayoutParam);
        bottomDetailLayout.setOrientation(LinearLayout.VERTICAL);
        bottomDetailLayout.setVisibility(View.INVISIBLE);

        // bottomDetailPaletteLayout
        RelativeLayout.LayoutParams bottomDetailPaletteLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomPaletteLayoutHeight);
        bottomDetailPaletteLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bottomDetailPaletteLayout = new LinearLayout(context);
        bottomDetailPaletteLayout.setId(JBFeature.generateViewId());
        bottomDetailPaletteLayout.setLayoutParams(bottomDetailPaletteLayoutParam);
        bottomDetailPaletteLayout.setOrientation(LinearLayout.VERTICAL);
        bottomDetailPaletteLayout.setBackgroundColor(JBResource.getColor("shape_bottom_bg"));
        bottomDetailPaletteLayout.addView(createPaletteView());
        // Touches anywhere on the palette row go to paletteBarListener, which forwards them to
        // paletteBarView.
        bottomDetailPaletteLayout.setOnTouchListener(paletteBarListener);

        bottomDetailLayout.addView(bottomDetailPaletteLayout);

        // bottomDetailSeekBarLayout
        bottomDetailSeekBarLayout = createSeekBarLayout();
        bottomDetailLayout.addView(bottomDetailSeekBarLayout);

        LinearLayout.LayoutParams bottomDetailListLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomDetailListLayout = new LinearLayout(context);
        bottomDetailListLayout.setLayoutParams(bottomDetailListLayoutParam);
        categoryDetailList = new HorizontalListView(context);
        RelativeLayout.LayoutParams listLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomDetailListHeight);
        categoryDetailList.setLayoutParams(listLayoutParam);

        categoryDetailList.setOnItemClickListener(detailListItemClickListener);
        // The adapter gets the same height as the list so its items fit the row.
        categoryDetailAdapter = new ShapeDetailListAdapter(context, bottomDetailListHeight);
        categoryDetailList.setAdapter(categoryDetailAdapter);
        categoryDetailList.setBackgroundColor(JBResource.getColor("shape_bottom_bg"));

        bottomDetailListLayout.addView(categoryDetailList);
        bottomDetailLayout.addView(bottomDetailListLayout);

        // Inserting at index 0 places the panel first among actionLayout's children, so it draws
        // behind the views added later.
        actionLayout.addView(bottomDetailLayout, 0);
    }

    /**
     * Creates the banner at the top, starting off screen above; tapping it opens an InAppView,
     * which casts delegate to OnInAppViewListener, so the delegate must implement that interface
     * or the cast throws.
     */
    private void createInAppLayout() {
        // inAppBannerLayout
        RelativeLayout.LayoutParams inAppBannerLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, inAppBannerLayoutHeight);
        inAppBannerLayout = new LinearLayout(context);
        inAppBannerLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        inAppBannerLayout.setLayoutParams(inAppBannerLayoutParam);
        inAppBanner = InAppBanner.getBanner(context, InAppBanner.Type.SHAPE);
        inAppBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new InAppView(context, "Shape", (JBCAbstractInAppView.OnInAppViewListener) delegate).present(rootLayout, new HashMap<String, String>(), null);
            }
        });
        inAppBannerLayout.addView(inAppBanner);
        // Parked above the top edge; hideBottomLayoutWithAnimate only moves the banner when its Y
        // is exactly 0.
        inAppBannerLayout.setY((float)-inAppBannerLayoutHeight);
        actionLayout.addView(inAppBannerLayout);
    }

    /**
     * Swaps the main preview for a ShapeView showing the same preview bitmap; the padding is the
     * smaller of the image's left and top insets in its display rect, e.g. left 0 and top 120 give
     * 0 px on every side.
     */
    private void createImageLayout() {
        mainPreviewImage.setVisibility(View.INVISIBLE);
        RectF imageRect = mainPreviewAttacher.getDisplayRect();
        int imagePaddingSize = Math.min((int)imageRect.left, (int)imageRect.top);

        // topImageAreaLayout
        RelativeLayout.LayoutParams topImageAreaLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topSubCategoryHeight);
        topImageAreaLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topImageAreaLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        topImageAreaLayout = new LinearLayout(context);
        topImageAreaLayout.setLayoutParams(topImageAreaLayoutParam);
        topImageAreaLayout.setOrientation(LinearLayout.VERTICAL);
        topImageAreaLayout.setPadding(imagePaddingSize, imagePaddingSize, imagePaddingSize, imagePaddingSize);

        LinearLayout.LayoutParams shapeViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        shapeViewParams.gravity = Gravity.CENTER;

        shapeView = new ShapeView(context);
        shapeView.setLayoutParams(shapeViewParams);
        shapeView.setImageBitmap(previewBitmapInfo.getBitmap());
        shapeView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        topImageAreaLayout.addView(shapeView);

        // Index 0 puts the image area behind the panels and banner, so they draw over it as they
        // slide.
        actionLayout.addView(topImageAreaLayout, 0);
    }

    /**
     * Builds one horizontal row with seekBarCount bars and a divider below; every call replaces
     * seekBarList and appends each bar's default to progressValueList, so both lists share
     * indexes.
     */
    @Override
    public LinearLayout createSeekBarLayout() {
        seekBarList = new ArrayList<>();

        LinearLayout.LayoutParams seekBarLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout seekBarLayout = new LinearLayout(context);
        seekBarLayout.setOrientation(LinearLayout.VERTICAL);
        seekBarLayout.setLayoutParams(seekBarLayoutParam);

        // divider line below the seek bars
        LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomDetailLineHeight);
        View lineView = new View(context);
        lineView.setBackgroundColor(JBResource.getColor("shape_bottom_line_bg"));
        lineView.setLayoutParams(lineParam);

        LinearLayout.LayoutParams barLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomDetailSeekBarHeight);
        LinearLayout barLayout = new LinearLayout(context);
        barLayout.setLayoutParams(barLayoutParam);
        barLayout.setOrientation(LinearLayout.HORIZONTAL);
        barLayout.setBackgroundColor(JBResource.getColor("shape_bottom_bg"));
        for (int i = 0; i < seekBarCount; i++) {
            int sideMargin = (int) JBResource.getDimension("shape_seekbar_side_margin");
            int halfSpacing = (int) JBResource.getDimension("shape_seekbar_spacing") / 2;
            JBSeekBar seekBar = createSeekBar(context, seekBarThumb.get(i), seekBarMinValueList.get(i).floatValue(),
                    seekBarMaxValueList.get(i).floatValue(), seekBarDefaultValueList.get(i).floatValue(), this);
            LinearLayout.LayoutParams seekBarParam = (LinearLayout.LayoutParams) seekBar.getLayoutParams();
            seekBarParam.gravity = Gravity.CENTER;
            seekBar.setLayoutParams(seekBarParam);
            // Centres the thumb vertically, e.g. bar height 60 and thumb height 40 give 10 px top
            // and bottom.
            int verticalPadding = (seekBarHeight - seekBarThumb.get(i).getIntrinsicHeight()) / 2;
            // The first bar is padded from the left edge and the second toward the right edge,
            // with half the spacing on each side of the gap between them.
            if (i == 0) {
                seekBar.setPadding(sideMargin, verticalPadding, halfSpacing, verticalPadding);
            } else {
                seekBar.setPadding(halfSpacing, verticalPadding, sideMargin, verticalPadding);
            }
            seekBar.setThumbOffset(thumbSize / 7);
            seekBarList.add(seekBar);
            // setSeekBarValues reads this list by position, so index 0 must stay the first bar and
            // index 1 the second.
            progressValueList.add(seekBar.getDefaultValue());
            barLayout.addView(seekBar);
            // Returning true consumes every touch on the row background, so touches between the
            // bars do not reach views behind it.
            barLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        seekBarLayout.addView(barLayout);
        seekBarLayout.addView(lineView);
        return seekBarLayout;
    }

    @Override
    public void didShow() {
        super.didShow();
        // The banner and image layouts are built here, so inAppBannerLayout, topImageAreaLayout
        // and shapeView are null until didShow has run.
        createInAppLayout();
        createImageLayout();
        // createImageLayout left the main preview INVISIBLE; GONE also removes it from layout
        // while the ShapeView is shown.
        mainPreviewImage.setVisibility(View.GONE);
    }

    @Override
    public void willHide() {
        super.willHide();
        // Restores the main preview and hides the shape preview; needs shapeView, so didShow must
        // have run.
        mainPreviewImage.setVisibility(View.VISIBLE);
        shapeView.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getResizeTargetSize() {
        // The resize target is the screen height left above the category row and apply bar.
        return displayScreenHeight - bottomCategoryTotalHeight;
    }

    /**
     * A category tap sets the page and refreshes the adapter; if it differs from the category that
     * holds the current item, the palette and seek bars are pushed off screen so only the list
     * shows and the image area grows to topSubCategoryHeight, otherwise they are put back at 0 and
     * the image area shrinks to make room for the full panel.
     */
    private View.OnClickListener categoryItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShapeObject.selectedShapeCategoryPage = (int) v.getTag();
            categoryDetailAdapter.setSelectedCategory();

            boolean notDetailChange;
            if (ShapeObject.selectedShapeCategory != (int) v.getTag()) {
                bottomDetailPaletteLayout.setTranslationY(showHideSubLayoutPosition(true));
                bottomDetailSeekBarLayout.setTranslationY(showHideSubLayoutPosition(true));

                notDetailChange = false;
            } else {
                bottomDetailPaletteLayout.setTranslationY(showHideSubLayoutPosition(false));
                bottomDetailSeekBarLayout.setTranslationY(showHideSubLayoutPosition(false));

                notDetailChange = true;
            }
            changeShapeMenu(false, notDetailChange);
        }
    };

    /**
     * Over 0.3 s, slides every visible detail part down by bottomDetailTotalHeight and moves the
     * banner up out of view if it is exactly at Y 0; used before leaving through cancel or apply.
     */
    public void hideBottomLayoutWithAnimate() {
        JBAnimator.animateViews(0.3f, new JBAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> holders, List<Animator> additionalAnimator) {
                if (bottomDetailSeekBarLayout.getVisibility() == View.VISIBLE)
                    holders.add(JBAnimator.getVVH(bottomDetailSeekBarLayout, JBAnimator.getTranslationYHolder(bottomDetailTotalHeight)));
                if (bottomDetailPaletteLayout.getVisibility() == View.VISIBLE)
                    holders.add(JBAnimator.getVVH(bottomDetailPaletteLayout, JBAnimator.getTranslationYHolder(bottomDetailTotalHeight)));
                if (bottomDetailListLayout.getVisibility() == View.VISIBLE)
                    holders.add(JBAnimator.getVVH(bottomDetailListLayout, JBAnimator.getTranslationYHolder(bottomDetailTotalHeight)));
                // The null check covers calls before didShow has created the banner.
                if (inAppBannerUse && inAppBannerLayout != null && inAppBannerLayout.getY() == (float) 0.0f)
                    holders.add(JBAnimator.getVVH(inAppBannerLayout, JBAnimator.getTranslationYHolder(-inAppBannerLayoutHeight)));
            }
        });
    }

    /**
     * Looks up the bar by identity, takes that bar's default for the current item and pushes it
     * through onProgressChanged so the usual change path runs; then shows a "reset" label that
     * fades out after 500 ms and hides at the end.
     */
    @Override
    public void onSeekBarReset(SeekBar seekBar) {
        // Cancels any earlier reset fade so two fades never run on the label together.
        cancelResetAnimator();
        int seekIndex = seekBarList.indexOf(seekBar);

        Float defaultValue;
        if (seekIndex == 0) {
            defaultValue = shapeValueManager.getFirstDefaultValue(ShapeObject.selectedShapeCategory, ShapeObject.selectedShapeItem);
        } else {
            defaultValue = shapeValueManager.getSecondDefaultValue(ShapeObject.selectedShapeCategory, ShapeObject.selectedShapeItem);
        }
        ((JBSeekBar)seekBar).updateSeekBarValue(seekBarMinValueList.get(seekIndex), seekBarMaxValueList.get(seekIndex), defaultValue);
        this.onProgressChanged(seekBar, defaultValue, defaultValue.intValue(), true);

        textView.setText(JBResource.getString("reset").toUpperCase());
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
     * Maps a flag to a translationY: true gives bottomDetailTotalHeight (below the screen), false
     * gives 0 (resting place); the palette's translation is compared against these values to tell
     * the rows' state.
     */
    public int showHideSubLayoutPosition(boolean isShow) {
        if (isShow) {
            return bottomDetailTotalHeight;
        } else {
            return 0;
        }
    }

    /**
     * Builds, but does not start, an animator for the image area's height: isHide false targets
     * topSubCategoryHeight, true targets the long side minus bottomDetailTotalHeight, each plus
     * the banner height while the banner shows; e.g. 1920 - 310 + 100 = 1710 px.
     */
    public Animator resizedShapeViewWithAnimate(boolean isHide) {
        final int current = topImageAreaLayout.getHeight();
        int target = 0;
        if (!isHide) {
            if (!inAppBannerUse || !inAppBannerShow) {
                target = topSubCategoryHeight;
            } else {
                target = topSubCategoryHeight + inAppBannerLayoutHeight;
            }
        } else {
            if (!inAppBannerUse || !inAppBannerShow) {
                target = (int) JBDevice.getDisplaySize().getLongLength() - bottomDetailTotalHeight;
            } else {
                target = (int) JBDevice.getDisplaySize().getLongLength() - bottomDetailTotalHeight + inAppBannerLayoutHeight;
            }
        }

        ValueAnimator animator = ValueAnimator.ofInt(current, target);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Rewrites the layout height on every frame, so the area is laid out again each
                // time.
                RelativeLayout.LayoutParams topImageAreaLayoutParam = (RelativeLayout.LayoutParams) topImageAreaLayout.getLayoutParams();
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                topImageAreaLayoutParam.height = value.intValue();
                topImageAreaLayout.setLayoutParams(topImageAreaLayoutParam);
            }
        });
        return animator;
    }

    /**
     * isHide true returns to the category menu and false opens the detail menu; the banner,
     * category row, detail panel and image area animations play together for 300 ms, and on the
     * end the ShapeView is redrawn after a 50 ms delay.
     */
    public void changeShapeMenu(final boolean isHide, final boolean isNotDetailChange) {
        if (isHide) {
            currentMenu = SHAPE_MENU.CATEGORY_MENU;
        } else {
            currentMenu = SHAPE_MENU.DETAIL_MENU;
            categoryDetailAdapter.notifyDataSetInvalidated();
        }

        // Set before the animators are built: the banner slides in over the detail list of a
        // premium category and out otherwise, and resizedShapeViewWithAnimate allows for it.
        inAppBannerShow = !isHide && ShapeObject.isPremiumShape(ShapeObject.selectedShapeCategoryPage);

        // animation
        ArrayList<Animator> animationList = new ArrayList<>();
        // The null check skips the banner animation before didShow has created it.
        if (inAppBannerUse && inAppBannerLayout != null) {
            animationList.add(showHideInAppBannerViewAnimator());
        }

        animationList.add(showHideBottomSubLayoutWithAnimate(isHide));
        animationList.add(showHideBottomDetailLayoutWithAnimate(isHide));

        // When the purchase is not owned and the detail menu closes on a category above index 1,
        // the preview shape is cleared so nothing from it stays drawn.
        if (inAppBannerUse && isHide && ShapeObject.selectedShapeCategory > 1) {
            shapeView.resetAllValues(false);
            shapeView.removeResourceValues();
            shapeView.setCacheBitmap(null);
        }

        // isNotDetailChange picks the target height: true leaves room for the full detail panel,
        // false only for the category row.
        animationList.add(resizedShapeViewWithAnimate(isNotDetailChange));

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animationList);
        animatorSet.setDuration(300);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting the category to -1 after the slide makes cancel, apply and back treat
                // the screen as having no selection.
                if (inAppBannerUse && isHide && ShapeObject.selectedShapeCategory > 1)
                    ShapeObject.selectedShapeCategory = -1;

                // The 50 ms delay lets the last layout change settle before the ShapeView is
                // redrawn.
                shapeView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shapeView.setDrawState(ShapeView.DrawState.DRAWING);
                        shapeView.invalidate();
                    }
                }, 50);
            }
        });
        animatorSet.start();
    }

    /**
     * isHide true slides the category row up from bottomCategoryTotalHeight to 0 and makes it
     * visible at the start; false slides it down and hides it at the end.
     */
    private Animator showHideBottomSubLayoutWithAnimate(boolean isHide) {
        if (isHide) {
            ObjectAnimator animator = JBAnimator.getObjectAnimator(
                    bottomSubLayout,
                    JBAnimator.Property.TRANSLATION_Y,
                    bottomCategoryTotalHeight, 0,
                    JBAnimator.Interpolator.EaseType.EaseInOut,
                    JBAnimator.getCurrentCurveType());
            JBAnimator.setAnimatorLong(animator, 300, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    bottomSubLayout.setVisibility(View.VISIBLE);
                }
            });
            return animator;
        } else {
            ObjectAnimator animator = JBAnimator.getObjectAnimator(
                    bottomSubLayout,
                    JBAnimator.Property.TRANSLATION_Y,
                    0, bottomCategoryTotalHeight,
                    JBAnimator.Interpolator.EaseType.EaseInOut,
                    JBAnimator.getCurrentCurveType());
            JBAnimator.setAnimatorLong(animator, 300, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    bottomSubLayout.setVisibility(View.INVISIBLE);
                }
            });
            return animator;
        }
    }

    /**
     * Mirror of the category row: isHide true slides the detail panel down and hides it at the
     * end, false makes it visible at the start and slides it up to 0.
     */
    private Animator showHideBottomDetailLayoutWithAnimate(boolean isHide) {
        if (isHide) {
            ObjectAnimator animator = JBAnimator.getObjectAnimator(
                    bottomDetailLayout,
                    JBAnimator.Property.TRANSLATION_Y,
                    0, bottomDetailTotalHeight,
                    JBAnimator.Interpolator.EaseType.EaseInOut,
                    JBAnimator.getCurrentCurveType());
            JBAnimator.setAnimatorLong(animator, 300, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    bottomDetailLayout.setVisibility(View.INVISIBLE);
                }
            });
            return animator;
        } else {
            ObjectAnimator animator = JBAnimator.getObjectAnimator(
                    bottomDetailLayout,
                    JBAnimator.Property.TRANSLATION_Y,
                    bottomDetailTotalHeight, 0,
                    JBAnimator.Interpolator.EaseType.EaseInOut,
                    JBAnimator.getCurrentCurveType());
            JBAnimator.setAnimatorLong(animator, 300, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    bottomDetailLayout.setVisibility(View.VISIBLE);
                }
            });
            return animator;
        }
    }

    /**
     * Toggles the palette and seek bar rows together, using only the palette's translationY as the
     * state: if it is not at the off-screen value, both slide 0 to off, otherwise off to 0; the
     * int cast truncates, e.g. 309.7 becomes 309.
     */
    public ArrayList<Animator> bottomSubViewsAnimator() {
        ArrayList<Animator> resultList = new ArrayList<>();
        ObjectAnimator animator;
        ObjectAnimator animator2;
        if (showHideSubLayoutPosition(true) != (int) bottomDetailPaletteLayout.getTranslationY()) {
            animator = JBAnimator.getObjectAnimator(
                    bottomDetailPaletteLayout,
                    JBAnimator.Property.TRANSLATION_Y,
                    showHideSubLayoutPosition(false), showHideSubLayoutPosition(true));
            animator2 = JBAnimator.getObjectAnimator(
                    bottomDetailSeekBarLayout,
                    JBAnimator.Property.TRANSLATION_Y,
                    showHideSubLayoutPosition(false), showHideSubLayoutPosition(true));
        } else {
            animator = JBAnimator.getObjectAnimator(
                    bottomDetailPaletteLayout,
                    JBAnimator.Property.TRANSLATION_Y,
                    showHideSubLayoutPosition(true), showHideSubLayoutPosition(false));
            animator2 = JBAnimator.getObjectAnimator(
                    bottomDetailSeekBarLayout,
                    JBAnimator.Property.TRANSLATION_Y,
                    showHideSubLayoutPosition(true), showHideSubLayoutPosition(false));
        }
        resultList.add(animator);
        resultList.add(animator2);

        return resultList;
    }

    /**
     * Animates the banner's translation from its current Y to 0 when inAppBannerShow is true, or
     * to -inAppBannerLayoutHeight otherwise.
     */
    public Animator showHideInAppBannerViewAnimator() {
        float targetY = 0;
        if (!inAppBannerShow) {
            targetY = (float) -inAppBannerLayoutHeight;
        }
        return JBAnimator.getObjectAnimator(inAppBannerLayout, JBAnimator.Property.TRANSLATION_Y, inAppBannerLayout.getY(), targetY);
    }

    /**
     * Position 0 is the entry that returns to the categories; any other position selects item
     * position - 1 of the current page, loads its shape and restores its saved seek bar values.
     */
    private AdapterView.OnItemClickListener detailListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                changeShapeMenu(true, false);
            } else {
                // Commits the browsed page as the selected category; shapeValueManager is then
                // read under selectedShapeCategoryPage, which now equals it.
                ShapeObject.selectedShapeCategory = ShapeObject.selectedShapeCategoryPage;
                ShapeObject.selectedShapeItem = position - 1;

                String CN_SHAPE = "ActionShapeController";
                Log.i(CN_SHAPE, "selectedShapeCategory : " + ShapeObject.selectedShapeCategory);
                Log.i(CN_SHAPE, "selectedShapeItem : " + ShapeObject.selectedShapeItem);

                categoryDetailAdapter.notifyDataSetChanged();
                functionTextList.clear();
                // setTextValues reads these by seek bar index, so the first name must stay at 0
                // and the second at 1.
                functionTextList.add(shapeValueManager.getFirstProgressName(ShapeObject.selectedShapeCategory, ShapeObject.selectedShapeItem));
                functionTextList.add(shapeValueManager.getSecondProgressName(ShapeObject.selectedShapeCategory, ShapeObject.selectedShapeItem));

                int category = ShapeObject.selectedShapeCategory;
                int item = ShapeObject.selectedShapeItem;
                SVGUtil.JBDecoItemType types = ShapeObject.getShapeItemType(category, item);
                String fileName = ShapeObject.getShapeSourceFileName(category, item);
                String fullPaths;
                // SVG items load folder + fileName + ".svg"; other items keep fileName up to its
                // first dot and add ".jbp", e.g. folder "a/" and "b.png" give "a/b.jbp".
                if (types == SVGUtil.JBDecoItemType.JBDecoItemSVG) {
                    StringBuilder sbSVG = new StringBuilder(fileName);
                    sbSVG.insert(0, ShapeObject.getShapeCategoryFolder(category));
                    fullPaths = sbSVG.append(".svg").toString();
                } else {
                    StringBuilder sb = new StringBuilder(fileName.split("\\.")[0]);
                    sb.insert(0, ShapeObject.getShapeCategoryFolder(category));
                    fullPaths = sb.append(".jbp").toString();

                }

                // The cache is cleared and the type and fill set before loading, and values are
                // reset after, so the new resource starts clean.
                shapeView.setCacheBitmap(null);
                shapeView.setType(types);
                shapeView.setFill(ShapeObject.isShapeFill(category, item));
                shapeView.loadShapeResource(fullPaths);
                shapeView.resetAllValues(false);
                float tempFirstValue = 0;
                float tempSecondValue = 0;
                // Bar 0 takes the item's first value; bar 1 takes the second value and gets that
                // item's own thumb drawable.
                for (int j = 0; j < seekBarList.size(); j ++) {
                    JBSeekBar tempSeekBar = seekBarList.get(j);
                    float value = 0;
                    if (j == 0) {
                        value = shapeValueManager.getFirstValue(ShapeObject.selectedShapeCategoryPage, ShapeObject.selectedShapeItem);
                        tempFirstValue = value;
                    } else {
                        value = shapeValueManager.getSecondValue(ShapeObject.selectedShapeCategoryPage, ShapeObject.selectedShapeItem);
                        tempSecondValue = value;
                        tempSeekBar.setThumb(JBResource.getDrawable(shapeValueManager.getSecondProgressResId(ShapeObject.selectedShapeCategoryPage, ShapeObject.selectedShapeItem)));
                        // For the first four items of category 0 with a stored second value of 0,
                        // the raw progress is set to 100 instead of 0 before updateSeekBarValue
                        // applies the value.
                        if (value == 0 && ShapeObject.selectedShapeCategory == 0 && ShapeObject.selectedShapeItem < 4) {
                            tempSecondValue = 0;
                            tempSeekBar.setProgress(100);
                        } else {
                            tempSeekBar.setProgress(0);
                        }
                        // The thumb was just replaced, so the offset is set again.
                        tempSeekBar.setThumbOffset(thumbSize/7);
                    }
                    // Keeps progressValueList matched to what the bars now show, since
                    // setSeekBarValues reads it later.
                    progressValueList.set(j, value);
                    tempSeekBar.updateSeekBarValue(seekBarMinValueList.get(j), seekBarMaxValueList.get(j), value);
                }

                shapeValueManager.setFirstValue(ShapeObject.selectedShapeCategoryPage, ShapeObject.selectedShapeItem, tempFirstValue);
                shapeValueManager.setSecondValue(ShapeObject.selectedShapeCategoryPage, ShapeObject.selectedShapeItem, tempSecondValue);
                shapeView.setSeekBarValues(tempFirstValue, tempSecondValue, false);
                shapeView.setShapeValues();
                // When the palette and seek bars are parked off screen (the first item picked in a
                // newly opened category), they slide in while the image area shrinks to make room;
                // otherwise nothing moves.
                if (showHideSubLayoutPosition(true) == (int) bottomDetailPaletteLayout.getTranslationY()) {
                    ArrayList<Animator> animationList = new ArrayList<>();
                    animationList.addAll(bottomSubViewsAnimator());
                    animationList.add(resizedShapeViewWithAnimate(true));
                    animatorSet = new AnimatorSet();
                    animatorSet.playTogether(animationList);
                    animatorSet.setDuration(300);
                    animatorSet.setStartDelay(1);
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            shapeView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    shapeView.setDrawState(ShapeView.DrawState.DRAWING);
                                    shapeView.invalidate();
                                }
                            }, 50);
                        }
                    });
                    animatorSet.start();
                }
            }
        }
    };

    /**
     * ACTION_DOWN and ACTION_MOVE both update the picker and apply its colour to the shape;
     * returning true for ACTION_DOWN is what keeps the following move events coming to this
     * listener.
     */
    private View.OnTouchListener paletteBarListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    paletteBarView.onTouchEventAction(event);
                    shapeView.setCustomColorValue(paletteBarView.getSelectedColor());
                    break;
                case MotionEvent.ACTION_MOVE:
                    paletteBarView.onTouchEventAction(event);
                    shapeView.setCustomColorValue(paletteBarView.getSelectedColor());
                    break;
            }
            return true;
        }
    };

    /**
     * Builds the colour picker centred in the palette row, with the top margin splitting the spare
     * height, e.g. (120 - 40) / 2 = 40 px.
     */
    private ColorSpoidView createPaletteView() {
        int paletteWidth = (int) JBResource.getDimension("shape_palette_bar_width");
        int paletteHeight = (int) JBResource.getDimension("shape_palette_bar_height");
        int paletteMargin = (int) JBResource.getDimension("shape_palette_bar_side_margin");
        int paletteHeightMargin = (bottomPaletteLayoutHeight - paletteHeight) / 2;
        // After this check the width is always the short side minus the margin, e.g. 1080 - 40 =
        // 1040 px.
        if ((int) JBDevice.getDisplaySize().getShortLength() != paletteWidth + paletteMargin) {
            paletteWidth = (int) JBDevice.getDisplaySize().getShortLength() - paletteMargin;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(paletteWidth, paletteHeight);
        params.gravity = Gravity.CENTER;
        params.setMargins(0, paletteHeightMargin , 0 , 0);
        paletteBarView = new ColorSpoidView(context, true);
        paletteBarView.setLayoutParams(params);

        BitmapDrawable bitmap = (BitmapDrawable) JBResource.getDrawable("text_color_palette_bar");
        // The bitmap is scaled up only when the bar is wider than the drawable's bounds; otherwise
        // it is used as is.
        if (paletteWidth > bitmap.getBounds().width()) {
            paletteBarView.setImageBitmap(Bitmap.createScaledBitmap(bitmap.getBitmap(), paletteWidth, paletteHeight, true));
        } else {
            paletteBarView.setImageBitmap(bitmap.getBitmap());
        }
        return paletteBarView;
    }

    @Override
    public ArrayList<Animator> changeToAction() {
        ArrayList<Animator> animationList = super.changeToAction();
        Animator animator = AnimatorCreator.createTranslateYAnimator(bottomSubLayout, bottomSubLayoutHeight+bottomApplyLayoutHeight, 0, null);
        animator.setDuration(300);
        animationList.add(animator);
        return animationList;
    }

    @Override
    public ArrayList<Animator> changeToMenu(boolean isAnimate) {
        ArrayList<Animator> animationList = super.changeToMenu(isAnimate);
        long duration;
        if (isAnimate)
            duration = 300;
        else
            duration = 1;

        Animator animator = AnimatorCreator.createTranslateYAnimator(bottomSubLayout, 0, bottomSubLayout.getHeight()+bottomApplyLayout.getHeight(), null);
        animator.setDuration(duration);
        animationList.add(animator);
        return animationList;
    }

    @Override
    public void setTextValues(int index, float value) {
        int intValue = Math.round(value);
        String strValue;
        if (intValue == 0) {
            strValue = String.valueOf(intValue);
        } else {
            strValue = String.format("%+d", intValue);
        }

        String valueStr = functionTextList.get(index);
        StringBuilder stringBuilder = new StringBuilder(valueStr);
        stringBuilder.append("  ");
        stringBuilder.append(strValue);
        textView.setText(stringBuilder.toString());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        super.onStartTrackingTouch(seekBar);
        if (!inAppBannerShow)
            textView.setY(shapeView.getBottom() - textPositionGapY);
        else
            textView.setY(shapeView.getBottom() - textPositionGapY - inAppBannerLayoutHeight);
        if (ShapeObject.isSpecialShape(ShapeObject.selectedShapeCategory, ShapeObject.selectedShapeItem)) {
            shapeView.removeSpecialTempBitmap();
            setSeekBarValues();
        }
    }

    @Override
    public void runProcessQueue(boolean intervalUpdate) {
        setSeekBarValues();
    }

    /**
     * Rounds the stored progress values, e.g. 33.6 gives 34, sends them to the ShapeView and saves
     * them under the selected category and item; index 0 is the first value and every later index
     * the second.
     */
    private void setSeekBarValues() {
        float tempFirstValue = 0;
        float tempSecondValue = 0;
        for (int i = 0; i < progressValueList.size(); i ++) {
            Float value = progressValueList.get(i);
            if (i == 0) {
                tempFirstValue = Math.round(value);
            } else {
                tempSecondValue = Math.round(value);
            }
        }
        shapeView.setSeekBarValues(tempFirstValue, tempSecondValue, true);
        shapeValueManager.setFirstValue(ShapeObject.selectedShapeCategory, ShapeObject.selectedShapeItem, tempFirstValue);
        shapeValueManager.setSecondValue(ShapeObject.selectedShapeCategory, ShapeObject.selectedShapeItem, tempSecondValue);
    }

    @Override
    public void dismiss() {
        // Releases the preview values, palette bitmap, adapter and value manager, and resets the
        // static ShapeObject selection; nothing that uses shapeValueManager or
        // categoryDetailAdapter may run afterwards.
        super.dismiss();
        Log.e("test", "shape dismiss");
        shapeView.resetAllValues(true);

        paletteBarView.setImageBitmap(null);
        categoryDetailList.setAdapter(null);
        categoryDetailAdapter = null;
        shapeValueManager.removeAllValues();
        shapeValueManager = null;
        ShapeObject.resetSelectedCategoryValues();
    }

    /**
     * Removes "ShapeData" from the map, so the entry is used up, and draws that shape onto the
     * input image.
     */
    public static JBBitmapInfo processImage(Context context, JBBitmapInfo inputBitmapInfo, HashMap actionInfoMap) {
        ShapeApplyData shapeApplyData = (ShapeApplyData) actionInfoMap.remove("ShapeData");
        return ShapeApplyData.drawShapeResource(context, inputBitmapInfo, shapeApplyData);
    }

    @Override
    public void onClickCancel() {
        if (ShapeObject.selectedShapeCategory == -1 || ShapeObject.selectedShapeItem == -1) {
            hideBottomLayoutWithAnimate();
            super.onClickCancel();
        } else {
            delegate.actionControllerCreateDialog(null,
                    context.getString(R.string.discard_message), context.getString(R.string.ok), context.getString(R.string.cancel), new Executor() {
                        @Override
                        public void execute() {
                            hideBottomLayoutWithAnimate();
                            delegate.actionControllerCancel(false);
                        }
                    }, null);
        }
    }

    @Override
    public void onClickApply() {
        super.onClickApply();

        if (ShapeObject.selectedShapeCategory == -1 || ShapeObject.selectedShapeItem == -1) {
            delegate.actionControllerCancel(true);
        } else {
            if (!inAppBannerUse || ShapeObject.selectedShapeCategory <= 1) {
                hideBottomLayoutWithAnimate();
                ShapeApplyData shapeApplyData = shapeView.createApplyDate();
                ImageService instance = ImageService.sharedInstance();
                instance.setPreviewBitmapInfo(ShapeApplyData.drawShapeResource(context, instance.getPreviewBitmapInfo(), shapeApplyData));

                // The event name is the category's tag, an underscore and the item index padded to
                // three digits, e.g. item 7 gives "_007".
                String category = ShapeObject.shapeCategoryList.get(ShapeObject.selectedShapeCategory).getFlurry();
                String eventPackage = category;
                String name = eventPackage + "_" + String.format("%03d", ShapeObject.selectedShapeItem);

                JBCLog.logEvent("Shape", JBCLog.getParams("ShapePack", eventPackage));
                JBCLog.logEvent("Shape", JBCLog.getParams("ShapeName", name));
                JBCLog.logEvent("ShapePack", JBCLog.getParams(eventPackage, name));

                Float value = progressValueList.get(0);
                // Thickness is logged only when the first bar differs from that item's default.
                if (value != shapeValueManager.getFirstDefaultValue(ShapeObject.selectedShapeCategory, ShapeObject.selectedShapeItem)) {
                    JBCLog.logEvent("Shape", JBCLog.getParams("ShapeStyle", "Thickness"));
                }
                if (shapeView.useRounding()) {
                    JBCLog.logEvent("Shape", JBCLog.getParams("ShapeStyle", "Rounding"));
                }
                if (shapeView.useOpacity()) {
                    JBCLog.logEvent("Shape", JBCLog.getParams("ShapeStyle", "Opacity"));
                }
                // The colour is logged as uppercase hex of its int value, e.g. 0xFFFF0000 gives
                // "#FFFF0000".
                JBCLog.logEvent("Shape", JBCLog.getParams("ShapeColor", "#" + Integer.toHexString(shapeView.getShapeColor()).toUpperCase()));

                // The original size is replaced by the size of the rect the apply data gives for
                // it, with fractions truncated.
                RectF rect = shapeApplyData.getBitmapResizeRect(originalImageWidth, originalImageHeight);
                originalImageWidth = (int) rect.width();
                originalImageHeight = (int) rect.height();

                HashMap actionInfoAndProcessMap = createActionInfoAndProcessMap(progressValueList);
                // processImage finds the shape data under this key.
                actionInfoAndProcessMap.put("ShapeData", shapeApplyData);
                delegate.actionControllerDidOK(actionInfoAndProcessMap);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        if (AnimationCommon.isAnimationWorking) {
            return true;
        } else if (isDismiss) {
            return false;
        } else if (currentMenu == SHAPE_MENU.CATEGORY_MENU && ShapeObject.selectedShapeCategory != -1 && ShapeObject.selectedShapeItem != -1) {
            delegate.actionControllerCancelWithDialog(null, context.getString(R.string.discard_message), context.getString(R.string.ok), context.getString(R.string.cancel));
            return true;
        } else if (currentMenu == SHAPE_MENU.CATEGORY_MENU && (ShapeObject.selectedShapeCategory == -1 || ShapeObject.selectedShapeItem == -1)) {
            return false;
        } else {
            changeShapeMenu(true, false);
            return true;
        }
    }

}
