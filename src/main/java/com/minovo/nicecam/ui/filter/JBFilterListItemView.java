/*
 * A grid cell that stacks a bordered filter image, a half-transparent pressed overlay, a name
 * label and a progress spinner. setSize stores the cell size, and onMeasure and onLayout use it to
 * pin the image, overlay and spinner to the top-left corner at that size. The label is placed near
 * the bottom of the image. The overlay shows while the view is pressed or while forcePressed is
 * set.
 */
package com.minovo.nicecam.ui.filter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privodex.lib.others.JBResource;
import com.minovo.nicecam.R;
import com.minovo.nicecam.ui.JBBorderedImageView;
import com.minovo.nicecam.util.old.ProgressLayout;

public class JBFilterListItemView extends ViewGroup {
    private static final String TAG = "JBFilterListItemView";
    private final int ORANGE_COLOR = Color.rgb(255, 136, 35);
    public JBBorderedImageView imageView;
    public View pressedView;
    public TextView textView;
    public ProgressLayout progressBar;
    /**
     * These are zero until setSize is called, so children are measured at zero size before then.
     */
    private int itemWidth, itemHeight, itemPaddingBottom;
    private boolean forcePressed;

    /**
     * Set by setSize so the next onLayout places the children again even if the view's own bounds
     * did not change.
     */
    private boolean sizeChanged;

    public JBFilterListItemView(Context context) {
        super(context);

        imageView = new JBBorderedImageView(context);
        imageView.setBorderColor(ORANGE_COLOR);
        imageView.setBorderWidth(JBResource.getPxInt(2));

        pressedView = new View(context);
        pressedView.setVisibility(View.GONE);
        pressedView.setBackgroundColor(getPressedColor());

        textView = new TextView(context);
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onTextViewChanged();
            }
        });
        textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.filter_list_name_text_size));
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setShadowLayer(JBResource.getPx(1), 0, 0, Color.argb(0x80, 0, 0, 0));

        progressBar = new ProgressLayout(context, ProgressLayout.ProgressStyle.SMALL);

        // The children are kept unfocusable so they do not take focus away from the grid's own
        // item clicks.
        this.imageView.setFocusable(false);
        this.imageView.setFocusableInTouchMode(false);
        this.progressBar.setFocusable(false);
        this.progressBar.setFocusableInTouchMode(false);
        this.textView.setFocusable(false);
        this.textView.setFocusableInTouchMode(false);

        // Adding order is drawing order: the overlay darkens the image, the label stays readable
        // above it, and the spinner is on top.
        this.addView(imageView);
        this.addView(pressedView);
        this.addView(textView);
        this.addView(progressBar);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The image, spinner and overlay are measured at exactly the item size. The label gets the
        // full width but at most the item height, so it can wrap.
        imageView.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        progressBar.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        pressedView.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        textView.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.AT_MOST));
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed || sizeChanged) {
            sizeChanged = false;
            imageView.layout(0, 0, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
            progressBar.layout(0, 0, progressBar.getMeasuredWidth(), progressBar.getMeasuredHeight());
            pressedView.layout(0, 0, pressedView.getMeasuredWidth(), pressedView.getMeasuredHeight());
            layoutTextView();
        }
    }

    /**
     * A text change re-measures and re-places only the label, because onLayout skips its work
     * unless the bounds or the size changed.
     */
    public void onTextViewChanged() {
        textView.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.AT_MOST));
        layoutTextView();
    }

    public void setSize(int width, int height, int paddingBottom) {
        // The view is made taller than the image by paddingBottom. Nothing is updated when layout
        // params exist and the total height is unchanged, so a call that changes only the width
        // has no effect.
        int newHeight = height + paddingBottom;

        if (this.getLayoutParams() == null || this.getLayoutParams().height != newHeight) {
            this.itemWidth = width;
            this.itemHeight = height;
            this.itemPaddingBottom = paddingBottom;

            sizeChanged = true;

            this.setLayoutParams(new ViewGroup.LayoutParams(width, newHeight));
        }
    }

    public int getPressedColor() {
        // Black at alpha 0x80, about half opaque.
        return Color.argb(0x80, 0, 0, 0);
    }

    public boolean isForcePressed() {
        return forcePressed;
    }

    public void setForcePressed(boolean forcePressed) {
        this.forcePressed = forcePressed;
        refreshPressedDrawableState();
    }

    private void layoutTextView() {
        // The label's bottom sits half the name padding above the image's bottom. For example, a
        // 200 px image, 20 px padding and a 30 px label give a top of 200 - 10 - 30 = 160.
        int top = itemHeight - ((int) getContext().getResources().getDimension(R.dimen.filter_list_name_bottom_padding)) / 2 - textView.getMeasuredHeight();
        textView.layout(0, top, textView.getMeasuredWidth(), top + textView.getMeasuredHeight());
    }

    @Override
    public void drawableStateChanged() {

        super.drawableStateChanged();
        refreshPressedDrawableState();
    }


    public void refreshPressedDrawableState() {
        // The overlay is hidden only when the drawable state is not pressed and forcePressed is
        // off; either one shows it.
        if (!StateSet.stateSetMatches(PRESSED_STATE_SET, getDrawableState()) && !isForcePressed()) {
            pressedView.setVisibility(View.GONE);
        } else {
            pressedView.setVisibility(View.VISIBLE);
        }
    }
}
