package com.privodex.lib.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Zooms a photo into a frosted-glass backdrop and back. The photo starts where it is shown on
 * screen (a rect in this view's coordinates, or the image of an ImageView in the same parent).
 * animateZoomIn scales it up until it covers the view while it turns into a blurred copy;
 * animateZoomOut brings it back to a rect or an ImageView's image while the blur clears. The
 * bitmap is copied, so the caller may recycle it.
 */
public class JBGlassZoomView extends FrameLayout {

    private static final long DURATION = 450;
    private static final int GLASS_SCALE_DOWN = 16;

    private final RectF startRect;

    private FrameLayout zoomLayout;
    private ImageView imageView;
    private ImageView glassView;

    public JBGlassZoomView(Context context, Bitmap bitmap, RectF displayRect) {
        super(context);
        startRect = new RectF(displayRect);
        init(context, bitmap);
    }

    public JBGlassZoomView(Context context, Bitmap bitmap, ImageView sourceView) {
        super(context);
        startRect = getDisplayedRect(sourceView);
        init(context, bitmap);
    }

    private void init(Context context, Bitmap bitmap) {
        int width = Math.max(1, Math.round(startRect.width()));
        int height = Math.max(1, Math.round(startRect.height()));

        zoomLayout = new FrameLayout(context);
        zoomLayout.setLayoutParams(new LayoutParams(width, height));
        zoomLayout.setPivotX(0);
        zoomLayout.setPivotY(0);
        zoomLayout.setX(startRect.left);
        zoomLayout.setY(startRect.top);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true));

        Bitmap small = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, width / GLASS_SCALE_DOWN), Math.max(1, height / GLASS_SCALE_DOWN), true);
        glassView = new ImageView(context);
        glassView.setScaleType(ImageView.ScaleType.FIT_XY);
        glassView.setImageBitmap(small);
        glassView.setAlpha(0.0f);

        zoomLayout.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        zoomLayout.addView(glassView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(zoomLayout);
    }

    /**
     * The rect of the image shown by the ImageView, in its parent's coordinates.
     */
    private static RectF getDisplayedRect(ImageView view) {
        Drawable drawable = view.getDrawable();
        RectF rect;
        if (drawable == null) {
            rect = new RectF(0, 0, view.getWidth(), view.getHeight());
        } else {
            rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            Matrix matrix = view.getImageMatrix();
            matrix.mapRect(rect);
            rect.offset(view.getPaddingLeft(), view.getPaddingTop());
        }
        rect.offset(view.getX(), view.getY());
        return rect;
    }

    /**
     * Scales the photo up around its centre until it covers the parent's area while it turns to
     * glass. The given animator set plays alongside; completion runs when all have ended.
     */
    public void animateZoomIn(ViewGroup parent, Animator.AnimatorListener listener,
                              AnimatorSet withAnimatorSet, Runnable completion) {
        float parentWidth = parent.getWidth();
        float parentHeight = parent.getHeight();

        float scale = Math.max(parentWidth / startRect.width(), parentHeight / startRect.height());
        float width = startRect.width() * scale;
        float height = startRect.height() * scale;
        RectF coverRect = new RectF((parentWidth - width) / 2, (parentHeight - height) / 2,
                (parentWidth + width) / 2, (parentHeight + height) / 2);

        animate(coverRect, 1.0f, listener, withAnimatorSet, completion);
    }

    /**
     * Brings the glass back to the rect while it turns into the photo again.
     */
    public void animateZoomOut(RectF targetRect, AnimatorSet withAnimatorSet,
                               Animator.AnimatorListener listener, Runnable completion) {
        animate(new RectF(targetRect), 0.0f, listener, withAnimatorSet, completion);
    }

    /**
     * Brings the glass back onto the image the ImageView shows now.
     */
    public void animateZoomOut(ImageView targetView, AnimatorSet withAnimatorSet,
                               Animator.AnimatorListener listener, Runnable completion) {
        animate(getDisplayedRect(targetView), 0.0f, listener, withAnimatorSet, completion);
    }

    private void animate(RectF toRect, float glassAlpha, Animator.AnimatorListener listener,
                         AnimatorSet withAnimatorSet, final Runnable completion) {
        float scaleX = toRect.width() / zoomLayout.getLayoutParams().width;
        float scaleY = toRect.height() / zoomLayout.getLayoutParams().height;

        ObjectAnimator zoomAnimator = ObjectAnimator.ofPropertyValuesHolder(zoomLayout,
                PropertyValuesHolder.ofFloat(View.X, toRect.left),
                PropertyValuesHolder.ofFloat(View.Y, toRect.top),
                PropertyValuesHolder.ofFloat(View.SCALE_X, scaleX),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, scaleY));
        zoomAnimator.setDuration(DURATION);

        ObjectAnimator glassAnimator = ObjectAnimator.ofFloat(glassView, View.ALPHA, glassAlpha);
        glassAnimator.setDuration(DURATION);

        AnimatorSet animatorSet = new AnimatorSet();
        if (withAnimatorSet != null) {
            animatorSet.playTogether(zoomAnimator, glassAnimator, withAnimatorSet);
        } else {
            animatorSet.playTogether(zoomAnimator, glassAnimator);
        }
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (completion != null) {
                    completion.run();
                }
            }
        });
        animatorSet.start();
    }
}
