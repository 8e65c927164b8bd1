/*
 * Hosts a grid guide child view that covers the given rect and fades it in and out.
 * setIsGridEnabled(true) briefly flashes the grid: it fades in, then fades out after a delay, then
 * becomes invisible. Once the grid is enabled, setIsGridOn shows or hides it with a single fade.
 * Before that, setIsGridOn only records the flag. release drops the rect and the child views, and
 * finalize calls it as well.
 */
package com.minovo.nicecam.deco.sticker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.privodex.lib.control.ui.JBCBaseLayout;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.ui.JBGridGuideView;

import java.util.List;

/**
 *	The base canvas for sticker views
 *  Shows and hides a grid guide view
 */

public class StickerCanvas extends JBCBaseLayout {

	private static final String TAG = "RKStickerCanvas";

    /**
     * isGridEnabled gates every visual change made by setIsGridOn.
     */
    private boolean isGridEnabled ;
    private boolean isGridOn;
    private Rect viewRect;
    
    public JBGridGuideView gridView ;
	
	public StickerCanvas(Context context, Rect r) 
	{
		super(context);
		initWithRect(context, r);
	}
	
	private void initWithRect(Context context, Rect r)
	{
	    // Copies the rect so later changes to the caller's Rect do not affect this view.
	    viewRect = new Rect(r);
        gridView = new JBGridGuideView(context, r);
	    gridView.setLayoutParams(new ViewGroup.LayoutParams(r.width(), r.height()));
	    
	    // The grid starts invisible until enabling or switching it on fades it in.
	    gridView.setVisibility(INVISIBLE);
		addView(gridView);
	}
	
	/**
	 * viewRect is null afterward, so setRect must not be called after release.
	 */
	public void release()
	{
	    viewRect = null;
	    gridView.release();
		removeAllViews();
	}
	
	@Override  
    public void finalize() throws Throwable {  
        release();  
        super.finalize();  
    }  
	
	/**
	 * Keeps the stored rect and the grid's rect in sync.
	 */
	public void setRect(Rect r) 
	{
		Log.i(TAG, "setRect");
	    viewRect.set(r);
	    gridView.setRect(r);
	}
	
	public void setIsGridEnabled(boolean flag)
	{
        // Enabling triggers the flash, while disabling only clears the flag and leaves the grid's
        // current visibility as it is.
        isGridEnabled = flag;
        if (flag)
        {
            gridView.setVisibility(VISIBLE);
            // Resetting alpha to 0 makes the fade start from transparent even if the grid was
            // already showing.
            gridView.setAlpha(0.0f);
            
            showHideGridViewWithAnimate();
        }
	}
	
	public void setIsGridOn(boolean flag)
	{
	    isGridOn = flag;
	    
	    // While the grid is not enabled, the flag is stored but the grid is not touched.
	    if (isGridEnabled)
	    {
	        if (flag)
	        {
                gridView.setVisibility(VISIBLE);
                gridView.setAlpha(0.0f);
                        
                Animator inAnimator = JBAnimator.animateView(gridView, 0.2f,
                       new JBAnimator.AnimatorCallback() {
                           @Override
                           public void animatorAnimateView(View v,
                                   List<PropertyValuesHolder> valuesList) {
                               valuesList.add(JBAnimator
                                       .getAlphaHolder(1.0f));
                           }

                       });
                inAnimator.start();
	        }
	        else
	        {
                Animator outAnimator = JBAnimator.animateView(gridView, 0.2f,
                        new JBAnimator.AnimatorCallback() {
                            @Override
                            public void animatorAnimateView(View v,
                                    List<PropertyValuesHolder> valuesList) {
                                valuesList.add(JBAnimator
                                        .getAlphaHolder(0.0f));
                            }

                        });
                // Visibility is switched only after the fade ends, so the fade-out stays visible.
                outAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        gridView.setVisibility(INVISIBLE);
                    }
               });
                outAnimator.start();
                
	        }
	    }
	}
	
	/**
	 * indexOfChild returns -1 once release has removed the grid.
	 */
	public int getAboveCanvasViewIndex()
	{
	    // Index of viewAboveCanvas
	    return indexOfChild(gridView);
	}
	
	public boolean getIsGridEnabled()
	{
	    return isGridEnabled;
	}
	
	// MARK: Animation
	private void showHideGridViewWithAnimate()
	{
	    Animator showAnimation = JBAnimator.animateView(gridView, 0.2f,
                new JBAnimator.AnimatorCallback() {
                    @Override
                    public void animatorAnimateView(View v,
                            List<PropertyValuesHolder> valuesList) {
                        valuesList
                                .add(JBAnimator.getAlphaHolder(1.0f));
                    }
       });
        showAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                Animator hideGridAnimator = JBAnimator.animateView(
                        gridView, 0.2f,
                        new JBAnimator.AnimatorCallback() {
                            @Override
                            public void animatorAnimateView(
                                    View v,
                                    List<PropertyValuesHolder> valuesList) {
                                valuesList
                                        .add(JBAnimator
                                                .getAlphaHolder(0.0f));
                            }
                        });
                // Animator start delays are in milliseconds, so the grid stays fully shown for 300
                // ms before it fades out.
                hideGridAnimator.setStartDelay(300);
                hideGridAnimator
                        .addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(
                                    Animator animator) {
                                gridView
                                        .setVisibility(INVISIBLE);
                            }
                        });
                hideGridAnimator.start();
            }
        });
        showAnimation.start();
	}
}
