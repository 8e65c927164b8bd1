package com.privodex.lib.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;

/**
 * A horizontal row of groups. Each group is an icon followed by a row of children that is
 * collapsed (zero width) until the icon is tapped. Tapping an icon expands its children and
 * collapses the group that was open; tapping it again collapses it. Tapping a child selects it.
 * Subclasses build the groups in initListLayout, using the sizes set in initSizeValues and the
 * two click listeners.
 */
public abstract class JBHorizontalExpandableListLayout extends LinearLayout {

    private static final long EXPAND_DURATION = 250;

    protected JBSize<Integer> groupItemSize;
    protected JBSize<Integer> childItemSize;
    protected int layoutMarginW;
    protected int groupSpacingLength;
    protected int childSpacingLength;

    public ArrayList<GroupDetailInfo> groupDetailList = new ArrayList<GroupDetailInfo>();

    /** The group whose children are expanded, or null. */
    protected View currentGroupView;
    /** The group of the selected child, or null. */
    protected View currentSelectedGroupView;
    protected View currentSelectedChildView;

    protected OnClickListener groupClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            groupClick(view);
        }
    };

    protected OnClickListener childClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            childClick(view);
        }
    };

    public JBHorizontalExpandableListLayout(Context context, Object loadObject) {
        super(context);

        setOrientation(HORIZONTAL);
        setClipChildren(false);

        initOptionValue(loadObject);
        initSizeValues();
        initListLayout(context);
    }

    public abstract void initOptionValue(Object loadObject);

    public abstract void initSizeValues();

    public abstract void initListLayout(Context context);

    /**
     * Expands the tapped group and collapses the open one; a tap on the open group collapses it.
     */
    public void groupClick(View view) {
        GroupDetailInfo info = getGroupDetailInfo(view);
        if (info == null) {
            return;
        }

        if (currentGroupView == view) {
            collapse(info);
            currentGroupView = null;
            return;
        }

        if (currentGroupView != null) {
            collapse(getGroupDetailInfo(currentGroupView));
        }
        expand(info);
        currentGroupView = view;
    }

    /**
     * Selects the tapped child (and its group) and plays getSelectChildAnimator if there is one.
     */
    public void childClick(View view) {
        if (currentSelectedChildView != null) {
            currentSelectedChildView.setSelected(false);
        }
        if (currentSelectedGroupView != null) {
            currentSelectedGroupView.setSelected(false);
        }

        view.setSelected(true);
        currentSelectedChildView = view;

        for (GroupDetailInfo info : groupDetailList) {
            if (info.childList.contains(view)) {
                currentSelectedGroupView = info.groupView;
                currentSelectedGroupView.setSelected(true);
                break;
            }
        }

        AnimatorSet animatorSet = getSelectChildAnimator(view);
        if (animatorSet != null) {
            animatorSet.start();
        }
    }

    /**
     * The animation played when a child is selected, or null for none.
     */
    public AnimatorSet getSelectChildAnimator(View selectView) {
        return null;
    }

    private GroupDetailInfo getGroupDetailInfo(View groupView) {
        for (GroupDetailInfo info : groupDetailList) {
            if (info.groupView == groupView) {
                return info;
            }
        }
        return null;
    }

    private void expand(final GroupDetailInfo info) {
        info.childLayout.setVisibility(VISIBLE);
        animateChildLayoutWidth(info, info.childLayoutWidth, null);
    }

    private void collapse(final GroupDetailInfo info) {
        animateChildLayoutWidth(info, 0, new Runnable() {
            @Override
            public void run() {
                info.childLayout.setVisibility(INVISIBLE);
            }
        });
    }

    private void animateChildLayoutWidth(final GroupDetailInfo info, int toWidth, final Runnable completion) {
        if (info.widthAnimator != null) {
            info.widthAnimator.removeAllListeners();
            info.widthAnimator.cancel();
        }
        final ViewGroup.LayoutParams params = info.childLayout.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(params.width, toWidth);
        info.widthAnimator = animator;
        animator.setDuration(EXPAND_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.width = (Integer) animation.getAnimatedValue();
                info.childLayout.setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (completion != null) {
                    completion.run();
                }
            }
        });
        animator.start();
    }

    /**
     * One group: its icon, the layout holding its children, the children, and the width the
     * children take when expanded.
     */
    public static class GroupDetailInfo {

        public int groupIndex;
        public View groupView;
        public LinearLayout childLayout;
        public ArrayList<View> childList;
        public int childLayoutWidth;
        private ValueAnimator widthAnimator;

        public GroupDetailInfo(int groupIndex, View groupView, LinearLayout childLayout,
                               ArrayList<View> childList, int childLayoutWidth) {
            this.groupIndex = groupIndex;
            this.groupView = groupView;
            this.childLayout = childLayout;
            this.childList = childList;
            this.childLayoutWidth = childLayoutWidth;
        }

        /**
         * Adds the child to the list and the layout, and widens the expanded width by the child's
         * width and margins.
         */
        public void addChildView(View childView) {
            childList.add(childView);
            childLayout.addView(childView);

            ViewGroup.LayoutParams params = childView.getLayoutParams();
            int width = params.width;
            if (params instanceof MarginLayoutParams) {
                width += ((MarginLayoutParams) params).leftMargin + ((MarginLayoutParams) params).rightMargin;
            }
            childLayoutWidth += width;
        }
    }

    /**
     * Loads a drawable by name off the main thread and sets it on the image view.
     */
    public static class ResourceLoadTask extends AsyncTask<Void, Void, Drawable> {

        private final ImageView imageView;
        private final String drawableName;

        public ResourceLoadTask(ImageView imageView, String drawableName) {
            this.imageView = imageView;
            this.drawableName = drawableName;
        }

        @Override
        protected Drawable doInBackground(Void... params) {
            return JBResource.getDrawable(drawableName);
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            imageView.setImageDrawable(drawable);
        }
    }
}
