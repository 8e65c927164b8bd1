/*
 * A fixed-size thumbnail cell for the texture grid, made of a bordered image, a half-transparent
 * pressed overlay, a progress view and a text label at the bottom. setSize stores the content size
 * and bottom padding and sets the layout params. onMeasure and onLayout then stack the image,
 * overlay and progress view over the same top-left rectangle, leaving the bottom padding nearly
 * empty. The label is measured and placed again on each text change. The overlay follows the
 * pressed drawable state or a forced pressed flag.
 */
package com.minovo.nicecam.ui.texture;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privodex.lib.others.JBResource;
import com.minovo.nicecam.R;
import com.minovo.nicecam.ui.JBBorderedImageView;
import com.minovo.nicecam.util.old.ProgressLayout;

public class JBTextureListItemView extends ViewGroup {

	@SuppressWarnings("unused")
    private static final String TAG = "JBFilterListItemView";
	
	private final int ORANGE_COLOR = Color.rgb(255, 136, 35);

    public  JBBorderedImageView imageView;
    public  View pressedView;
    public  TextView textView;
    public  ProgressLayout progressBar;
    
    public int itemPosition;
    
    private int itemWidth;
    private int itemHeight;                                                 // 텍스트 추가 사이즈 미 적용 사이즈.
    private int itemPaddingBottom;
    
    /**
     * Set by setSize and cleared by onLayout, so the children are placed again even when the
     * view's bounds did not change.
     */
    private boolean sizeChanged;
    private boolean forcePressed;

    public JBTextureListItemView(Context context) {
        super(context);
        
        // ImageView
        imageView = new JBBorderedImageView(context);
        imageView.setBorderWidth(JBResource.getPxInt(2));
        imageView.setBorderColor(ORANGE_COLOR);
        
        // View
        pressedView = new View(context);
        pressedView.setVisibility(View.GONE);
        pressedView.setBackgroundColor(getPressedColor());
        
        // TextView
        textView = new TextView(context);
        textView.addTextChangedListener(new TextWatcher() {
            
            public void afterTextChanged(Editable arg0) {
                
                // Text changes place the label at once, because onLayout skips the children when
                // neither bounds nor size changed.
                onTextViewChanged();
                
            }
            
            public void beforeTextChanged(CharSequence arg0, int arg1,
                    int arg2, int arg3) {}
            
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3) {}
            
        });
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.texture_lightleak_thumbnail_list_text_size));
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.RIGHT);
        textView.setShadowLayer(JBResource.getPx(1), 0, 0, Color.argb(128, 0, 0, 0));
        // A dark strip behind the name, so that it reads on light thumbnails too.
        textView.setBackgroundColor(Color.argb(128, 0, 0, 0));
        
        // ProgressBar
        progressBar = new ProgressLayout(context, ProgressLayout.ProgressStyle.SMALL);
        
        // Setting View Property.
        imageView.setFocusable(false);
        // The children take no focus, so focus stays with the cell itself.
        imageView.setFocusableInTouchMode(false);
        progressBar.setFocusable(false);
        progressBar.setFocusableInTouchMode(false);
        textView.setFocusable(false);
        textView.setFocusableInTouchMode(false);
        
        // addView
        this.addView(imageView);
        this.addView(pressedView);
        this.addView(textView);
        this.addView(progressBar);
        
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        
        // super.onMeasure only sets this view's own size from the specs. The children are measured
        // here because the default does not measure them.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        imageView.measure(
                MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY)
                , MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        
        progressBar.measure(
                MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY)
                , MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        
        pressedView.measure(
                MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY)
                , MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
        
        // The label takes the full item width, but its height is capped at itemHeight.
        textView.measure(
                MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY)
                , MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.AT_MOST));
        
    }
    
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        
        // Child sizes depend only on itemWidth and itemHeight, so when neither flag is set the
        // children keep their previous positions.
        if (changed || sizeChanged) {
            
            sizeChanged = false;
            
            imageView.layout(
                    0,
                    0,
                    imageView.getMeasuredWidth(), imageView.getMeasuredHeight());

            progressBar.layout(
                    0,
                    0,
                    progressBar.getMeasuredWidth(), progressBar.getMeasuredHeight());

            pressedView.layout(
                    0,
                    0,
                    pressedView.getMeasuredWidth(), pressedView.getMeasuredHeight());
            
            layoutTextView();
            
        }
        
    }
    
    public void onTextViewChanged() {
        
        textView.measure(
                MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY)
                , MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.AT_MOST));
        
        layoutTextView();
        
    }
    
    /* Setter & Getter */

    public boolean isForcePressed() {
        return forcePressed;
    }

    public void setSize(int width, int height, int paddingBottom) {
        
        // The layout height includes the bottom padding and itemHeight does not: width 300, height
        // 533 and padding 20 give params of 300x553 and an itemHeight of 533.
        height += paddingBottom;
        
        // Only the total height is compared, so a new width with the same total height leaves the
        // stored size and params unchanged.
        if (getLayoutParams() == null || getLayoutParams().height != height) {
            
            itemWidth = width;
            itemHeight = height - paddingBottom;
            itemPaddingBottom = paddingBottom;
            
            sizeChanged = true;
            setLayoutParams(new LayoutParams(width, height));
        
        }
        
    }

    public void setForcePressed(boolean forcePressed) {
        this.forcePressed = forcePressed;
        refreshPressedDrawableState();
    }
    
    public int getPressedColor() {
        return Color.argb(128, 0, 0, 0);
    }

    /* Behavior */
    
    private void layoutTextView() {
        
        // The label's bottom ends one offset below the image's bottom. If getPxInt(1) returns 2
        // and the label is 40 high with itemHeight 533, top is 533 - 40 + 2 = 495 and bottom is
        // 535.
        int offset = JBResource.getPxInt(1);
        
        int top = itemHeight - textView.getMeasuredHeight() + offset;

        int left = (int) getContext().getResources().getDimension(R.dimen.texture_lightleak_thumbnail_list_padding);
        
        // The left edge is moved out by the list padding, so the label starts left of the cell,
        // while its right edge stays at the measured width, itemWidth.
        textView.layout(-left, top, textView.getMeasuredWidth(), top + textView.getMeasuredHeight());
        
    }

    @Override
    public void drawableStateChanged() {
        
        super.drawableStateChanged();
        
        // Runs on each drawable state change, so the overlay follows press and release.
        refreshPressedDrawableState();
        
    }
    
    public void refreshPressedDrawableState() {
        
        // stateSetMatches is true when the drawable state contains the pressed state. forcePressed
        // keeps the overlay shown either way.
        if (StateSet.stateSetMatches(PRESSED_STATE_SET, getDrawableState())
                || isForcePressed()) {
            
            pressedView.setVisibility(View.VISIBLE);
        
        } else {
            
            pressedView.setVisibility(View.GONE);
            
        }
        
    }
    
}
