package com.privodex.lib.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.privodex.lib.others.JBResource;

/**
 * A full-screen tutorial page over a (blurred) background. The page is the layout resource named
 * layoutName; tapping the view with the id named exitId reports onTutorialClose. hideTutorial
 * fades the page out and then reports onTutorialFinalize, when the owner may remove it.
 */
public class JBTutorialLayout extends FrameLayout {

    private static final long FADE_DURATION = 300;

    public interface OnCloseListener {
        void onTutorialClose();

        void onTutorialFinalize();
    }

    private ImageView backgroundView;
    private View contentView;

    private OnCloseListener onCloseListener;

    public JBTutorialLayout(Context context, String layoutName, String exitId) {
        super(context);

        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The page takes every touch, so the screen below it gets none.
        setClickable(true);
        setVisibility(INVISIBLE);

        backgroundView = new ImageView(context);
        backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(backgroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        contentView = LayoutInflater.from(context).inflate(JBResource.getId("layout", layoutName), this, false);
        addView(contentView);

        View exitView = contentView.findViewById(JBResource.getId("id", exitId));
        exitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCloseListener != null) {
                    onCloseListener.onTutorialClose();
                }
            }
        });
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        backgroundView.setImageBitmap(bitmap);
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    /**
     * Fades the page in, then runs the completion.
     */
    public void showTutorial(final Runnable completion) {
        setAlpha(0.0f);
        setVisibility(VISIBLE);
        fadeTo(1.0f, completion);
    }

    /**
     * Fades the page out, runs the completion and reports onTutorialFinalize.
     */
    public void hideTutorial(final Runnable completion) {
        fadeTo(0.0f, new Runnable() {
            @Override
            public void run() {
                setVisibility(INVISIBLE);
                if (completion != null) {
                    completion.run();
                }
                if (onCloseListener != null) {
                    onCloseListener.onTutorialFinalize();
                }
            }
        });
    }

    private void fadeTo(float alpha, final Runnable completion) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, View.ALPHA, getAlpha(), alpha);
        animator.setDuration(FADE_DURATION);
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
}
