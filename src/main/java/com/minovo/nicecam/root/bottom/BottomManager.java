/*
 * Switches which bottom icon row is shown inside a RelativeLayout parent. A main row is built
 * once, kept in parent, and hidden or shown through visibility. At most one sub row is inserted
 * just after it in child order and removed when replaced. Each switch either swaps rows at once or
 * returns slide animators on translationY: the outgoing row slides down by its height and the
 * incoming one slides up from it. The animator listeners set AnimationCommon.isAnimationWorking,
 * which makes BottomLayout ignore touches until a slide ends.
 */
package com.minovo.nicecam.root.bottom;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBAnimator;
import com.minovo.nicecam.root.RookieType;
import com.minovo.nicecam.root.delegate.RootControllerDelegate;
import com.minovo.nicecam.util.animation.AnimationCommon;

import java.util.ArrayList;

public class BottomManager {
	
	/**
	 * Row built in the constructor and never replaced; it stays a child of parent and is only
	 * hidden or shown.
	 */
	private BottomLayout bottomMainLayout;
	private BottomLayout bottomSubLayout;
    /**
     * ADJUST_BASIC row kept across switches and re-initialised with init; a switch to NONE drops
     * it, so the next ADJUST_BASIC switch builds a fresh one.
     */
    private BottomAdjustLayout bottomAdjustLayout;
	/**
	 * Row most recently switched to, or null after a switch to a category with no row.
	 */
	private BottomLayout currentBottomLayout;
	
	private Context context;
	private RelativeLayout parent;
    private RootControllerDelegate delegate;

    private static final String TAG = "BottomManager";
	
	public BottomManager(Context context, RelativeLayout parent, RootControllerDelegate delegate){
		this.context = context;
		this.parent = parent;
        this.delegate = delegate;
		
		this.bottomMainLayout = new BottomNoneLayout(context, delegate);
        this.parent.addView(bottomMainLayout.bottomLayout);
		
		currentBottomLayout = bottomMainLayout;
	}

	private void addView(BottomLayout addLayout){
		if(addLayout == bottomMainLayout){
			addLayout.bottomLayout.setVisibility(View.VISIBLE);
		} else{
			// Index + 1 places the sub row right after the main row in child order, so it draws
			// above the main row and keeps that spot among parent's other children.
			parent.addView(addLayout.bottomLayout, parent.indexOfChild(bottomMainLayout.bottomLayout)+1);
		}
	}

	public void removeView(BottomLayout removeLayout){
		if(bottomMainLayout == removeLayout){
			bottomMainLayout.bottomLayout.setVisibility(View.INVISIBLE);
		} else if(parent.indexOfChild(removeLayout.bottomLayout) != -1){
			parent.removeView(removeLayout.bottomLayout);
		}
	}
	
	/**
	 * Rebuilds and slides in the row for the current category, starting the animators returned by
	 * changeMenuTo together.
	 */
	public void returnToPreviousMenu(){
		AnimatorSet menuAnimatorSet = new AnimatorSet();
		menuAnimatorSet.playTogether(changeMenuTo(currentBottomLayout.getType()));
		menuAnimatorSet.start();
	}
	
	public void returnToPreviousMenuNoAnimated(){
		changeMenuToNoAnimated(currentBottomLayout.getType());
	}
	
	/**
	 * Returns unstarted animators, which the caller must start. The old sub row is dismissed
	 * before the slide, but a plain dismiss keeps its view unless isResetDismiss is true, so it
	 * can still be slid out. SAVE and unlisted categories yield no row, leaving
	 * currentBottomLayout null.
	 */
	public ArrayList<Animator> changeMenuTo(RookieType.ActionCategoryType menuType){
		if(menuType == RookieType.ActionCategoryType.NONE){
            if (bottomAdjustLayout!= null) {
                bottomAdjustLayout = null;
            }
			return changeMenuAnimation(currentBottomLayout, bottomMainLayout);
		} else{
			
			if (bottomSubLayout != null) {
				bottomSubLayout.dismiss();
				bottomSubLayout = null;
			}
			bottomSubLayout = createSubBottomLayout(menuType);
			
            return changeMenuAnimation(currentBottomLayout, bottomSubLayout);
		}
	}
	
