/*
 * Builds a grid of filter-category tiles, one per entry of ActionFilterController.themes. Each
 * tile is a RelativeLayout holding the category picture, its label image and, for premium themes
 * whose purchase is not owned, a lock overlay. The container handles touches itself: it hit-tests
 * raw coordinates against tile rectangles cached on the first down event and dims the tile under
 * the finger. On release it reports the hit index to the CategoryClickDelegate and moves a shared
 * outline view onto the selected tile. Callers set the delegate, call setUI and enable touch
 * first; clean tears everything down so setUI can rebuild.
 */
package com.minovo.nicecam.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.minovo.nicecam.R;
import com.minovo.nicecam.action.ActionFilterController;
import com.minovo.nicecam.filter.ThemeObject;
import com.minovo.nicecam.util.old.Common;

import java.util.ArrayList;

public class RKFilterCategoryLayout extends LinearLayout implements View.OnTouchListener {
    private static final String TAG = "FilterCategoryLayout";
    /**
     * All three tables are indexed by theme position, so at most ten themes have entries. The
     * first four in-app slots are 0 and are read only for premium themes.
     */
    private final Integer[] CATEGORY_INAPP_RES = new Integer[]{0, 0, 0, 0, R.drawable.fx_ur_inapp, R.drawable.fx_vf_inapp, R.drawable.fx_mm_inapp, R.drawable.fx_wl_inapp, R.drawable.fx_fm_inapp, R.drawable.fx_ac_inapp};
    private final Integer[] CATEGORY_INAPP_TEXT_RES = new Integer[]{0, 0, 0, 0, R.drawable.fx_ur_inapp_text, R.drawable.fx_vf_inapp_text, R.drawable.fx_mm_inapp_text, R.drawable.fx_wl_inapp_text, R.drawable.fx_fm_inapp_text, R.drawable.fx_ac_inapp_text};
    private final Integer[] CATEGORY_TEXT_RES = new Integer[]{R.drawable.fx_om_text, R.drawable.fx_nb_text, R.drawable.fx_vc_text, R.drawable.fx_hr_text, R.drawable.fx_ur_text, R.drawable.fx_vf_text, R.drawable.fx_mm_text, R.drawable.fx_wl_text, R.drawable.fx_fm_text, R.drawable.fx_ac_text};
    private ArrayList<RelativeLayout> categoryImageList;
    private ArrayList<Rect> categoryImageRect;
    private ArrayList<RelativeLayout> categoryList;
    private ArrayList<ImageView> categoryPremiumImageList;
    private int childWidth;
    private int childHeight;
    private int textWidth;
    private int textHeight;
    private int textPadding;
    private JBBorderedImageView borderImage;
    private boolean isPremium;
    private CategoryClickDelegate categoryDelegate;
    /**
     * Set when a release lands on a tile other than the current selection; isSelectedCategory
     * reads and clears it.
     */
    private boolean isSelectedCategory;
    /**
     * While this is false, onTouch still consumes events but does nothing else.
     */
    private boolean isTouchEnable;

    public RKFilterCategoryLayout(Context context) {
        super(context);
        this.categoryImageList = new ArrayList<>();
        this.categoryImageRect = new ArrayList<>();
        this.categoryList = new ArrayList<>();
        this.categoryPremiumImageList = new ArrayList<>();
        this.isPremium = false;
        this.isSelectedCategory = false;
        this.isTouchEnable = false;
        setOrientation(LinearLayout.VERTICAL);
        setOnTouchListener(this);
        if (JBDevice.getScreenType().isPhone())
            this.textPadding = JBResource.getPxInt(6.0f);
        else
            this.textPadding = JBResource.getPxInt(10.0f);
    }

    public boolean isSelectedCategory() {
        // Reading resets the flag, so a second call returns false until the next qualifying
        // release.
        boolean isSelect = this.isSelectedCategory;
        this.isSelectedCategory = false;
        return isSelect;
    }

    public void setOnFilterGroupClickDelegate(CategoryClickDelegate delegate) {
        this.categoryDelegate = delegate;
    }

    public void setUI(int w, int h, int textWidth, int textHeight) {
        this.childWidth = w;
        this.childHeight = h;
        this.textWidth = textWidth;
        this.textHeight = textHeight;
        int orientation = getResources().getConfiguration().orientation;
        // Orientation 1 is portrait, so a tablet held upright gets one tile per row and every
        // other case gets two per row.
        if (Common.isTablet && orientation == 1) {
            setPortaitUI();
        } else {
            setLandscapeUI();
        }
    }

    private void setPortaitUI() {
        for (int i = 0; i < ActionFilterController.themes.size(); i++) {
            addView(createChildLayout(i));
        }
    }

