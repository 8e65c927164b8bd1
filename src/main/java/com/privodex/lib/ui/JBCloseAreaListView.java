/*
 * An abstract selector that shows one chosen button and expands into a horizontal row of all
 * options over a background strip, collapsing again after a pick. Subclasses supply the drawable
 * names and button size through hooks the constructor calls before anything is built, and receive
 * clicks through childClick and mainChildClick. Views stack as background, button row, then
 * selectedView on top. The choice lives in each row button's selected state, which setSelecteItem,
 * getSelectedChild and the animations all read. Showing and hiding either run one 300 ms set of
 * width, slide and fade animations or set the end state directly; both paths keep shown in step
 * with the row's visibility.
 */
package com.privodex.lib.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;

public abstract class JBCloseAreaListView extends RelativeLayout {
    private final String TAG = "CloseAreaListView";

    /**
     * Drawable names in row order; entry i pairs with child i of buttonsView.
     */
    protected ArrayList<String> viewResList;
    protected int bgResId;
    protected int selectedResId;
    protected ImageView bgImageView;
    public LinearLayout buttonsView;
    public JBStateImageView selectedView;
    /**
     * True from the start of showing until the end of hiding.
     */
    public boolean shown;

    protected JBSize<Integer> viewSize;
    protected int viewSpacingLength;
    /**
     * Sum of button widths and margins from initContents, used as the background's full width when
     * open.
     */
    protected int buttonsViewWidth;

    public abstract void childClick(View v);
    public abstract void mainChildClick(View v);
    /**
     * Called from the superclass constructor, so subclass field initializers have not run yet.
     * Values must be assigned inside the hook, and viewResList and viewSize must be set before
     * initContents reads them.
     */
    public abstract void initViewResorceList();
    public abstract void initViewSize();
    public void initAddition() {}

    public JBCloseAreaListView(Context context) {
        super(context);

        // init view resource
        initViewResorceList();
        initViewSize();

        // initLayout must run first because it creates buttonsView, which initContents fills. The
        // click listeners are field initializers, which run before this constructor body, so they
        // already exist.
        initLayout(context);
        initContents(context);

        // Children added later draw on top, so selectedView covers the row.
        this.addView(this.bgImageView);
        this.addView(this.buttonsView);
        this.addView(this.selectedView);

        // Marks the first option selected and shows its drawable in selectedView.
        setSelecteItem(0);
        initAddition();
    }

    public void initLayout(Context context) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The same wrap-content params object is given to this view and to buttonsView.
        this.setLayoutParams(layoutParams);

        this.buttonsView = new LinearLayout(context);
        this.buttonsView.setLayoutParams(layoutParams);
        this.buttonsView.setOrientation(LinearLayout.HORIZONTAL);
        this.buttonsView.setGravity(Gravity.CENTER);
        // The row starts hidden until a show call makes it visible.
        this.buttonsView.setVisibility(View.INVISIBLE);