	public void changeMenuToNoAnimated(RookieType.ActionCategoryType menuType){
		if(menuType == RookieType.ActionCategoryType.NONE){
            if (bottomAdjustLayout!= null) {
                bottomAdjustLayout = null;
            }
			changeMenu(currentBottomLayout, bottomMainLayout);
		} else{
			
			if (bottomSubLayout != null) {
				bottomSubLayout.dismiss();
				bottomSubLayout = null;
			}
			bottomSubLayout = createSubBottomLayout(menuType);
			
			changeMenu(currentBottomLayout, bottomSubLayout);
		}
	}
	
	private BottomLayout createSubBottomLayout(RookieType.ActionCategoryType type){
		if(type == RookieType.ActionCategoryType.LOAD){
			return new BottomLoadLayout(context, delegate);
		}else if(type == RookieType.ActionCategoryType.FX){
			return new BottomFXLayout(context, delegate);
		}else if(type == RookieType.ActionCategoryType.ADJUST_BASIC){
            if(bottomAdjustLayout == null){
                bottomAdjustLayout = new BottomAdjustLayout(context, delegate);
            }else{
                bottomAdjustLayout.init(context, delegate);
            }
            return bottomAdjustLayout;
		}else if(type == RookieType.ActionCategoryType.ADJUST_DECO){
			return new BottomDecoLayout(context, delegate);
		}else if(type == RookieType.ActionCategoryType.SAVE){
			return null;
		}
		
		return null;
	}
	
	private void changeMenu(BottomLayout beforeLayout, BottomLayout afterLayout){
		
		// With no outgoing row, an outgoing row whose view was released, or a switch to the same
		// row, only the incoming row is reset to its resting position.
		if(beforeLayout == null || beforeLayout.bottomLayout == null || (beforeLayout != null && beforeLayout == afterLayout)){
			afterLayout.bottomLayout.setTranslationY(0);
		}else{
			// The outgoing row is moved down by its own height and taken out of parent.
			beforeLayout.bottomLayout.setTranslationY(beforeLayout.getBottomHeight(context));
			removeView(beforeLayout);
			
			if(afterLayout != null){
				afterLayout.bottomLayout.setTranslationY(0);
			}
		}

		if(afterLayout != null){
			addView(afterLayout);
			currentBottomLayout = afterLayout;
		} else{
			currentBottomLayout = null;
		}
	}
	
	private ArrayList<Animator> changeMenuAnimation(BottomLayout beforeLayout, BottomLayout afterLayout){
		ArrayList<Animator> animatorList = new ArrayList<Animator>();
		
		// When there is nothing to slide out, for example because dismiss already released the
		// view or the row is unchanged, only a push-up from the incoming row's height to 0 is
		// built.
		if(beforeLayout == null || beforeLayout.bottomLayout == null || (beforeLayout != null && beforeLayout == afterLayout)){
			final int beforeHeight = afterLayout.getBottomHeight(context);
			final long beforeDuration = afterLayout.getAnimationDuration();
			ObjectAnimator pushUpAnimator = JBAnimator.getObjectAnimator(afterLayout.bottomLayout, JBAnimator.Property.TRANSLATION_Y, beforeHeight, 0, JBAnimator.Interpolator.EaseType.EaseInOut, JBAnimator.getCurrentCurveType());
			JBAnimator.setAnimatorLong(pushUpAnimator, beforeDuration, getMenuChangeAnimatorListener(afterLayout, false));
			animatorList.add(pushUpAnimator);
		}else{
			
			final int beforeHeight = beforeLayout.getBottomHeight(context);
			final long beforeDuration = beforeLayout.getAnimationDuration();
			ObjectAnimator pushDownAnimator = JBAnimator.getObjectAnimator(beforeLayout.bottomLayout, JBAnimator.Property.TRANSLATION_Y, 0, beforeHeight, JBAnimator.Interpolator.EaseType.EaseInOut, JBAnimator.getCurrentCurveType());
			JBAnimator.setAnimatorLong(pushDownAnimator, beforeDuration, getMenuChangeAnimatorListener(beforeLayout, true));
			animatorList.add(pushDownAnimator);

			if(afterLayout != null){
				final int afterHeight = afterLayout.getBottomHeight(context);
				final long afterDuration = afterLayout.getAnimationDuration();
				ObjectAnimator pushUpAnimator = JBAnimator.getObjectAnimator(afterLayout.bottomLayout, JBAnimator.Property.TRANSLATION_Y, afterHeight, 0, JBAnimator.Interpolator.EaseType.EaseInOut, JBAnimator.getCurrentCurveType());
				JBAnimator.setAnimatorLong(pushUpAnimator, afterDuration, getMenuChangeAnimatorListener(afterLayout, false));
				animatorList.add(pushUpAnimator);
			}
		}

		if(afterLayout != null){
			// The incoming row is added invisible so it does not appear at its resting place
			// before its animation starts; the start listener makes it visible.
			afterLayout.bottomLayout.setVisibility(View.INVISIBLE);
			
			addView(afterLayout);
			currentBottomLayout = afterLayout;
		} else{
			currentBottomLayout = null;
		}
		
		return animatorList;
	}