    private void setLandscapeUI() {
        int currentIndex = 0;
        // The row count is size/2 by integer division, and each row takes the next two themes in
        // order. For example, 10 themes give 5 rows covering indexes 0 to 9.
        for (int i = 0; i < ActionFilterController.themes.size() / 2; i++) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = 0; j < 2; j++) {
                rowLayout.addView(createChildLayout(currentIndex));
                currentIndex++;
            }
            addView(rowLayout);
        }
    }

    private RelativeLayout createChildLayout(int i) {
        ThemeObject themeObject = ActionFilterController.themes.get(i);
        // This is overwritten on each call, so after building it holds the flag of the last tile
        // created, which refreshViews reads.
        this.isPremium = themeObject.isPremium();
        Context ctx = getContext();
        float groupChildSpacing = ctx.getResources().getDimension(R.dimen.filter_category_item_spacing);
        double acutalRationalDPI = ctx.getResources().getDisplayMetrics().density;
        // At a fractional density the spacing is rounded, so 7.5px becomes 8. Otherwise the int
        // cast below truncates it.
        if (acutalRationalDPI - Math.floor(acutalRationalDPI) > 0.0d)
            groupChildSpacing = Math.round(groupChildSpacing);
        int verticalChildSpacing = (int) groupChildSpacing;
        // The tile is one spacing wider and taller than the picture. The picture's right and
        // bottom margins fill that extra strip, leaving a gap before the next tile.
        android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(this.childWidth + verticalChildSpacing, this.childHeight + verticalChildSpacing);

        RelativeLayout relativeLayout = new RelativeLayout(ctx);
        relativeLayout.setLayoutParams(params);

        android.widget.RelativeLayout.LayoutParams curParams = new android.widget.RelativeLayout.LayoutParams(this.childWidth, this.childHeight);
        curParams.setMargins(0, 0, verticalChildSpacing, verticalChildSpacing);

        // The picture and label are added first, so they are children 0 and 1, which onTouch
        // relies on when it highlights a tile.
        ImageView filterGroupImage = new ImageView(getContext());
        filterGroupImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        filterGroupImage.setLayoutParams(curParams);
        filterGroupImage.setImageDrawable(JBResource.getDrawableForTablet(themeObject.getFilterGroupImage()));
        relativeLayout.addView(filterGroupImage);

        RelativeLayout.LayoutParams curTextParams = new RelativeLayout.LayoutParams(this.textWidth, this.textHeight);
        // Rules 11 and 12 pin the label to the tile's right and bottom edges, inset by
        // textPadding.
        curTextParams.addRule(11);
        curTextParams.addRule(12);
        curTextParams.setMargins(0, 0, this.textPadding, this.textPadding);

        ImageView filterGroupTextImage = new ImageView(getContext());
        filterGroupTextImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        filterGroupTextImage.setLayoutParams(curTextParams);
        filterGroupTextImage.setImageDrawable(JBResource.getDrawableForTablet(CATEGORY_TEXT_RES[i]));
        relativeLayout.addView(filterGroupTextImage);

        // The overlay is added only while the purchase is not owned; refreshViews removes these
        // overlays once it is.
        if (this.isPremium && !JBCInAppService.getOwnedInApp("rookie.iap001.filter")) {
            ImageView premiumImageView = new ImageView(getContext());
            premiumImageView.setLayoutParams(new ViewGroup.LayoutParams(this.childWidth, this.childHeight));
            premiumImageView.setImageResource(CATEGORY_INAPP_TEXT_RES[i]);
            premiumImageView.setBackgroundResource(CATEGORY_INAPP_RES[i]);
            relativeLayout.addView(premiumImageView);
            this.categoryPremiumImageList.add(premiumImageView);
        }

        // A new outline view is made per tile, but the field keeps only the last one. It uses
        // curParams, so it matches the picture area. It is not added here; refreshGroupBorder
        // attaches it to the selected tile.
        this.borderImage = new JBBorderedImageView(getContext());
        this.borderImage.setLayoutParams(curParams);
        this.borderImage.setBorderColor(-1);
        this.borderImage.setBorderWidth(JBResource.getPxInt(1.0f));
        this.borderImage.setBorderEnable(true);

        // Both lists get the same tile. categoryList drives the hit rectangles and border
        // placement, and categoryImageList drives the highlighting.
        this.categoryList.add(relativeLayout);

        this.categoryImageList.add(relativeLayout);

        return relativeLayout;
    }

    private void setGroupChildRect() {
        for (int i = 0; i < this.categoryList.size(); i++) {
            Rect convertRect = new Rect();
            RelativeLayout imageView = this.categoryList.get(i);
            // The rectangles are taken once, after layout, in global coordinates, and onTouch
            // compares them with raw event coordinates. They stay cached until clean empties the
            // list.
            imageView.getGlobalVisibleRect(convertRect);
            this.categoryImageRect.add(convertRect);
        }
    }

    public void setTouchEnable(boolean enable) {
        this.isTouchEnable = enable;
    }

    public void refreshGroupBorder() {
        // A view can have only one parent, so the outline is detached first; addView would throw
        // otherwise. borderImage must be non-null, meaning setUI has run and clean has not.
        ViewGroup mOldParent = (ViewGroup) this.borderImage.getParent();
        if (mOldParent != null) {
            mOldParent.removeView(this.borderImage);
        }
        // -1 means no group is selected, so the outline is only removed.
        if (ActionFilterController.selectedFilterGroup != -1) {
            this.categoryList.get(ActionFilterController.selectedFilterGroup).addView(this.borderImage);
        }
    }

    public void refreshViews() {
        // This uses the last tile's premium flag. The list is walked from the end so that each
        // remove(i) leaves the lower indexes unchanged.
        if (this.isPremium && JBCInAppService.getOwnedInApp("rookie.iap001.filter")) {
            for (int i = this.categoryPremiumImageList.size() - 1; i >= 0; i--) {
                ImageView premiumView = this.categoryPremiumImageList.remove(i);
                ViewParent parent;
                if (premiumView != null && premiumView.getParent() != null && (premiumView.getParent() instanceof ViewGroup)) {
                    parent = premiumView.getParent();
                    ((ViewGroup) parent).removeView(premiumView);
                }
            }
            this.categoryPremiumImageList.clear();
        }
    }

    public boolean onTouch(View view, MotionEvent event) {
        if (this.isTouchEnable) {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            switch (event.getAction()) {
                // Case 0 is ACTION_DOWN, and the first press after layout fills the rectangle
                // cache.
                case 0:
                    if (this.categoryImageRect.isEmpty()) {
                        setGroupChildRect();
                        break;
                    }
                    break;
                // Case 1 is ACTION_UP. Every tile's highlight is cleared, and the tile containing
                // the point is reported to the delegate and gets the outline. isSelectedCategory
                // is set only when that index differs from the current selection.
                case 1:
                    for (int i = 0; i < this.categoryImageRect.size(); i++) {
                        for (int j = 0; j < 2; j++) {
                            this.categoryImageList.get(i).getChildAt(j).setSelected(false);
                            this.categoryImageList.get(i).getChildAt(j).setAlpha(1.0f);
                        }
                        if (this.categoryImageRect.get(i).contains(x, y)) {
                            if (ActionFilterController.selectedFilterGroup != i) {
                                this.isSelectedCategory = true;
                            }
                            this.categoryDelegate.onCategoryClickListener(i);
                            refreshGroupBorder();
                        }
                    }
                    break;
            }
            // This runs for every action, including move and up, so the tile under the finger is
            // marked selected and dimmed to 0.5 while the others return to full opacity. For
            // example, a point inside rectangle 3 dims children 0 and 1 of tile 3.
            for (int i = 0; i < this.categoryImageRect.size(); i++) {
                if (this.categoryImageRect.get(i).contains(x, y)) {
                    for (int j = 0; j < 2; j++) {
                        this.categoryImageList.get(i).getChildAt(j).setSelected(true);
                        this.categoryImageList.get(i).getChildAt(j).setAlpha(0.5f);
                    }
                } else {
                    for (int j = 0; j < 2; j++) {
                        this.categoryImageList.get(i).getChildAt(j).setSelected(false);
                        this.categoryImageList.get(i).getChildAt(j).setAlpha(1.0f);
                    }
                }
            }
        }
        // Returning true always consumes the event, so the gesture keeps coming here even with
        // touch disabled.
        return true;
    }

    public void filterGroupCancelListener() {
        this.categoryDelegate.onCategoryCancelListener();
    }

    public void clean() {
        // Removes the children without requesting a layout pass. The cleared rectangle list makes
        // the next down event recompute the hit areas.
        removeAllViewsInLayout();
        this.categoryList.clear();
        this.categoryImageList.clear();
        this.categoryImageRect.clear();
        this.borderImage = null;
    }

    /**
     * Of these, only onCategoryClickListener and onCategoryCancelListener are called from this
     * class.
     */
    public interface CategoryClickDelegate {

        void onCategoryClickListener(int i);

        void onCategoryAnimationEnd();

        void onCategoryCancelListener();
    }
}