        shown = false;
    }

    public void initContents(Context context) {

        // Default background and highlight drawables, looked up by name; setBackgroundResId and
        // setSelectedResId replace them.
        this.bgResId = JBResource.getId("drawable", "camera_flash_bg");
        this.selectedResId = JBResource.getId("drawable", "camera_flash_bg_on");

        int index = 0;
        for (String viewRes : viewResList) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    viewSize.width,
                    viewSize.height);

            // Every button after the first gets the left spacing; the upper-bound test holds for
            // any index inside the loop.
            if(index > 0 && index <= viewResList.size() - 1) {
                layoutParams.leftMargin = viewSpacingLength;
            }

            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(JBResource.getDrawable(viewRes));
            imageView.setLayoutParams(layoutParams);
            imageView.setOnClickListener(childClickListener);

            this.buttonsView.addView(imageView);

            // With three 40 px buttons and spacing 10, the total becomes 40 + 50 + 50 = 140.
            buttonsViewWidth += viewSize.width + layoutParams.leftMargin + layoutParams.rightMargin;

            index++;
        }

        // LayoutParams here resolves to RelativeLayout's, since this class extends it.
        LayoutParams backgroundbuttonsViewParams = new LayoutParams(
                buttonsViewWidth,
                viewSize.height);

        this.bgImageView = new ImageView(context);
        this.bgImageView.setLayoutParams(backgroundbuttonsViewParams);
        this.bgImageView.setBackgroundResource(bgResId);
        this.bgImageView.setVisibility(INVISIBLE);

        // Main Button
        LayoutParams mainButtonParams = new LayoutParams(
                viewSize.width,
                viewSize.height);

        this.selectedView = new JBStateImageView(context);
        this.selectedView.setLayoutParams(mainButtonParams);
        this.selectedView.setOnClickListener(mainChildClickListener);
    }

    protected View.OnClickListener childClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            // The subclass sees the click first. Then the index is stored as selectedView's tag,
            // the selection moves and the row closes with animation.
            JBCloseAreaListView.this.childClick(view);

            int index = JBCloseAreaListView.this.buttonsView.indexOfChild(view);
            JBCloseAreaListView.this.selectedView.setTag(index);

            JBCloseAreaListView.this.setSelecteItem(index);
            JBCloseAreaListView.this.hideListView(true, null);
        }
    };

    protected View.OnClickListener mainChildClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // isShown needs the row and all its ancestors visible, so this branch is taken when
            // the row is open in a visible window.
            if (JBCloseAreaListView.this.buttonsView.isShown()) {
                // Tapping the main button while open re-reports the current choice and closes the
                // row.
                JBCloseAreaListView.this.childClick(JBCloseAreaListView.this.getSelectedChild());
                JBCloseAreaListView.this.hideListView(true, null);
            }
            else {
                JBCloseAreaListView.this.mainChildClick(view);
                JBCloseAreaListView.this.showListView(true, null);
            }
        }
    };

    public void release() {
        // Detaches all three children first, then clears the row's and selectedView's image
        // bitmaps.
        removeAllViews();

        for (int i = 0; i < this.buttonsView.getChildCount(); i++) {
            ((ImageView)this.buttonsView.getChildAt(i)).setImageBitmap(null);
        }

        this.buttonsView.removeAllViews();

        this.selectedView.setImageBitmap(null);
    }

    public void setSelecteItem(int index) {
        int childCount = this.buttonsView.getChildCount();

        for (int i = 0; i < childCount; i++) {
            // An index outside the row leaves every button unselected and selectedView's image
            // unchanged.
            if(i == index) {
                View buttonView = this.buttonsView.getChildAt(i);
                buttonView.setSelected(true);
                buttonView.setBackgroundResource(this.selectedResId);

                this.selectedView.setImageDrawable(JBResource.getDrawable(viewResList.get(i)));
            }
            else {
                View buttonView = this.buttonsView.getChildAt(i);
                buttonView.setSelected(false);
                // Background 0 removes the highlight from unselected buttons.
                buttonView.setBackgroundResource(0);
            }
        }
    }

    public void setBackgroundResId(int bgResId) {
        this.bgResId = bgResId;
        this.bgImageView.setBackgroundResource(this.bgResId);
    }

    public void setSelectedResId(int selectedResId) {
        // Takes effect at the next setSelecteItem; the current highlight stays as it is.
        this.selectedResId = selectedResId;
    }

    public View getSelectedChild() {
        int childCount = this.buttonsView.getChildCount();

        View button = null;
        // Returns the selected button, the first child when none is selected, or null when the row
        // is empty.
        for(int i=0; i<childCount; i++){
            button = this.buttonsView.getChildAt(i);

            if(button.isSelected()){
                button = this.buttonsView.getChildAt(i);
                break;
            }else{
                button = this.buttonsView.getChildAt(0);
            }
        }

        return button;
    }

    /*****************************************************
     *
     * For animation
     *
     *****************************************************/

    private Animator getResizeBgAnimator(boolean isOpen) {
        int fromWidth = 0;
        int buttonWidth = buttonsViewWidth;

        // The result grows the background width from 0 to buttonsViewWidth when opening and
        // shrinks it back when closing, writing the layout width on each frame.
        if (isOpen) {
            fromWidth = buttonWidth;
            buttonWidth = 0;
        }

        ValueAnimator animator = ValueAnimator.ofInt(new int[] {buttonWidth, fromWidth});
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                bgImageView.getLayoutParams().width = (Integer)valueAnimator.getAnimatedValue();
                bgImageView.requestLayout();
            }
        });

        return animator;
    }

    private PointF getSelectedChildOffset() {
        // selectedView's own position is the fallback when no button is selected.
        PointF result = new PointF(selectedView.getLeft(), selectedView.getTop());

        for (int i = 0; i < buttonsView.getChildCount(); i++) {
            ImageView child = ((ImageView)buttonsView.getChildAt(i));
            if (child.isSelected()) {
                result.set(child.getLeft(), child.getTop());
                break;
            }
        }

        return result;
    }

    private Animator getTransViewAnimator(View view, boolean isOpen) {
        float from = 0;
        float to = 0;

        // Once the swapped arguments reach the three-argument helper, opening slides a button from
        // -left to 0, so all buttons start stacked at the row's left edge. Closing reverses it; a
        // button at left 100 goes from 0 to -100.
        if (isOpen) {
            to = -view.getLeft();
        }
        else {
            from = -view.getLeft();
        }

        return getTransViewAnimator(view, to, from);
    }

    private Animator getTransViewAnimator(View view, View buttonView, boolean isOpen) {
        float from;
        int to;

        // selectedView travels between its own left and the selected button's left, both used as
        // translation values.
        if (isOpen) {
            from = view.getLeft();
            to = buttonView.getLeft();
        }
        else {
            from = buttonView.getLeft();
            to = view.getLeft();
        }

        return getTransViewAnimator(view, from, to);
    }

    private Animator getTransViewAnimator(View view, float from, float to) {
        return JBAnimator.getObjectAnimator(view, JBAnimator.Property.TRANSLATION_X, from, to);
    }

    private AnimatorSet getOpenCloseAnimatorSet(boolean isOpen) {

        AnimatorSet animatorSet = new AnimatorSet();
        ArrayList<Animator> animatorList = new ArrayList<>();

        animatorList.add(getResizeBgAnimator(isOpen));

        // add translation ani
        for (int i = 0; i < buttonsView.getChildCount(); i++) {
            ImageView buttonView = (ImageView) buttonsView.getChildAt(i);
            animatorList.add(getTransViewAnimator(buttonView, isOpen));

            // Only the selected button drives selectedView, so with no selection it stays put.
            if (buttonView.isSelected()) {
                Animator selectedViewAnimator = getTransViewAnimator(selectedView, buttonView, isOpen);
                animatorList.add(selectedViewAnimator);
            }
        }

        float from = 0;
        float to = 1;

        if (!isOpen) {
            from = 1;
            to = 0;
        }

        animatorList.add(JBAnimator.getObjectAnimator(this.bgImageView, JBAnimator.Property.ALPHA, from, to));
        animatorList.add(JBAnimator.getObjectAnimator(this.buttonsView, JBAnimator.Property.ALPHA, from, to));

        // play them all at the same time
        animatorSet.playTogether(animatorList);

        return animatorSet;
    }

    public void showListView(boolean animation, final Runnable completion) {
        showHideListView(true, animation, completion);
    }

    public void hideListView(boolean animation, final Runnable completion) {
        showHideListView(false, animation, completion);
    }

    public void showHideListView(final boolean isTurnOn, boolean animation, final Runnable completion) {
        if (animation){

            AnimatorSet openCloseAnimatorSet = getOpenCloseAnimatorSet(isTurnOn);
            // A duration set on the AnimatorSet applies to each child animator.
            openCloseAnimatorSet.setDuration(300);
            openCloseAnimatorSet.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // Hiding waits for the end so the fade stays visible, while showing makes the
                    // views visible at the start.
                    if (!isTurnOn) {
                        buttonsView.setVisibility(View.INVISIBLE);
                        bgImageView.setVisibility(View.INVISIBLE);

                        shown = false;
                    }

                    if (completion != null) {
                        completion.run();
                    }
                }

                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                    if (isTurnOn) {
                        buttonsView.setVisibility(View.VISIBLE);
                        bgImageView.setVisibility(View.VISIBLE);

                        shown = true;
                    }
                }
            });

            openCloseAnimatorSet.start();
        }
        else
        {
            if (isTurnOn) {
                // Without animation the open state is set directly. selectedView moves onto the
                // selected button, and the alpha, width and slide values an animated close left
                // behind are reset.
                PointF offset = getSelectedChildOffset();
                this.selectedView.setTranslationX(offset.x);
                this.selectedView.setTranslationY(offset.y);

                this.buttonsView.setAlpha(1);
                this.bgImageView.setAlpha(1);
                this.bgImageView.getLayoutParams().width = buttonsViewWidth;
                this.bgImageView.requestLayout();
                for (int i = 0; i < buttonsView.getChildCount(); i++) {
                    buttonsView.getChildAt(i).setTranslationX(0);
                }

                this.buttonsView.setVisibility(View.VISIBLE);
                this.bgImageView.setVisibility(View.VISIBLE);

                shown = true;
            }
            else {
                // The closed state resets only selectedView; the row's alpha and slides stay as
                // they are until the next show sets them.
                this.selectedView.setTranslationX(0);
                this.selectedView.setTranslationY(0);

                this.buttonsView.setVisibility(View.INVISIBLE);
                this.bgImageView.setVisibility(View.INVISIBLE);

                shown = false;
            }

            // Here completion runs at once, whereas the animated path runs it after the animation
            // ends.
            if (completion != null)
            {
                completion.run();
            }
        }
    }

}
