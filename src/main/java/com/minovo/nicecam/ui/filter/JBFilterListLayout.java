/*
 * Shows filters grouped by theme in a two-column grid over a background image, with top and bottom
 * shadows and a close button, and slides the grid and background in from and out to the bottom
 * edge. Call setListScrollLayoutAdapter before each showLayout, because the hide animation clears
 * the adapter and the background bitmap when it finishes. Both show and hide block all input with
 * JBCInteraction while they run. Tapping an item starts ProcessAsyncTask, which calls
 * onFilterListLayoutClicked on a worker thread and then onFilterListLayoutClosed(true, 0) on the
 * main thread. A listener must be set before the close button or an item is tapped, since both
 * paths call it without a null check.
 */
package com.minovo.nicecam.ui.filter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.ui.JBLayeredScrollLayout;
import com.minovo.nicecam.R;
import com.minovo.nicecam.action.ActionFilterController;
import com.minovo.nicecam.filter.ThemeObject;
import com.minovo.nicecam.service.ImageService;
import com.minovo.nicecam.util.animation.AnimationCommon;
import com.minovo.nicecam.util.animation.AnimatorCreator;
import com.minovo.nicecam.util.old.Size;

import java.util.ArrayList;

/**
 * A layout that shows the filters grouped by theme in a two-column grid and
 * slides in and out vertically.
 */
public class JBFilterListLayout extends RelativeLayout {

    private static final String TAG = "JBFilterListLayout";

    /**
     * Column count for the grid; it also sets the rows per theme, the items per visible row in
     * cacheVisibleViews, and the spacing maths.
     */
    private static final int LAYOUT_COLUMNS_NUM = 2;

    // Interfaces //////////////////////////////////////////////////////////////////////////////////////////////////////

    // Listener
    public interface OnListener {

        /**
         * Called after the hide animation has finished and the views are cleared, passing the
         * selectedItem flag.
         */
        void onFilterListLayoutEnded(boolean selectedItem);

        /**
         * Called from ProcessAsyncTask.doInBackground, so it runs on a worker thread, not the UI
         * thread.
         */
        void onFilterListLayoutClicked(int groupIndex, int filterIndex);

        /**
         * The close button passes (false, 0); a finished item tap passes (true, 0).
         */
        void onFilterListLayoutClosed(boolean selectedItem, float duration);

    }

    public OnListener onListener;

    public void setOnListener(OnListener onListener) {

        this.onListener = onListener;

    }

    // Layout Views ////////////////////////////////////////////////////////////////////////////////////////////////////

    public ImageView backgroundView;

    public JBLayeredScrollLayout listScrollLayout;

    public JBFilterListScrollAdapter listScrollAdapter;

    private JBFilterListHeaderAdapter listHeaderAdapter;

    /**
     * Holds the most recently started show or hide set; each call replaces it without cancelling
     * the previous one.
     */
    private AnimatorSet listAnimatorSet;

    // Logics //////////////////////////////////////////////////////////////////////////////////////////////////////////

    private ArrayList<Integer> listScrollRowIndexes;

    private int scrollItemSpacing = 0;

    private int scrollLayoutWidth = 0;

    /**
     * Reset to false by showLayout and set to true by an item tap; reported through
     * onFilterListLayoutEnded after hiding.
     */
    public boolean selectedItem;

    public JBFilterListLayout(Context context) {

        super(context);

        // Starts hidden; the show animation makes it visible when it begins.
        this.setVisibility(INVISIBLE);

        // Default layout params
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // Create backgrounds view
        this.backgroundView = new ImageView(this.getContext());
        this.backgroundView.setLayoutParams(layoutParams);
        this.backgroundView.setAdjustViewBounds(true);
        this.backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);

        this.addView(this.backgroundView);

        // Display size
        int displayWidth = (int) JBDevice.getDisplaySize().width;
        int displayHeight = (int) JBDevice.getDisplaySize().height;

