package com.minovo.nicecam.deco.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.minovo.nicecam.deco.sticker.adapter.StickerCategoryAdapter;
import com.minovo.nicecam.deco.sticker.adapter.StickerItemAdapter;
import com.minovo.nicecam.ui.horizontallistview.HorizontalListView;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;

/**
 * The sticker picker: a grid of the selected category's stickers over a blurred capture of the
 * screen, and a bottom row with a close button and the category icons. Picking a sticker or
 * closing is reported to the delegate.
 */
public class StickerCategoryLayout extends RelativeLayout {

    public interface StickerCategoryDelegate {
        void stickerCategoryItemClickListener(int categoryIndex, int stickerIndex);
        void stickerCategoryCancelListener();
    }

    /**
     * The category shown in the grid. The category adapter highlights this cell.
     */
    public static int selectedCategory = 0;

    private static final int GRID_SPAN = 3;

    private StickerCategoryDelegate delegate;

    private ImageView backgroundView;
    private GridView gridView;
    private HorizontalListView categoryListView;
    private StickerCategoryAdapter categoryAdapter;
    private StickerItemAdapter itemAdapter;

    private boolean isReturnToFilterController = false;

    public StickerCategoryLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
        // Touches stop here, so the editor underneath gets none while the picker is up.
        setClickable(true);

        backgroundView = new ImageView(context);
        backgroundView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        backgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(backgroundView);

        int barHeight = (int) JBResource.getDimension("sticker_category_bar_height");

        // Bottom row: close button, then the categories.
        ImageView closeButton = new ImageView(context);
        closeButton.setId(JBFeature.generateViewId());
        LayoutParams closeParams = new LayoutParams(barHeight, barHeight);
        closeParams.addRule(ALIGN_PARENT_BOTTOM);
        closeParams.addRule(ALIGN_PARENT_LEFT);
        closeButton.setLayoutParams(closeParams);
        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeButton.setImageDrawable(JBResource.getDrawable("bottom_close"));
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    delegate.stickerCategoryCancelListener();
                }
            }
        });
        addView(closeButton);

        categoryListView = new HorizontalListView(context);
        categoryListView.setId(JBFeature.generateViewId());
        LayoutParams categoryParams = new LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
        categoryParams.addRule(ALIGN_PARENT_BOTTOM);
        categoryParams.addRule(RIGHT_OF, closeButton.getId());
        categoryListView.setLayoutParams(categoryParams);
        categoryAdapter = new StickerCategoryAdapter(context);
        categoryListView.setAdapter(categoryAdapter);
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectCategory(position);
            }
        });
        addView(categoryListView);

        gridView = new GridView(context);
        LayoutParams gridParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        gridParams.addRule(ABOVE, categoryListView.getId());
        gridView.setLayoutParams(gridParams);
        gridView.setNumColumns(GRID_SPAN);
        gridView.setGravity(Gravity.CENTER);
        gridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item adapter tags each cell's image with the sticker's index in its
                // category; the blank cells of the deco rows carry -1.
                int stickerIndex = (Integer) ((ViewGroup) view).getChildAt(0).getTag();
                if (stickerIndex >= 0 && delegate != null) {
                    delegate.stickerCategoryItemClickListener(selectedCategory, stickerIndex);
                }
            }
        });
        addView(gridView);
    }

    public void setOnStickerCategoryDelegate(StickerCategoryDelegate delegate) {
        this.delegate = delegate;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        backgroundView.setImageBitmap(bitmap);
    }

    /**
     * Shows the grid of the given category. A new item adapter is made for each, since an adapter
     * keeps the wide-item layout of the deco category once it has shown it.
     */
    private void selectCategory(int category) {
        selectedCategory = category;
        categoryAdapter.notifyDataSetChanged();

        if (itemAdapter != null) {
            itemAdapter.dismiss();
        }
        itemAdapter = new StickerItemAdapter(getContext(), category, GRID_SPAN);
        gridView.setAdapter(itemAdapter);
    }

    /**
     * Shows or hides the picker. When shown, isReturnToFilterController tells whether closing it
     * goes back to the sticker tool (true) or leaves the tool (false); hiding keeps that answer for
     * the cancel that follows.
     */
    public void toggleLayoutState(boolean isReturnToFilterController, boolean isShown) {
        if (isShown) {
            this.isReturnToFilterController = isReturnToFilterController;
            if (itemAdapter == null && StickerObject.stickerCategoryList != null && !StickerObject.stickerCategoryList.isEmpty()) {
                selectCategory(selectedCategory);
            }
            setAlpha(0);
            setVisibility(VISIBLE);
            JBAnimator.getObjectAnimator(this, JBAnimator.getAlphaHolder(1)).start();
        } else {
            setVisibility(GONE);
        }
    }

    public boolean isReturnToFilterController() {
        return isReturnToFilterController;
    }

    /**
     * Stops the item loading and frees the cached thumbnails.
     */
    public void dismiss() {
        if (itemAdapter != null) {
            itemAdapter.dismiss();
            itemAdapter = null;
        }
        gridView.setAdapter(null);
    }
}