    public void changeAction(){
        changeActionAnimation();
    }

    /**
     * Slides the current row down and starts the slide at once. currentBottomLayout is not
     * changed, and the end listener hides the row and then removes it, unless it is the main row
     * and still current.
     */
    private void changeActionAnimation(){
        BottomLayout actionLayout = currentBottomLayout;

        final int beforeHeight = actionLayout.getBottomHeight(context);
        final long beforeDuration = actionLayout.getAnimationDuration();
        ObjectAnimator pushDownAnimator = JBAnimator.getObjectAnimator(actionLayout.bottomLayout, JBAnimator.Property.TRANSLATION_Y, 0, beforeHeight, JBAnimator.Interpolator.EaseType.EaseIn, JBAnimator.getCurrentCurveType());
        JBAnimator.startAnimatorLong(pushDownAnimator, beforeDuration, getMenuChangeAnimatorListener(actionLayout, true));

    }
	
	/**
	 * isPushDown selects the behaviour: push-up animators only make their row visible at start,
	 * while push-down animators hide their row at the end and schedule its removal.
	 */
	private Animator.AnimatorListener getMenuChangeAnimatorListener(final BottomLayout bottomLayout, final boolean isPushDown){
		return new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation){
				AnimationCommon.isAnimationWorking = true;

				if(!isPushDown){
			        bottomLayout.bottomLayout.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onAnimationRepeat(Animator animation){
			}
			
			@Override
			public void onAnimationEnd(Animator animation){
				if(isPushDown){
                    if (bottomLayout.bottomLayout != null) {
                        bottomLayout.bottomLayout.setVisibility(View.INVISIBLE);
                        // After 100 ms the row is removed, or hidden if it is the main row. This
                        // is skipped when the main row has become current again by then, so a
                        // switch back within that window leaves it in place.
                        bottomLayout.bottomLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (bottomLayout != bottomMainLayout || currentBottomLayout != bottomMainLayout) {
                                    removeView(bottomLayout);
                                }
                            }
                        }, 100);

                    } else {
                        removeView(bottomLayout);
                    }
				}
				
				// Cleared for push-up animators as well, so the flag drops when the first of
				// several parallel animators ends.
				AnimationCommon.isAnimationWorking = false;
			}
			
			@Override
			public void onAnimationCancel(Animator animation){
			}
		};
	}

	public boolean isMainMenuNow(){
		return currentBottomLayout == bottomMainLayout;
	}
	
	/**
	 * Only the current row's view is taken out of parent; the main row stays when a sub row is
	 * current.
	 */
	public void clean(){
		parent.removeView(currentBottomLayout.bottomLayout);
        parent = null;
		currentBottomLayout = null;
	}

	public int getBottomHeight() {
		return currentBottomLayout.getBottomHeight(context);
	}

    /**
     * The position comes from the main row's second child even while a sub row is shown.
     */
    public PointF getFilterButtonPosition() {
        return bottomMainLayout.getFxIconPosition();
    }
}