        // Uses 90% of the shorter display side; for example, a shorter side of 1080 gives 972.
        this.scrollLayoutWidth = (int) (
                Math.min(displayWidth, displayHeight) *
                        0.90F);

        // The rest of the shorter side; 1080 - 972 = 108 in the example above.
        this.scrollItemSpacing = Math.min(displayWidth, displayHeight) - this.scrollLayoutWidth;
        layoutParams = new LayoutParams(-1, -1);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // First grid row of each theme
        this.listScrollRowIndexes = new ArrayList<Integer>();
        int listScrollRowIndex = 0;
        // Records the grid row where each theme starts, to pass to setAdapter as section rows.
        // Each theme advances by filterCount / 2 using integer division; themes of 6 and 5 filters
        // start at rows 0 and 3, and the next theme would start at 5.
        for (int i = 0; i < ActionFilterController.themes.size(); i++) {

            ThemeObject themeObject = ActionFilterController.themes.get(i);

            this.listScrollRowIndexes.add(listScrollRowIndex);

            listScrollRowIndex += themeObject.getFilterCount() / LAYOUT_COLUMNS_NUM;
        }

        this.listScrollLayout = new JBLayeredScrollLayout(context);
        this.listScrollLayout.getGridView().setClipToPadding(true);
        this.listScrollLayout.getGridView().setGravity(Gravity.CENTER_HORIZONTAL);
        this.listScrollLayout.getGridView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Shadows
        int shadowHeight = JBResource.getPxInt(10 * 10);

        LayoutParams shadowLayoutParams = new LayoutParams(-1, shadowHeight);
        shadowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        shadowLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        ImageView shadowImageView = new ImageView(context);
        shadowImageView.setLayoutParams(shadowLayoutParams);
        shadowImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        Drawable shadowDrawable = JBResource.getDrawable("shadow_top");
        // Only a BitmapDrawable is set to tile horizontally; any other drawable type is shown as
        // loaded.
        if (shadowDrawable instanceof BitmapDrawable) {
            ((BitmapDrawable) shadowDrawable).setTileModeX(Shader.TileMode.REPEAT);
        }
        shadowImageView.setImageDrawable(shadowDrawable);

        shadowLayoutParams = new LayoutParams(-1, shadowHeight);
        shadowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        shadowLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        ImageView shadowImageView2 = new ImageView(context);
        shadowImageView2.setLayoutParams(shadowLayoutParams);
        shadowImageView2.setScaleType(ImageView.ScaleType.FIT_XY);

        Drawable shadowDrawable2 = JBResource.getDrawable("shadow_bottom");
        if (shadowDrawable2 instanceof BitmapDrawable) {
            ((BitmapDrawable) shadowDrawable2).setTileModeX(Shader.TileMode.REPEAT);
        }
        shadowImageView2.setImageDrawable(shadowDrawable2);

        // Close Button
        int closeButtonBottomPadding = (int) context.getResources().getDimension(R.dimen.filter_list_close_button_bottom_padding);
        int closeButtonWidth = (int) context.getResources().getDimension(R.dimen.filter_list_close_button_width);
        int closeButtonHeight = (int) context.getResources().getDimension(R.dimen.filter_list_close_button_height);

        // The view is two button heights plus the bottom padding tall, and the padding pushes the
        // icon to the lower part. With height 40 and padding 20 the view is 100 tall, with 40
        // above the icon and 20 below it.
        shadowLayoutParams = new LayoutParams(-1, (closeButtonHeight*2 +closeButtonBottomPadding));
        shadowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        shadowLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        ImageView closeImageView = new ImageView(context);
        Drawable closeDrawable = JBResource.getDrawable("bottom_close");
        closeImageView.setLayoutParams(shadowLayoutParams);
        closeImageView.setPadding(0, closeButtonHeight, 0, closeButtonBottomPadding);
        closeDrawable.setBounds(0, 0, closeButtonWidth, closeButtonHeight );
        closeImageView.setImageDrawable(closeDrawable);

        closeImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseButtonClick();
            }
        });

        // The top shadow goes into the middle layer; the bottom shadow and the close button go
        // into the top layer.
        this.listScrollLayout.getMiddleLayout().addView(shadowImageView);
        this.listScrollLayout.getTopLayout().addView(shadowImageView2);
        this.listScrollLayout.getTopLayout().addView(closeImageView);

        // Added after backgroundView, so the RelativeLayout draws the grid above the background.
        this.addView(this.listScrollLayout);

    }

    // Backgrounds /////////////////////////////////////////////////////////////////////////////////////////////////////

    public void setBackgroundBitmap(Bitmap bitmap) {

        // The bitmap is released again, set to null, when the hide animation completes.
        this.backgroundView.setImageBitmap(bitmap);

    }

    // Scroll //////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void setListScrollLayoutAdapter() {

        // Sizes the grid items and attaches the adapters. Run it again before every show, because
        // the hide completion clears the adapter.
        Size previewSize = ImageService.sharedInstance().getPreviewSize();

        int displayWidth = (int) JBDevice.getDisplaySize().width;

        // Phone screens use the first value of each pair and other screen types the second, each
        // passed through JBResource.getPxInt.
        int itemWidth = JBResource.getPxInt(JBDevice.getScreenType().isPhone()?132:220);
        int imageViewSpacing = JBResource.getPxInt(JBDevice.getScreenType().isPhone()?22:26);
        int labelHeight = JBResource.getPxInt(JBDevice.getScreenType().isPhone()?66:78);
        int topPadding = JBResource.getPxInt(JBDevice.getScreenType().isPhone()?49:80);

        // Item height keeps the preview aspect ratio
        int itemHeight = (int)((Integer) previewSize.height * ( (itemWidth/(float)(Integer) previewSize.width)  ));
        // Display width left over after the two item columns.
        float freeWidth = displayWidth - itemWidth * (float) LAYOUT_COLUMNS_NUM;
        // Computes (int)(free/3 - free/2) * 2; with 288 free pixels that is (96 - 144) * 2 = -96.
        int itemSpacing = (int) (freeWidth / (LAYOUT_COLUMNS_NUM+1) - freeWidth / LAYOUT_COLUMNS_NUM)*2;

        this.listScrollLayout.setClipToPadding(false);

        // Adapters are created once and reused, but init runs on every call so sizes follow the
        // current preview size.
        if (this.listScrollAdapter == null) this.listScrollAdapter = new JBFilterListScrollAdapter(this.getContext());
        if (this.listHeaderAdapter == null) this.listHeaderAdapter = new JBFilterListHeaderAdapter();

        this.listScrollAdapter.init(itemWidth, itemHeight, imageViewSpacing, labelHeight, LAYOUT_COLUMNS_NUM);
        this.listScrollLayout.setAdapter(listScrollAdapter, listHeaderAdapter, topPadding, this.listScrollRowIndexes, LAYOUT_COLUMNS_NUM);

        listScrollLayout.getGridView().setHorizontalSpacing(itemSpacing);
        // A transparent selector hides the default grid highlight.
        listScrollLayout.getGridView().setSelector(new ColorDrawable(0x00000000));
        listScrollLayout.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListScrollLayoutItemClick(parent, view, position, id);
            }
        });

    }

    // Layout Animators ////////////////////////////////////////////////////////////////////////////////////////////////

    private ArrayList<Animator> getShowAnimatorList() {

        // Both views move from the layout's measured height to 0 over 400 ms. The height is read
        // when the list is built, so the layout must already be measured; if it is 0, nothing
        // moves.
        ArrayList<Animator> animatorList = new ArrayList<Animator>();
        Animator animator;

        animator = AnimatorCreator.createTranslateYAnimator(listScrollLayout,
                getMeasuredHeight(), 0, null);
        animator.setDuration(400);
        animatorList.add(animator);

        animator = AnimatorCreator.createTranslateYAnimator(backgroundView,
                getMeasuredHeight(), 0, null);
        animator.setDuration(400);
        animatorList.add(animator);

        return animatorList;

    }

    public AnimatorSet getShowLayoutAnimatorSet() {

        // On start it blocks input, makes the layout visible and scrolls to the selected filter;
        // input is unblocked only when the animation completes.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(getShowAnimatorList());
        animatorSet.addListener(new JBAnimator.AnimationListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                Log.i(TAG, "showLayout onAnimationStart");

                JBCInteraction.beginIgnoringAllEvents();

                setVisibility(VISIBLE);
                scrollToPosition();

            }

            @Override
            public void onAnimationCompleted(Animator animation) {
                Log.i(TAG, "showLayout onAnimationCompleted");
                JBCInteraction.endIgnoringAllEvents();
            }

        });

        return animatorSet;

    }

    /**
     * Mirror of the show list: both views move from 0 down to the measured height over 400 ms.
     */
    private ArrayList<Animator> getHideAnimatorList() {

        ArrayList<Animator> animatorList = new ArrayList<Animator>();
        Animator animator;

        animator = AnimatorCreator.createTranslateYAnimator(listScrollLayout,
                0, getMeasuredHeight(), null);
        animator.setDuration(400);
        animatorList.add(animator);

        animator = AnimatorCreator.createTranslateYAnimator(backgroundView,
                0, getMeasuredHeight(), null);
        animator.setDuration(400);
        animatorList.add(animator);

        return animatorList;

    }

    public AnimatorSet getHideLayoutAnimatorSet() {

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(getHideAnimatorList());
        // On completion it hides the layout, unblocks input, clears the adapter's cache and the
        // grid adapter, drops the background bitmap and then notifies the listener.
        animatorSet.addListener(new JBAnimator.AnimationListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                Log.i(TAG, "hideLayout onAnimationStart");

                JBCInteraction.beginIgnoringAllEvents();

            }

            @Override
            public void onAnimationCompleted(Animator animation) {
                Log.i(TAG, "hideLayout onAnimationCompleted");

                setVisibility(INVISIBLE);
                JBCInteraction.endIgnoringAllEvents();

                if (listScrollAdapter != null) listScrollAdapter.clear();
                listScrollLayout.clearAdapter();
                backgroundView.setImageBitmap(null);

                if (onListener != null) {
                    onListener.onFilterListLayoutEnded(selectedItem);
                }

            }

        });

        return animatorSet;

    }

    // OnClick //////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void onCloseButtonClick()
    {
        // Only notifies the listener with no selection and zero duration; it does not start the
        // hide animation itself.
        this.onListener.onFilterListLayoutClosed(false, 0f);
    }

    public void onListScrollLayoutItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Taps are ignored while the shared animation flag is set.
        if (AnimationCommon.isAnimationWorking) return;

        // Converts the grid position to the adapter's base position, which
        // getGroupFilterIndexFromTotalIndex turns into an index array.
        int basePosition = this.listScrollLayout.getBasePosition(position);

        this.selectedItem = true;

        final JBFilterListItemView finalView = (JBFilterListItemView) view;

        // The pressed look stays until the task's completion clears it. The progress bar is
        // started here and not stopped anywhere in this class.
        finalView.setForcePressed(true);
        finalView.progressBar.startProgress();

        // The task passes elements 0 and 2 of the index array to the listener; the "" argument is
        // not read by doInBackground.
        new JBFilterListLayout.ProcessAsyncTask(ActionFilterController.getGroupFilterIndexFromTotalIndex(basePosition),
                new Runnable() {

                    @Override
                    public void run() {

                        finalView.setForcePressed(false);

                    } }).execute("");

    }

    public void cacheVisibleViewCount(int itemCount, final Runnable completion) {

        // The loop is inclusive, so itemCount + 1 bitmaps are cached, for positions 0 through
        // itemCount.
        for (int i = 0; i <= itemCount; i++) {
            this.listScrollAdapter.cacheBitmap(i);
        }

        // The completion is handed to JBThread.runAsync with 0.01f as its second argument.
        if (completion != null) JBThread.runAsync(new Runnable() { @Override public void run() { completion.run(); } }, 0.01f);

    }

    public void cacheVisibleViews(int scrollHeight, final Runnable completion) {

        // Visible
        int rowIndex = this.listScrollLayout.getFirstVisibleBasePosition();
        // Whole visible rows times two columns; a scrollHeight of 1000 with an item height of 300
        // gives 3 rows, so 6.
        int itemCount = (int) ((float) scrollHeight / this.listScrollAdapter.getItemHeight()) * LAYOUT_COLUMNS_NUM;

        // Never past the last item, counted from the first visible one.
        itemCount = (itemCount > this.listScrollAdapter.getCount()-1-rowIndex)
                ? this.listScrollAdapter.getCount()-1-rowIndex : itemCount;

        // The inclusive bound caches itemCount + 1 items. With 20 items and a start of 16,
        // itemCount is capped at 3 and positions 16 to 19 are cached.
        for (int i = rowIndex; i <= rowIndex + itemCount; i++) {
            this.listScrollAdapter.cacheBitmap(i);
        }

        // The completion is posted to the main thread, unlike in cacheVisibleViewCount.
        if (completion != null) JBThread.runAsyncOnMain(new Runnable() { @Override public void run() { completion.run(); } });

    }

    // Actions /////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void showLayout() {

        // Clears any earlier selection so the end callback reports only a tap made during this
        // showing.
        selectedItem = false;

        this.listAnimatorSet = this.getShowLayoutAnimatorSet();
        this.listAnimatorSet.start();

    }

    public void hideLayout() {

        hideLayout(null);

    }

    public void hideLayout(final Runnable completion) {

        this.listAnimatorSet = this.getHideLayoutAnimatorSet();
        // The caller's completion is added as an extra listener on the same hide set and runs when
        // it ends.
        this.listAnimatorSet.addListener(new AnimatorListenerAdapter() {

            public void onAnimationEnd(Animator animation) {

                if (completion != null) completion.run();

            }

        });
        this.listAnimatorSet.start();

    }

    private int selectedGridFilterIndex = 0;

    public void scrollToPosition() {
        // Adds one two-cell row per earlier group to the flat filter index; group 2 with total
        // index 10 gives 10 + 4 = 14.
        selectedGridFilterIndex = ActionFilterController.getTotalIndexFromGroupFilterIndex(ActionFilterController.selectedFilterGroup, ActionFilterController.selectedFilterIndex) + (ActionFilterController.selectedFilterGroup*2);
        listScrollLayout.getGridView().setSelection(selectedGridFilterIndex);
        // setSelection jumps there first; the zero-duration smooth scroll then aligns that cell
        // with the top.
        listScrollLayout.getGridView().smoothScrollToPositionFromTop(selectedGridFilterIndex, 0, 0);
    }

    /**
     * The constructor blocks input on the calling thread. doInBackground notifies the click off
     * the UI thread, and onPostExecute on the main thread runs the completion, reports the close
     * with a selection and unblocks input. Creating the task without executing it would leave
     * input blocked.
     */
    private class ProcessAsyncTask extends AsyncTask<Object,Integer,Void> {

        private Runnable completion;

        private int[] groupFilterIndex;

        public ProcessAsyncTask(int[] groupFilterIndex, Runnable completion) {

            JBCInteraction.beginIgnoringAllEvents();

            this.groupFilterIndex = groupFilterIndex;
            this.completion = completion;

        }

        @Override
        public Void doInBackground(Object... params) {

            JBFilterListLayout.this.onListener.onFilterListLayoutClicked(this.groupFilterIndex[0], this.groupFilterIndex[2]);

            return null;

        }

        @Override
        public void onPostExecute(Void result) {

            if (this.completion != null) this.completion.run();
            JBFilterListLayout.this.onListener.onFilterListLayoutClosed(true, 0f);

            JBCInteraction.endIgnoringAllEvents();

        }

    }

}
